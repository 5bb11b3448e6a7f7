/*
 * Static helpers shared by all screens, nearly all reading state that App2biz.onCreate and
 * recupStyles fill. The style checks return false until recupStyles has loaded a Style row, and
 * the theming methods use them to apply only the colours that exist. Navigation runs through
 * getIntentForUrl and getIntentForIcon into getIntentForPackage, the single table from a package
 * name to a screen; it reads the database to pick a details or list screen and to pre-filter lists
 * by category. The rest are small wrappers for toasts, WebView pages, network checks, video
 * playback, camera files and bitmap decoding.
 */
package be.cyvarix.app2bizz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import be.cyvarix.app2bizz.activities.activities.ActivitiesActivity;
import be.cyvarix.app2bizz.activities.activities.ActivitiesDetailsActivity;
import be.cyvarix.app2bizz.activities.common.AppListActivity;
import be.cyvarix.app2bizz.activities.common.WebActivity;
import be.cyvarix.app2bizz.activities.documents.DocumentListActivity;
import be.cyvarix.app2bizz.activities.notifications.NotificationsActivity;
import be.cyvarix.app2bizz.activities.pages.PageListActivity;
import be.cyvarix.app2bizz.activities.pages.PageSingleActivity;
import be.cyvarix.app2bizz.activities.places.PlacesActivity;
import be.cyvarix.app2bizz.activities.places.PlacesDetailsActivity;
import be.cyvarix.app2bizz.activities.questions.QuestionActivity;
import be.cyvarix.app2bizz.activities.university.UniversityDetailsActivity;
import be.cyvarix.app2bizz.activities.university.UniversityListActivity;
import be.cyvarix.app2bizz.activities.valves.ValveListActivity;
import be.cyvarix.app2bizz.activities.contacts.ContactListActivity;
import be.cyvarix.app2bizz.activities.participants.ParticipantsActivity;
import be.cyvarix.app2bizz.activities.albums.AlbumActivity;
import be.cyvarix.app2bizz.activities.albums.PhotoActivity;
import be.cyvarix.app2bizz.activities.posts.PostListActivity;
import be.cyvarix.app2bizz.activities.posts.PostSingleActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.DatabaseHelper;
import be.cyvarix.app2bizz.model.classes.Album;
import be.cyvarix.app2bizz.model.classes.AppActivity;
import be.cyvarix.app2bizz.model.classes.Applications;
import be.cyvarix.app2bizz.model.classes.Document;
import be.cyvarix.app2bizz.activities.events.EventDetailsActivity;
import be.cyvarix.app2bizz.activities.events.EventsActivity;
import be.cyvarix.app2bizz.model.classes.Event;
import be.cyvarix.app2bizz.model.classes.Functionality;
import be.cyvarix.app2bizz.model.classes.Group;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Notifications;
import be.cyvarix.app2bizz.model.classes.Page;
import be.cyvarix.app2bizz.model.classes.Place;
import be.cyvarix.app2bizz.model.classes.Quizz;
import be.cyvarix.app2bizz.model.classes.Photo;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.model.classes.Style;
import be.cyvarix.app2bizz.model.classes.Subject;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helpers: logs, style checks and theming, toasts, HTML wrapping, network state.
 */
public class AppUtils {

	private static final String TAG = "App2biz";

	public static void Inform(String message) {
		Log.i(TAG, message);
	}

	public static void Trace(Object o) {
		Log.d(TAG, String.valueOf(o));
	}

	/**
	 * Loads the stored Style and Applications rows into App2biz.style / App2biz.app (kept when none is stored).
	 */
	public static void recupStyles() {
		// Needs App2biz.dbh, so it can only run after App2biz.onCreate. Only the first row of each
		// table is used, and an empty table keeps the previous value, which is null on first
		// start.
		ArrayList<Style> styles = App2biz.dbh.getAll(Style.class);
		if (styles.size() > 0) App2biz.style = styles.get(0);
		ArrayList<Applications> apps = App2biz.dbh.getAll(Applications.class);
		if (apps.size() > 0) App2biz.app = apps.get(0);
	}

