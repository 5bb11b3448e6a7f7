/*
 * Application whose onCreate fills the process-wide static state that the screens read directly,
 * so none of it is set before onCreate runs. Preferences are opened first because the stored app
 * identifier must reach AppConstants before the database and anything else are created. Then come
 * the database helper, a shared image loader that caches in memory and on disk, the screen size
 * flags and the location source. style and app stay null until AppUtils.recupStyles finds rows for
 * them.
 */
package be.cyvarix.app2bizz;

import org.holoeverywhere.app.Application;
import android.content.res.Configuration;
import android.location.Location;

import be.cyvarix.app2bizz.dieterennews.BuildConfig;
import be.cyvarix.app2bizz.location.FollowMeLocationSource;
import be.cyvarix.app2bizz.model.DatabaseHelper;
import be.cyvarix.app2bizz.model.classes.Applications;
import be.cyvarix.app2bizz.model.classes.Style;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;
import be.cyvarix.app2bizz.tools.TrackingHelper;

import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application: holds the shared state (database, image loader, style, screen class...) used by every screen.
 */
public class App2biz extends Application {

	public static DatabaseHelper dbh;
	public static ImageLoader loader;
	public static Style style;
	public static Applications app;
	public static boolean IS_XLARGE, IS_LARGE;
	public static String youtubeVideoUrl;
	public static Location userLocation;
	public static Tracker mGaTracker;
	public static FollowMeLocationSource followMe;
	public static boolean RELOAD_DATA_IN_BACKGROUND = false;

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferencesManager.init(this, AppConstants.PREFERENCE_NAME);
		String identifier = SharedPreferencesManager.get(AppConstants.PREFS_APP_IDENTIFIER, String.class);
		// With no stored identifier, the BuildConfig one stays in force; it was applied when
		// AppConstants was first loaded.
		if (identifier != null) AppConstants.setAppIdentifier(identifier);
		dbh = new DatabaseHelper(this);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		loader = ImageLoader.getInstance();

		// Only the size bits of screenLayout are kept. A large screen gives IS_LARGE true and
		// IS_XLARGE false, and small or normal screens leave both false.
		int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		IS_XLARGE = size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		IS_LARGE = size == Configuration.SCREENLAYOUT_SIZE_LARGE;

		followMe = new FollowMeLocationSource(this);
		TrackingHelper.sendSessionStats();
	}

	public static boolean isDevelopment() {
		// Any STATUS other than exactly "production", null included, counts as development.
		return !"production".equals(BuildConfig.STATUS);
	}
}
