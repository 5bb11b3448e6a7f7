/*
 * Reports page and session statistics to the server on background threads. sendSessionStats posts
 * the app identifier, adds the stored installation token when one exists, and saves the "token"
 * field of the reply. sendPagesStats sends nothing until such a token has been stored. Both rely
 * on SharedPreferencesManager having been initialised.
 */
package be.cyvarix.app2bizz.tools;

import android.os.AsyncTask;

import be.cyvarix.app2bizz.AppConstants;
import be.ixvedor.httpslib.HttpsWorker;
import be.ixvedor.httpslib.classes.HttpsParameter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingHelper {

	/**
	 * This is the key under which the token is stored in preferences, while PARAMS_STATS_TOKEN is
	 * the name it is sent under.
	 */
	private final static String PREFS_STATS_TOKEN = "stats_token";
	private final static String PARAMS_STATS_TOKEN = "installation_token";
	
	public static void sendPagesStats(){
		// The token is read on the calling thread before the task starts, so the task uses the
		// value captured at that moment.
		final String token = SharedPreferencesManager.get(PREFS_STATS_TOKEN, String.class);
		if(token != null){
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
					parameters.add(new HttpsParameter("identifier", AppConstants.APP_IDENTIFIER));
					parameters.add(new HttpsParameter(PARAMS_STATS_TOKEN, token));
					
					String url = AppConstants.SERVER_URL + "/api/v3/stats/page";
					// The reply is not read; page stats are sent without waiting for a result.
					HttpsWorker.doPostToString(url, parameters);
					return null;
				}
			}.execute();
		}
	}
	
	public static void sendSessionStats(){
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				
				String token = SharedPreferencesManager.get(PREFS_STATS_TOKEN, String.class);
				
				ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
				parameters.add(new HttpsParameter("identifier", AppConstants.APP_IDENTIFIER));
				// The first session post carries no token, and the reply is what supplies one.
				if(token != null)
					parameters.add(new HttpsParameter(PARAMS_STATS_TOKEN, token));
				
				String url = AppConstants.SERVER_URL + "/api/v3/stats/session";
				String data = HttpsWorker.doPostToString(url, parameters);
				if(data != null){
					try {
						JSONObject body = new JSONObject(data);
						// A reply without a "token" field throws JSONException, so the stored
						// token stays as it was.
						SharedPreferencesManager.insert(PREFS_STATS_TOKEN, body.getString("token"));
						return null;
					} catch (JSONException e) {
						// A malformed response leaves the stored token unchanged
					}
				}
				return null;
			}
		}.execute();
	}
	
}