	/**
	 * Like the other checks below, this is false while no Style row has been loaded, so callers
	 * should read the style field only after a true answer.
	 */
	public static boolean isDashboardBackgroundImagePresent() {
		return App2biz.style != null && isStringValid(App2biz.style.dashboard_background_image);
	}

	public static boolean isDashboardBackgroundColorPresent() {
		return App2biz.style != null && isStringValid(App2biz.style.dashboard_background_start_color) && isStringValid(App2biz.style.dashboard_background_end_color);
	}

	public static boolean isBackgroundImagePresent() {
		return App2biz.style != null && isStringValid(App2biz.style.controller_background_image);
	}

	public static boolean isBackgroundColorPresent() {
		return App2biz.style != null && isStringValid(App2biz.style.background_start_color) && isStringValid(App2biz.style.background_end_color);
	}

	public static boolean isNavigationBarTitleTextColorPresent() {
		return App2biz.style != null && isStringValid(App2biz.style.navigation_bar_title_text_color);
	}

	public static boolean isDashboardIconTextColorPresent() {
		return App2biz.style != null && isStringValid(App2biz.style.dashboard_icon_text_color);
	}

	public static boolean isAppCommentVisibilityPresent() {
		return App2biz.app != null && App2biz.app.activate_comments != null;
	}

