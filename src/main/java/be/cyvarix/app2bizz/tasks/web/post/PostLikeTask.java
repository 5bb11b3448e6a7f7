/*
 * Sends a like as a form POST and returns what APITools.parseLike makes of the answer.
 */
package be.cyvarix.app2bizz.tasks.web.post;

import android.os.AsyncTask;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.model.classes.Like;
import be.cyvarix.app2bizz.tools.APITools;
import be.ixvedor.httpslib.HttpsWorker;
import be.ixvedor.httpslib.classes.HttpsParameter;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Likes a post: params are the post id and the device id. The Like the server answers is stored; null when the request fails.
 */
public class PostLikeTask extends AsyncTask<String, Void, Like> {

	@Override
	protected Like doInBackground(String... params) {
		ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
		// Needs two params in this order: the target id first, then the device id; subclasses
		// change only the key name.
		parameters.add(new HttpsParameter(getTargetKey(), params[0]));
		parameters.add(new HttpsParameter("device_id", params[1]));
		String data = HttpsWorker.doPostToString(AppConstants.API_LIKE, parameters);
		// A null body, meaning the request failed, gives null without parsing.
		return data == null ? null : APITools.parseLike(data, new Gson());
	}

	/** Name of the liked item's id in the request. */
	protected String getTargetKey() {
		return "post_id";
	}
}
