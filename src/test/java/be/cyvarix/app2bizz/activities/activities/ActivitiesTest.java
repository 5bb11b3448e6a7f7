/*
 * Checks the activities screens against the StubServer. A test may first change server rows;
 * openHome then syncs and opens the activities home screen, and click presses a filter button and
 * returns the intent it started. ids reads the activity ids that intent carries, and list builds
 * the list screen from it. tabs, headers and rows read the tab bar and the adapters of the list's
 * pager pages. tearDown stops the server and restores the default time zone, which some tests
 * change.
 */
package be.cyvarix.app2bizz.activities.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.SeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.AppActivity;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	private StubServer server;
	private Application app;
	private ActivitiesActivity home;
	/**
	 * The default zone is captured when the test instance is built, so tearDown can undo a
	 * setDefault made in a test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void eachFilterListsTheActivitiesThatMatchIt() throws Exception {
		// the gym offer ends in ten days: still today and this weekend, no longer "the whole month"
		server.update("activities", "2", Collections.singletonMap("end_at", TestServer.inHours(240)));
		openHome();
		// assertEquals on lists also compares order, so these filters must keep activity 2 ahead
		// of 1.
		assertEquals(Arrays.asList("2", "1"), ids(click(R.id.today_button)));
		assertEquals(Arrays.asList("2", "1"), ids(click(R.id.weekend_button)));
		assertEquals(Arrays.asList("1"), ids(click(R.id.month_bouton)));
		assertEquals(Arrays.asList("2"), ids(click(R.id.original_button)));
		assertEquals(Arrays.asList("2", "1"), ids(click(R.id.all_privileges)));
		// The new filter still starts the list screen, with an empty list; ids reads its extra, so
		// a missing intent would fail here.
		assertEquals(0, ids(click(R.id.new_button)).size());
	}

	@Test
	public void anActivityEndingInTwoHoursIsStillListedOnADeviceAheadOfUtc() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi")); // UTC+5, no summer time
		// Example: at 10:00 UTC the end is 12:00Z. Read as local time it would be 07:00 UTC,
		// already past, so seeing 2 listed shows that the Z is honoured.
		server.update("activities", "2", Collections.singletonMap("end_at", TestServer.inHours(2)));
		openHome();
		assertEquals(Arrays.asList("2", "1"), ids(click(R.id.all_privileges)));
	}

	@Test
	public void nearMeListsOnlyTheActivitiesInRange() throws Exception {
		// Wavre: the gym (Brussels) and the ended cinema (Namur) are within 50 km, the Ardennes park is not
		locate(50.717, 4.601);
		openHome();
		Intent intent = click(R.id.nearme_button);
		// Only the gym remains: the park is out of range, and the cinema, though within range, has
		// ended.
		assertEquals(Arrays.asList("2"), ids(intent));
		ActivitiesListActivity list = list(intent);
		// Advances 600 ms of looper time so that work posted by the list screen runs before the
		// distance and the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("50 Km", ((TextView) list.findViewById(R.id.distanceTextview)).getText().toString());
		// Each row puts the distance in km before the title, such as 22KM for the gym seen from
		// Wavre.
		assertEquals(Arrays.asList("22KM - Salle de sport Move"), rows(page(list, 0)));
	}

	@Test
	public void theListGroupsByRegionTabsAndCategorySections() throws Exception {
		openHome();
		ActivitiesListActivity list = list(click(R.id.all_privileges));
		// Tous is the first tab, ahead of the three regions, and each tab has a page in the pager.
		assertEquals(Arrays.asList("Tous", "Bruxelles", "Flandre", "Wallonie"), tabs(list));
		// A header shows a category and, in brackets, the number of its rows. Page 0 has both
		// categories, page 1 only Sport, and page 2 has an adapter with zero groups.
		assertEquals(Arrays.asList("Loisirs (1)", "Sport (1)"), headers(page(list, 0)));
		assertEquals(Arrays.asList("Sport (1)"), headers(page(list, 1)));
		assertEquals(0, headers(page(list, 2)).size());
		// Compared as sets, because the order of rows within this page isn't asserted.
		assertEquals(new HashSet<String>(Arrays.asList("Parc aventure des Ardennes", "Salle de sport Move")), new HashSet<String>(rows(page(list, 3))));
	}

	@Test
	public void theKmDialogNarrowsTheList() throws Exception {
		Map<String, Object> nearWavre = new HashMap<String, Object>();
		// Moves activity 1 to about 5 km from the Wavre fix set below, so that it and the gym are
		// both within the default 50 km and two rows appear.
		nearWavre.put("latitude", 50.668);
		nearWavre.put("longitude", 4.612);
		server.update("activities", "1", nearWavre);
		locate(50.717, 4.601);
		openHome();
		ActivitiesListActivity list = list(click(R.id.nearme_button));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(2, rows(page(list, 0)).size());

		RoboMenu menu = new RoboMenu(list);
		// The options menu is built and its item with id 0 selected directly, which opens the km
		// dialog fetched next.
		list.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(0));
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.dialog_km_seek)).setProgress(10);
		assertEquals("10 Km", ((TextView) dialog.findViewById(R.id.dialog_km_distance)).getText().toString());
		dialog.findViewById(R.id.dialog_km_validate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("5KM - Parc aventure des Ardennes"), rows(page(list, 0)));
	}

	@Test
	public void anActivityDetailsShowItsText() throws Exception {
		openHome();
		ViewGroup slider = (ViewGroup) home.findViewById(R.id.viewPager);
		slider.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivitiesDetailsActivity details = Robolectric.buildActivity(ActivitiesDetailsActivity.class, intent).setup().get();
		// The details screen shows the name in capitals, while the list rows show Parc aventure
		// des Ardennes.
		assertEquals("PARC AVENTURE DES ARDENNES", ((TextView) details.findViewById(R.id.university_details_name)).getText().toString());
		assertEquals("Pour vous et votre famille", ((TextView) details.findViewById(R.id.university_details_subtitle)).getText().toString());
		// The content and privilege texts are HTML loaded into web views, so the check looks at
		// the last data passed to loadDataWithBaseURL.
		assertTrue(html(details, R.id.activity_details_content).contains("Sur présentation de votre badge."));
		assertTrue(html(details, R.id.activity_details_privilege_content).contains("20 % de réduction"));
		assertTrue(((TextView) details.findViewById(R.id.activity_details_privilege_title)).getText().toString().startsWith("Votre avantage"));
		// the dashboard route with an id opens the same screen
		Intent routed = AppUtils.getIntentForPackage(app, "activities", "1", null, null);
		assertEquals(ActivitiesDetailsActivity.class.getName(), routed.getComponent().getClassName());
		// a link of the free text that no app opens shows an error instead of crashing
		shadowOf(app).checkActivities(true);
		WebView free = (WebView) details.findViewById(R.id.activity_details_free_text);
		// true means the web view does not follow the tel: link itself; with no activity to handle
		// it, the screen shows the error toast instead.
		assertTrue(shadowOf(free).getWebViewClient().shouldOverrideUrlLoading(free, "tel:+3281000101"));
		assertEquals("Une erreur est survenue", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStyleWithoutTitleColourStillShowsTheListHeaders() throws Exception {
		// A null value removes the title colour from the style row, and the headers must still be
		// built with their text.
		server.update("style", null, Collections.singletonMap("navigation_bar_title_text_color", null));
		openHome();
		assertEquals(Arrays.asList("Loisirs (1)", "Sport (1)"), headers(page(list(click(R.id.all_privileges)), 0)));
	}

	/**
	 * Always syncs first, so server changes made before the call reach the app's data. The screen
	 * then opens through the same routing the dashboard uses.
	 */
	private void openHome() throws Exception {
		TestServer.sync();
		home = Robolectric.buildActivity(ActivitiesActivity.class,
				AppUtils.getIntentForPackage(app, "activities", null, null, "Loisirs")).setup().get();
	}

	/**
	 * Enables the GPS provider and sets a last known fix stamped with the current time.
	 */
	private void locate(double latitude, double longitude) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private Intent click(int button) {
		home.findViewById(button).performClick();
		// Returns the intent the click started, or null. Reading it also takes it off the record,
		// so the next click sees only its own intent.
		return shadowOf(home).getNextStartedActivity();
	}

	private List<String> ids(Intent intent) {
		List<String> ids = new ArrayList<String>();
		// The list arrives as a serializable extra under the _intent_liste key. Each entry is cast
		// to AppActivity, so any other type fails the test.
		for (Object o : (List<?>) intent.getSerializableExtra(app.getString(R.string._intent_liste)))
			ids.add(((AppActivity) o).id);
		return ids;
	}

	private ActivitiesListActivity list(Intent intent) {
		return Robolectric.buildActivity(ActivitiesListActivity.class, intent).setup().get();
	}

	private ExpandableListView page(ActivitiesListActivity list, int position) {
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.swipeyPager);
		// Pager children are taken in page order, and each page holds its own expandable list.
		return (ExpandableListView) pager.getChildAt(position).findViewById(R.id.activity_list_expandableListeView);
	}

	private List<String> tabs(ActivitiesListActivity list) {
		List<String> titles = new ArrayList<String>();
		ViewGroup root = ((UnderlinedTabbar) list.findViewById(R.id.activity_tabbar)).root;
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Tab)
				titles.add(((TextView) root.getChildAt(i).findViewById(R.id.tab_button)).getText().toString());
		return titles;
	}

	private List<String> headers(ExpandableListView page) {
		List<String> texts = new ArrayList<String>();
		ExpandableListAdapter a = page.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			texts.add(((TextView) a.getGroupView(g, true, null, page).findViewById(R.id.university_details_name)).getText().toString());
		return texts;
	}

	private List<String> rows(ExpandableListView page) {
		List<String> texts = new ArrayList<String>();
		ExpandableListAdapter a = page.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++)
				texts.add(((TextView) a.getChildView(g, c, false, null, page).findViewById(R.id.title)).getText().toString());
		return texts;
	}

	private static String html(android.app.Activity a, int webView) {
		// Reads the data that was last loaded into the web view, as recorded by its shadow.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}
}
