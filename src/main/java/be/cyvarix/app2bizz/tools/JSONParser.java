/*
 * Every method returns null instead of throwing, so callers can chain them and check once at the
 * end.
 */
package be.cyvarix.app2bizz.tools;

import be.ixvedor.httpslib.HttpsWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Fetches JSON from the server and reads children; every method gives null instead of failing.
 */
public class JSONParser {

	/**
	 * GET the url; the JSONObject of the body, or null when the request fails or the body is no object.
	 */
	public static JSONObject getJsonObjectFromURL(String url) {
		Object json = getJsonFromURL(url);
		// A body that is a JSON array also gives null here; getJsonFromURL returns it.
		return (json instanceof JSONObject) ? (JSONObject) json : null;
	}

	/**
	 * GET the url; the JSONObject or JSONArray of the body, or null.
	 */
	public static Object getJsonFromURL(String url) {
		String body = HttpsWorker.doGetToString(url);
		if (body == null) return null;
		try {
			// nextValue reads only the first value of the body; a bare string or number is
			// returned as such, and getJsonObjectFromURL then turns it into null.
			return new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static JSONObject getJsonObjectChildrenFromJsonObject(JSONObject parent, String key) {
		// optJSONObject also gives null when the key holds a value of another type.
		return (parent != null) ? parent.optJSONObject(key) : null;
	}

	public static JSONArray getJsonArrayChildrenFromJsonObject(JSONObject parent, String key) {
		return (parent != null) ? parent.optJSONArray(key) : null;
	}
}
