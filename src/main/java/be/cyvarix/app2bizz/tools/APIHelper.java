/*
 * Parses the element once per call, so reading several keys parses it again each time.
 */
package be.cyvarix.app2bizz.tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ids of nested objects ({"category":{"id":3}}, {"categories":[{"id":1},...]}) of one JSON element.
 */
public class APIHelper {

	/**
	 * The id of the nested object key, 0 when it is absent or null.
	 */
	public static Integer getFKId(String json, String key) {
		try {
			JSONObject nested = new JSONObject(json).optJSONObject(key);
			// For {"category":{"id":3}} and key "category" this gives 3; a nested object without
			// an int id throws, is caught, and gives 0.
			if (nested != null) return nested.getInt("id");
		} catch (JSONException e) {
			// no usable id: 0
		}
		return 0;
	}

	/**
	 * The ids of the objects of the nested array key, empty when it is absent.
	 */
	public static ArrayList<Integer> getFKIds(String json, String key) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
			JSONArray nested = new JSONObject(json).optJSONArray(key);
			if (nested != null) {
				for (int i = 0; i < nested.length(); i++) {
					// The try block encloses the whole loop, so one bad element stops it and keeps
					// the ids read so far: [{"id":1},{"x":2},{"id":3}] gives [1].
					ids.add(nested.getJSONObject(i).getInt("id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ids;
	}
}
