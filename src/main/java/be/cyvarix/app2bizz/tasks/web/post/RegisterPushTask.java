/*
 * Registers the device for push messages with a form POST, off the UI thread.
 */
package be.cyvarix.app2bizz.tasks.web.post;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.ixvedor.httpslib.HttpsWorker;
import be.ixvedor.httpslib.classes.HttpsParameter;

/**
 * Registers this device, and the user logged in, with the server for its push messages.
 */
public class RegisterPushTask extends AsyncTask<Context, Void, String> {

	@Override
	protected String doInBackground(Context... params) {
		ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
		parameters.add(new HttpsParameter("identifier", AppConstants.APP_IDENTIFIER));
		// The Context is needed only to read the device id, so it must be passed as the first
		// parameter.
		parameters.add(new HttpsParameter("device_id", AppUtils.deviceID(params[0])));
		parameters.add(new HttpsParameter("platform", "android"));
		// With nobody logged in, user_id is left out and the device is registered alone.
		if (AppConstants.CURRENT_USER != null)
			parameters.add(new HttpsParameter("user_id", AppConstants.CURRENT_USER));
		// Returns the raw response body, which is null when the request fails.
		return HttpsWorker.doPostToString(AppConstants.API_PUSH, parameters);
	}
}