	/**
	 * Title of the action bar, in the navigation bar title colour of the style when there is one.
	 */
	public static void customizeActionBar(org.holoeverywhere.app.Activity activity, String title) {
		ActionBar bar = activity.getSupportActionBar();
		// An activity without an action bar, or a null title, leaves the title untouched.
		if (bar == null || title == null) return;
		SpannableString text = new SpannableString(title);
		if (isNavigationBarTitleTextColorPresent()) {
			text.setSpan(new ForegroundColorSpan(Color.parseColor(App2biz.style.navigation_bar_title_text_color)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		bar.setTitle(text);
	}

	/**
	 * Window background from an image url, set once the image is loaded.
	 */
	public static void customizeBackground(final Activity activity, String imageUrl) {
		// Loading is asynchronous and only onLoadingComplete is overridden, so a failed load
		// leaves the window background as it was.
		App2biz.loader.loadImage(imageUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), loadedImage));
			}
		});
	}

	/**
	 * Window background as a top to bottom gradient.
	 */
	public static void customizeBackground(Activity activity, String startColor, String endColor) {
		// safeColor lets colours without the leading "#" parse; for example, "336699" becomes
		// "#336699".
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.parseColor(safeColor(startColor)), Color.parseColor(safeColor(endColor)) });
		activity.getWindow().setBackgroundDrawable(gradient);
	}

	/**
	 * Window background from the background colours of the style.
	 */
	public static void customizeBackground(Activity activity) {
		// Does nothing unless both the start and end colours are set.
		if (isBackgroundColorPresent()) customizeBackground(activity, App2biz.style.background_start_color, App2biz.style.background_end_color);
	}

	public static String getFormattedHtml(String html) {
		return getFormattedHtml(html, null);
	}

	/**
	 * Wraps an HTML fragment in a page for a WebView: UTF-8, transparent background, pictures fitted to the width, text in textColor when given.
	 */
	public static String getFormattedHtml(String html, String textColor) {
		// For example, textColor "#333333" adds "color:#333333;" to the body rule. A null, blank
		// or "null" colour adds nothing, and a null html gives an empty body.
		String color = isStringValid(textColor) ? "color:" + textColor + ";" : "";
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style>body{background-color:transparent;" + color + "} img{max-width:100%;height:auto;}</style></head>"
				+ "<body>" + (html != null ? html : "") + "</body></html>";
	}

	public static void setImageViewWithUrl(ImageView imageView, String url) {
		// Caching and the later image swap are handled by the shared loader configured in
		// App2biz.onCreate.
		App2biz.loader.displayImage(url, imageView);
	}

	public static void showToastError(Activity activity) {
		showToastError(activity, "Une erreur est survenue");
	}

	public static void showToastError(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	public static void showToastInfo(Activity activity, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * False for null, blank and "null".
	 */
	public static boolean isStringValid(String s) {
		// The string is trimmed before both tests, so " null " is invalid too.
		return s != null && s.trim().length() > 0 && !s.trim().equals("null");
	}

	/**
	 * The colour as Color.parseColor reads it ("ff0000" gives "#ff0000"), or null when it is no colour.
	 */
	public static String safeColor(String color) {
		if (!isStringValid(color)) return null;
		String c = color.trim();
		if (!c.startsWith("#")) c = "#" + c;
		try {
			// The colour is parsed only to test it. "ff0000" becomes "#ff0000", parses and is
			// returned; "zz" becomes "#zz", throws and gives null.
			Color.parseColor(c);
			return c;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Intent that opens the url (never null).
	 */
	public static Intent safeIntentForUrl(Context context, String url) {
		Intent intent = getIntentForUrl(context, url);
		return intent != null ? intent : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * Result of the video player (request 7864): when it did not play, the video opens by a view intent.
	 */
	public static void onYoutubeActivityResult(Activity activity, int requestCode, int resultCode, Intent data, String url) {
		// Any result other than RESULT_OK, a cancel included, hands the url to the generic viewer.
		if (resultCode != Activity.RESULT_OK) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
	}

	/**
	 * "&access_token=<token>" when an OAuth token is stored (prefs PREFERENCE_NAME, key APP_IDENTIFIER), else empty.
	 */
	public static StringBuffer getUrlToken(Context context) {
		StringBuffer strB = new StringBuffer();
		// The token is stored under the current APP_IDENTIFIER as its key, so after an app switch
		// the new app's token is the one looked up.
		String token = context.getSharedPreferences(AppConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(AppConstants.APP_IDENTIFIER, null);
		if (isStringValid(token)) strB.append("&access_token=").append(token);
		return strB;
	}

	public static boolean haveNetworkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, and the answer is false.
		return info != null && info.isConnected();
	}

	/**
	 * Intent of a link: "app://<package>[/<id>]" opens that screen (or that item), any other url the "web" route; null when no screen takes it.
	 */
	public static Intent getIntentForUrl(Context context, String url) {
		Uri uri = Uri.parse(url);
		if ("app".equals(uri.getScheme()))
			return getIntentForPackage(context, uri.getHost(), uri.getLastPathSegment(), null, null);
		return getIntentForPackage(context, "web", url, null, null);
	}

	/**
	 * Intent of a dashboard tile: its url, else the screen named by the package of its functionality, showing the functionality's categories.
	 */
	public static Intent getIntentForIcon(Context context, Icon icon) {
		if (isStringValid(icon.url)) {
			Intent intent = getIntentForUrl(context, icon.url);
			if (intent != null && !icon.url.startsWith("app://")) intent.putExtra(context.getString(R.string._intent_title), icon.name);
			return intent;
		}
		Functionality f = App2biz.dbh.findById(Functionality.class, icon.functionality_id);
		// A missing functionality, package_id or package row ends in a null intent rather than an
		// exception.
		be.cyvarix.app2bizz.model.classes.Package p = f == null || f.package_id == null ? null : App2biz.dbh.findById(be.cyvarix.app2bizz.model.classes.Package.class, f.package_id);
		return p == null ? null : getIntentForPackage(context, p.name, null, f.categorie_ids, icon.name);
	}

	/**
	 * The one mapping from a package name ("news", "pages"...) to its screen. id: one item to open, or null for the list;
	 * categoryIds: the categories to show (null or empty: all); title: the action bar title. Null when no screen has that name.
	 */
	public static Intent getIntentForPackage(Context context, String name, String id, List<Integer> categoryIds, String title) {
		// These are separate ifs, not else-if. The names differ, so at most one branch runs, and
		// an unknown name leaves intent null.
		Intent intent = null;
		// routes
		if ("valves".equals(name)) {
			intent = new Intent(context, ValveListActivity.class);
		}
		if ("apps".equals(name)) {
			intent = new Intent(context, AppListActivity.class);
		}
		if ("web".equals(name)) {
			intent = new Intent(context, WebActivity.class).putExtra("url", id);
		}
		if ("pages".equals(name)) {
			if (id != null) {
				intent = new Intent(context, PageSingleActivity.class).putExtra(context.getString(R.string._intent_page_id), id);
			} else {
				intent = new Intent(context, PageListActivity.class);
				// A single category is passed as its id for the list screen to filter. Several
				// categories are queried here, newest first. A null or empty list passes neither
				// extra.
				if (categoryIds != null && categoryIds.size() == 1)
					intent.putExtra(context.getString(R.string._intent_category_id), categoryIds.get(0).toString());
				else if (categoryIds != null && categoryIds.size() > 1)
					intent.putExtra(context.getString(R.string._intent_liste), inCategories(Page.class, categoryIds, "created_at", false));
			}
		}
		if ("documents".equals(name)) {
			intent = new Intent(context, DocumentListActivity.class);
			// An id gives a one-element list, or an empty list when the id has no row. Categories
			// give documents sorted by title.
			if (id != null) {
				ArrayList<Document> one = new ArrayList<Document>();
				Document d = App2biz.dbh.findById(Document.class, id);
				if (d != null) one.add(d);
				intent.putExtra(context.getString(R.string._intent_liste), one);
			} else if (categoryIds != null && !categoryIds.isEmpty()) {
				intent.putExtra(context.getString(R.string._intent_liste), inCategories(Document.class, categoryIds, "title", true));
			}
		}
		if ("notifications".equals(name)) {
			intent = new Intent(context, NotificationsActivity.class);
		}
		if ("activities".equals(name)) {
			// An id with no matching row falls back to the list screen, as places and events do
			// below.
			AppActivity activity = id == null ? null : App2biz.dbh.findById(AppActivity.class, id);
			intent = new Intent(context, activity == null ? ActivitiesActivity.class : ActivitiesDetailsActivity.class);
			if (activity != null) intent.putExtra("activity", activity);
		}
		if ("places".equals(name)) {
			Place place = id == null ? null : App2biz.dbh.findById(Place.class, id);
			intent = place == null ? new Intent(context, PlacesActivity.class) : new Intent(context, PlacesDetailsActivity.class).putExtra("place", place);
		}
		if ("events".equals(name)) {
			Event event = id == null ? null : App2biz.dbh.findById(Event.class, id);
			intent = event == null ? new Intent(context, EventsActivity.class) : new Intent(context, EventDetailsActivity.class).putExtra("event", event);
		}
		if ("university".equals(name)) {
			if (id != null) {
				intent = new Intent(context, UniversityDetailsActivity.class);
				intent.putExtra(context.getString(R.string._intent_subject_id), id);
			} else {
				// Without categories every subject is passed; with them, only the matching ones,
				// ordered by id.
				ArrayList<Subject> subjects = categoryIds == null || categoryIds.isEmpty() ? App2biz.dbh.getAll(Subject.class)
						: inCategories(Subject.class, categoryIds, "id", true);
				intent = new Intent(context, UniversityListActivity.class);
				intent.putExtra(context.getString(R.string._intent_subjects), subjects);
			}
		}
		if ("quiz".equals(name)) {
			String groupId = id;
			if (groupId == null) {
				// Without an id, the first Group of type 5 by id is used. Its id has the form
				// "<type> <server id>", so substring(2) drops the "5 " prefix; for example, "5 12"
				// gives "12". With no such group the intent stays null.
				ArrayList<Group> groups = App2biz.dbh.findAllBy(Group.class, "type", 5, "id", true);
				if (groups.size() > 0) groupId = groups.get(0).id.substring(2);
			}
			if (groupId != null) {
				intent = new Intent(context, QuestionActivity.class);
				intent.putExtra(context.getString(R.string._intent_group_id), groupId);
			}
		}
		if ("contacts".equals(name)) {
			intent = new Intent(context, ContactListActivity.class);
		}
		if ("participants".equals(name)) {
			intent = new Intent(context, ParticipantsActivity.class);
		}
		if ("albums".equals(name)) {
			if (id != null) {
				// The album id travels under the album_id string key, not under an _intent_ key.
				intent = new Intent(context, PhotoActivity.class).putExtra(context.getString(R.string.album_id), id);
			} else {
				intent = new Intent(context, AlbumActivity.class);
				if (categoryIds != null && !categoryIds.isEmpty()) {
					ArrayList<Album> albums = new ArrayList<Album>();
					// Albums are filtered in memory: visible ones, newest first, kept when their
					// categoryId is among categoryIds.
					for (Album a : App2biz.dbh.findAllBy(Album.class, "visible", true, "created_at", false)) if (categoryIds.contains(a.categoryId)) albums.add(a);
					intent.putExtra(context.getString(R.string._intent_liste), albums);
				}
			}
		}
		if ("news".equals(name)) {
			if (id != null) {
				intent = new Intent(context, PostSingleActivity.class).putExtra(context.getString(R.string._intent_post_id), id);
			} else {
				intent = new Intent(context, PostListActivity.class);
				if (categoryIds != null && !categoryIds.isEmpty()) {
					ArrayList<Post> posts = new ArrayList<Post>();
					try {
						// A failed load is only logged, and the list passed is then empty.
						for (Post p : Post.loadAll()) if (categoryIds.contains(p.category_id)) posts.add(p);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					intent.putExtra(context.getString(R.string._intent_liste), posts);
				}
			}
		}
		// The title is applied last, so every route that produced an intent carries it.
		if (intent != null && title != null) intent.putExtra(context.getString(R.string._intent_title), title);
		return intent;
	}

	public static boolean isNavigationTextColorPresent() {
		// Alias of isNavigationBarTitleTextColorPresent.
		return isNavigationBarTitleTextColorPresent();
	}

	/**
	 * Identifier of this installation, sent with likes and valves.
	 */
	public static String deviceID(Context context) {
		// A null ANDROID_ID gives "unknown", so callers always get a string.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "unknown";
	}

	/** Rows of clazz whose category_id is one of categoryIds, sorted on orderColumn. */
	private static <T> ArrayList<T> inCategories(Class<T> clazz, List<Integer> categoryIds, String orderColumn, boolean ascending) {
		// An ORMLite query selects rows whose category_id is in categoryIds, ordered on
		// orderColumn. A SQL error is logged and gives an empty list. The callers shown pass only
		// non-empty lists.
		try {
			return new ArrayList<T>(App2biz.dbh.getDao(clazz).queryBuilder().orderBy(orderColumn, ascending)
					.where().in("category_id", categoryIds).query());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}

	/** Opens a downloaded file in the app that views its type; an error toast when there is none. */
	public static void openDocument(Activity activity, String filePath) {
		// The text after the last dot is lowercased before the lookup; for example, "a/Report.PDF"
		// gives "pdf". A name without a dot makes the whole lowercased path the lookup key.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		try {
			// When no app handles the type, ActivityNotFoundException is turned into the generic
			// error toast.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToastError(activity);
		}
	}

	/** The notifications not yet seen, newest first. */
	public static ArrayList<Notifications> getNotifications() {
		try {
			// Unseen means seen is null or false. The result is newest first, and a SQL error
			// gives an empty list.
			return new ArrayList<Notifications>(App2biz.dbh.getDao(Notifications.class).queryBuilder().orderBy("created_at", false)
					.where().isNull("seen").or().eq("seen", false).query());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Notifications>();
		}
	}

	public static boolean haveWifiConnection(Context context) {
		return haveConnection(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean have3GConnection(Context context) {
		return haveConnection(context, ConnectivityManager.TYPE_MOBILE);
	}

	/** The active network is connected and of this type. */
	private static boolean haveConnection(Context context, int type) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only the active network is checked, so haveWifiConnection answers false while mobile
		// data is the active network.
		return info != null && info.isConnected() && info.getType() == type;
	}

	public static boolean isListTextColorPresent() {
		return App2biz.style != null && isStringValid(App2biz.style.list_text_color);
	}

	/**
	 * Id of a row of the shared Group table: "<type> <server id>", as APITools stores it.
	 */
	public static String getFormatedGroupId(Integer type, Integer groupId) {
		// For example, type 5 and id 12 give "5 12"; the quiz route of getIntentForPackage strips
		// that prefix again.
		return type + " " + groupId;
	}

	/**
	 * Whether the clicked answer is the quizz's response; the yes and no buttons (type 1) stand for the answers 1 and 2.
	 */
	public static Boolean getAnswerStatus(Integer answerId, Quizz quizz, Integer type) {
		// For type 1, answerId 123450 maps to 1 and any other id maps to 2; other types compare
		// answerId itself. A null response_id never matches.
		Integer chosen = type == 1 ? (answerId == 123450 ? 1 : 2) : answerId;
		return chosen.equals(quizz.response_id);
	}

	public static boolean isQuizzArrowColorPresent() {
		return App2biz.style != null && isStringValid(App2biz.style.quiz_arrow_color);
	}

	/**
	 * Text of the label in the navigation bar title colour of the style when there is one.
	 */
	public static void setNavigationBarColorThemeIfPresent(TextView textView) {
		if (textView != null && isNavigationBarTitleTextColorPresent()) textView.setTextColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
	}

	/**
	 * The models of the ids, in the order of the ids (ids without a row are skipped); throws ClassCastException when the list holds no Strings.
	 */
	public static <T> ArrayList<T> modelsFromIds(Class<T> clazz, ArrayList<String> ids) {
		ArrayList<T> models = new ArrayList<T>();
		for (String id : ids) {
			T model = App2biz.dbh.findById(clazz, id);
			if (model != null) models.add(model);
		}
		return models;
	}

	public static ArrayList<String> idsFromModels(List<? extends DatabaseHelper.Model> models) {
		ArrayList<String> ids = new ArrayList<String>();
		// The ids keep the order of the models.
		for (DatabaseHelper.Model m : models) ids.add(m.id);
		return ids;
	}

	/**
	 * Plays the video in the YouTube app (request 7864, see App2BizzSherlockActivity), else opens its url.
	 */
	public static void playVideoYoutube(Activity activity, String url) {
		// The url is stored in App2biz.youtubeVideoUrl before either way of opening it.
		App2biz.youtubeVideoUrl = url;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube");
		// resolveActivity tells whether the YouTube package is installed and takes the url. 7864
		// is the request code the result comes back under.
		if (intent.resolveActivity(activity.getPackageManager()) != null) activity.startActivityForResult(intent, 7864);
		else activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void playVideoYoutube(Activity activity, Photo photo) {
		playVideoYoutube(activity, photo.movie_url);
	}

	/**
	 * Background of the frame as a top to bottom gradient.
	 */
	@SuppressWarnings("deprecation")
	public static void customizeBackground(Activity activity, FrameLayout frame, String startColor, String endColor) {
		// This is the same gradient as the window version, set on the frame instead.
		// setBackgroundDrawable is the older name of setBackground.
		frame.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.parseColor(safeColor(startColor)), Color.parseColor(safeColor(endColor)) }));
	}

	/** A new empty file name.jpg in the app's images folder, as a file Uri (the camera writes into it). */
	public static Uri createImageFile(String name) {
		File file = new File(AppConstants.FILE_PATH + "/images", name + ".jpg");
		// mkdirs creates FILE_PATH/images when it is missing. createNewFile leaves an existing
		// file as it is, and an IOException is only logged, with the Uri returned anyway.
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Uri.fromFile(file);
	}

	/** The picture the camera wrote at the file uri (see decodeUri). */
	public static Bitmap getCameraBitmap(Context context, Uri uri) {
		return decodeUri(context, uri);
	}

	/** The picture at uri (file or content), divided down to at most about 1024 px a side; null when it cannot be read. */
	public static Bitmap decodeUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size. The stream is opened again for the second pass
			// because the first pass consumed it.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
			// For example, 4000x3000 gives 4000/1024 = 3, which the decoder rounds down to the
			// power of two 2, giving 2000x1500. Any side up to 2047 px gives 1, the full size.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			// A uri that cannot be opened ends here and gives null.
			e.printStackTrace();
			return null;
		}
	}
}
