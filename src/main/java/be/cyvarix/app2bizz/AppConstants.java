/*
 * Builds the server endpoints for the app being shown. Static initialisers run in textual order,
 * so SERVER_URL must stay above the static block; otherwise setAppIdentifier would build URLs from
 * a null prefix. setAppIdentifier rewrites only the per-app endpoints. PREFERENCE_NAME keeps the
 * BuildConfig identifier, and FILE_PATH is fixed from whatever APP_IDENTIFIER holds at class load,
 * so switching apps later moves neither.
 */
package be.cyvarix.app2bizz;

import android.net.Uri;
import android.os.Environment;

import be.cyvarix.app2bizz.dieterennews.BuildConfig;

/**
 * Server addresses and shared values; SERVER_URL comes from the "app2bizz.server_url" setting.
 */
public class AppConstants {

	/**
	 * The system property wins when it is set; otherwise the built-in local default is used.
	 */
	public static final String SERVER_URL = System.getProperty("app2bizz.server_url", "http://localhost:8089");

	// The app shown; AppListActivity switches it (CleanTask), App2biz restores it at start
	public static String APP_IDENTIFIER, API_USERS, API_SHARED_CONTENT, API_ALL, API_LIKE, API_COMMENT, API_VALVES;
	static {
		setAppIdentifier(BuildConfig.APP_IDENTIFIER);
	}
	public static final String API_APPS = SERVER_URL + "/api/v3/apps.json";
	public static final String API_PUSH = SERVER_URL + "/api/v3/push/register";

	public static void setAppIdentifier(String identifier) {
		APP_IDENTIFIER = identifier;
		// Each endpoint appends the identifier, unencoded, as the identifier query parameter.
		API_USERS = SERVER_URL + "/api/v3/users.json?identifier=" + identifier;
		API_SHARED_CONTENT = SERVER_URL + "/api/v3/shared_content.json?identifier=" + identifier;
		API_ALL = SERVER_URL + "/api/v3/all.json?identifier=" + identifier;
		API_LIKE = SERVER_URL + "/api/v3/likes.json?identifier=" + identifier;
		API_COMMENT = SERVER_URL + "/api/v3/comments.json?identifier=" + identifier;
		API_VALVES = SERVER_URL + "/api/v3/posts.json?identifier=" + identifier;
	}

	public static final String PREFERENCE_NAME = BuildConfig.APP_IDENTIFIER + "_preferences";
	public static final String PREFS_APP_IDENTIFIER = "app_identifier";
	public static String CURRENT_USER;

	// Grid of the dashboard: the cell size in px is computed by the dashboard from the screen width
	public static final int COLUMNS = 3;
	public static int DASHBOARD_CELL_WIDTH, DASHBOARD_CELL_HEIGHT;

	public static final String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_IDENTIFIER;
	public static Uri imageUri;
}
