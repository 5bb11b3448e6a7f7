/*
 * Holds the access token parsed from a token endpoint answer and can keep it in private shared
 * preferences.
 */
package be.cyvarix.app2bizz.tools.oauth2;

import android.content.Context;

/**
 * OAuth2 access token, as the token endpoint answers it.
 */
public class Token {

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	/**
	 * Stores the access token in the preferences prefsName under key.
	 */
	public boolean saveToPreferences(Context context, String prefsName, String key) {
		// Returns false without writing when no token arrived; otherwise it returns the result of
		// the synchronous commit, so a failed write also gives false.
		return access_token != null && context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, access_token).commit();
	}
}
