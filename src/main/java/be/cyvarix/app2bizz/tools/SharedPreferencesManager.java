/*
 * Wraps one private SharedPreferences file in static methods. init opens the file and a single
 * shared editor, and must run before any other call, because every read uses mySharedPreferences
 * and every write uses editor. Each write picks a typed put from the value's runtime class and
 * commits at once. Each read picks a typed get from the requested class. Two pairs of helpers
 * store a comma-joined id string and a contacts-reset flag under fixed keys.
 */
package be.cyvarix.app2bizz.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesManager {

	public static SharedPreferences mySharedPreferences;
	public static SharedPreferences.Editor editor;
	

	public static void init(Context ctx, String preferencesPath) {
		mySharedPreferences = ctx.getSharedPreferences(preferencesPath, Context.MODE_PRIVATE);

		// The editor is created only when the preferences object is non-null; otherwise editor
		// keeps its earlier value, which is null on a first call.
		if (mySharedPreferences != null) {
			editor = mySharedPreferences.edit();
		}
	}

	/**
	 * Each entry is committed on its own, so a map of three entries causes three commits.
	 */
	public static void insert(Map<String, Object> params) {
		for(Map.Entry<String, Object> pair : params.entrySet()){
			insert(pair.getKey(), pair.getValue());
		}
	}
	
	public static void insert(String prefKey, Object value) {
		// A value of any other type, including null or a Double, stores nothing, but the editor is
		// still committed.
		if (value instanceof String) {
			editor.putString(prefKey, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(prefKey, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(prefKey, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(prefKey, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(prefKey, (Long) value);
		}

		editor.commit();
	}

	public static Map<String, ?> getAll() {

		return mySharedPreferences.getAll();
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String prefKey, Class<T> classe) {

		T value = null;

		// Classes are matched by name, and any unlisted class returns null. A missing key yields
		// null only for String; numbers default to 0 and booleans to false, so get("x",
		// Integer.class) with no "x" stored returns 0.
		if (classe.getName().equals(String.class.getName())) {
			value = (T) mySharedPreferences.getString(prefKey, null);
		} else if (classe.getName().equals(Integer.class.getName())) {
			value = (T) Integer.valueOf(mySharedPreferences.getInt(prefKey, 0));
		} else if (classe.getName().equals(Float.class.getName())) {
			value = (T) Float.valueOf(mySharedPreferences.getFloat(prefKey, 0));
		} else if (classe.getName().equals(Boolean.class.getName())) {
			value = (T) Boolean.valueOf(mySharedPreferences.getBoolean(prefKey, false));
		} else if (classe.getName().equals(Long.class.getName())) {
			value = (T) Long.valueOf(mySharedPreferences.getLong(prefKey, 0));
		}

		return value;
	}

	public static void setUniversitySectionsClosedIds(String data) {
		insert("UniversitySectionsExpanded", data);
	}

	public static String[] getUniversitySectionsClosedIds() {
		String str = mySharedPreferences.getString("UniversitySectionsExpanded", null);
		// For example, "3,7" gives {"3","7"}, and an absent key gives null rather than an empty
		// array.
		return str != null ? str.split(",") : null;
	}
	
	public static void setContactsReset(Boolean data) {
		insert("ContactsReset", data);
	}

	public static Boolean getContactsReset() {
		return mySharedPreferences.getBoolean("ContactsReset", false);
	}

}
