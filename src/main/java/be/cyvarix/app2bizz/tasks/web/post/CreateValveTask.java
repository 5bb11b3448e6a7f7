/*
 * Sends a valve post as a form POST and hands the result of APITools.parsePost to onPostExecute.
 */
package be.cyvarix.app2bizz.tasks.web.post;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.tools.APITools;
import be.ixvedor.httpslib.HttpsWorker;
import be.ixvedor.httpslib.classes.HttpsParameter;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Posts a valve: params are the Post (user_name, device_id, content, post_type) and its picture (a Bitmap or null), sent as a
 * base64 JPEG in the "image" field. The Post the server answers is stored and returned; null when the request fails.
 */
public class CreateValveTask extends AsyncTask<Object, Void, Post> {

	@Override
	protected Post doInBackground(Object... params) {
		Post post = (Post) params[0];
		ArrayList<HttpsParameter> parameters = new ArrayList<HttpsParameter>();
		parameters.add(new HttpsParameter("user_name", post.user_name));
		parameters.add(new HttpsParameter("device_id", post.device_id));
		parameters.add(new HttpsParameter("content", post.content));
		parameters.add(new HttpsParameter("post_type", String.valueOf(post.post_type)));
		// The picture is optional: a call with the Post alone, or with null second, sends no
		// "image" field.
		if (params.length > 1 && params[1] != null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			((Bitmap) params[1]).compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
			// NO_WRAP keeps the base64 text on one line, with no line breaks inside the form
			// value.
			parameters.add(new HttpsParameter("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
		}
		String data = HttpsWorker.doPostToString(AppConstants.API_VALVES, parameters);
		// A null body, meaning the POST failed, skips parsing and gives null.
		return data == null ? null : APITools.parsePost(data, new Gson());
	}
}
