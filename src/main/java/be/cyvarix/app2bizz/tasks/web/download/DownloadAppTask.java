/*
 * Fetches the server's application list off the UI thread.
 */
package be.cyvarix.app2bizz.tasks.web.download;

import android.os.AsyncTask;

import java.util.ArrayList;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.model.classes.Applications;
import be.cyvarix.app2bizz.tools.APITools;
import be.cyvarix.app2bizz.tools.JSONParser;

import com.google.gson.Gson;

/**
 * Downloads the list of the applications of the server (never null).
 */
public class DownloadAppTask extends AsyncTask<Void, Void, ArrayList<Applications>> {

	@Override
	protected ArrayList<Applications> doInBackground(Void... params) {
		// If the request fails or the body is no JSON object, JSONParser hands null to
		// parseApplications.
		return APITools.parseApplications(JSONParser.getJsonObjectFromURL(AppConstants.API_APPS), new Gson());
	}
}
