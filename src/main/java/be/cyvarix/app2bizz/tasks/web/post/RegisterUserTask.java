/*
 * Fetches a user record from the server on a background thread, using the first parameter as the
 * access token, and turns the reply's "user" object into a Contact; the result is null if any step
 * throws.
 */
package be.cyvarix.app2bizz.tasks.web.post;

import android.os.AsyncTask;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.tools.APITools;
import be.cyvarix.app2bizz.tools.JSONParser;

import com.google.gson.Gson;

import org.json.JSONObject;

public class RegisterUserTask extends AsyncTask<Object, Integer, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		Contact user = null;
		try {
			// params[0] must be present and goes into the query string exactly as given.
			String url = AppConstants.SERVER_URL + "/api/v3/users/loggin_user?access_token=" + params[0] + "&api_key=" + "YOUR_API_KEY" + "&secure=1";
			JSONObject response = (JSONObject) JSONParser.getJsonFromURL(url);
			JSONObject firstChild = JSONParser.getJsonObjectChildrenFromJsonObject(response, "user");
			// Nulls updated_at before parsing, so parseContact never sees the server's value for
			// that field.
			if(firstChild.has("updated_at")){
				firstChild.put("updated_at", null);
			}
			user = APITools.parseContact(firstChild.toString(), new Gson());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

}
