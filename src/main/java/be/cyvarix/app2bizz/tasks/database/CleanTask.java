/*
 * Runs on a background thread and needs the new identifier as its first parameter.
 */
package be.cyvarix.app2bizz.tasks.database;

import android.os.AsyncTask;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

/**
 * Wipes the local data and switches to the application of the given identifier.
 */
public class CleanTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... params) {
		// Runs the helper's onUpgrade with versions 0 and 0 on the writable database, before the
		// cached app and style are cleared.
		App2biz.dbh.onUpgrade(App2biz.dbh.getWritableDatabase(), App2biz.dbh.getConnectionSource(), 0, 0);
		App2biz.app = null;
		App2biz.style = null;
		// The identifier is written to preferences and to AppConstants, so both the running app
		// and the next launch use it.
		SharedPreferencesManager.insert(AppConstants.PREFS_APP_IDENTIFIER, params[0]);
		AppConstants.setAppIdentifier(params[0]);
		return null;
	}
}
