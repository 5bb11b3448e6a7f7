/*
 * Robolectric tests of the places screen. The screen sorts places by distance from the user,
 * filters them by category tab and by a distance seek bar, and shows them as a list or as map
 * markers. setUp syncs the stub server, clears the cached App2biz.userLocation and puts a GPS fix
 * into the shadow LocationManager. Distances are therefore worked out from that one fixed point.
 * open builds the activity and idles the looper. The helpers find tabs by their child position,
 * find fragments by type and read a list fragment's order as place ids, which is the form most
 * assertions compare.
 */
package be.cyvarix.app2bizz.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.places.PlacesActivity;
import be.cyvarix.app2bizz.activities.places.PlacesDetailsActivity;
import be.cyvarix.app2bizz.activities.places.PlacesListFragment;
import be.cyvarix.app2bizz.activities.places.PlacesMapFragment;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Place;
import stubs.server.StubServer;

/** Places seen from Brussels: Anderlecht (id 2, ~4 km), Namur (id 1, ~55 km), Liège (id 3, ~89 km). */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.sync();
		app = RuntimeEnvironment.getApplication();
		// userLocation is static, so it is cleared to stop a fix left by an earlier test from
		// being used instead of the one set below.
		App2biz.userLocation = null;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50.8467);
		here.setLongitude(4.3525);
		// The fix is stamped with the current time, so a freshness check on the last known
		// location does not reject it.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void placesAreListedNearestFirst() throws Exception {
		PlacesActivity a = open();
		// Ids in ascending distance: place 2 first, then 1, then 3.
		assertEquals(Arrays.asList("2", "1", "3"), listed(a));
		View first = fragment(a, PlacesListFragment.class).getListView().getChildAt(0);
		assertEquals("Vente", ((TextView) first.findViewById(R.id.place_row_name)).getText().toString());
	}

	@Test
	public void aPlaceWithoutCoordinatesIsListedLast() throws Exception {
		Place namur = App2biz.dbh.findById(Place.class, "1");
		// A place with null coordinates has no distance, and the next assertion expects it after
		// all located places: 2, 3, 1.
		namur.latitude = namur.longitude = null;
		App2biz.dbh.getDao(Place.class).update(namur);
		assertEquals(Arrays.asList("2", "3", "1"), listed(open()));
	}

	@Test
	public void aCategoryTabNarrowsTheListAndAllStaysFirst() {
		PlacesActivity a = open();
		UnderlinedTabbar tabs = (UnderlinedTabbar) a.findViewById(R.id.places_tabbar);
		assertEquals("Tous", ((TextView) tab(tabs, 0).findViewById(R.id.tab_button)).getText().toString());
		assertEquals("Concessions", ((TextView) tab(tabs, 2).findViewById(R.id.tab_button)).getText().toString());
		tab(tabs, 2).performClick();
		// The tab at position 2 keeps only places 2 and 1 of that category.
		assertEquals(Arrays.asList("2", "1"), listed(a));
	}

	@Test
	public void theKmFilterDropsTheFarPlaces() {
		PlacesActivity a = open();
		RoboMenu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Item 0's action view opens a popup window that holds the distance seek bar.
		menu.getItem(0).getActionView().performClick();
		idle();
		View bar = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.drop_down_seek_bar);
		// A touch point 30.5% of the way along the track between the left and right padding. The
		// test expects this to set a 30 km filter, which keeps place 2 (about 4 km) and drops
		// place 1 (about 55 km) and place 3.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.305f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// A DOWN followed 50 ms later by an UP at the same spot acts as a tap that moves the seek
		// bar to that point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		assertEquals(30, a.getDistanceFilter());
		assertEquals(Arrays.asList("2"), listed(a));
	}

	@Test
	public void theMapTabHoldsOneMarkerPerPlaceWhoseInfoWindowOpensThePlace() {
		PlacesActivity a = open();
		// Position 1 of the list/map tabbar switches to the map fragment, and idle() lets the
		// switch run.
		tab((UnderlinedTabbar) a.findViewById(R.id.places_listmap_tabbar), 1).performClick();
		idle();
		// support-v4 wraps each fragment view in a frame
		ViewGroup map = (ViewGroup) ((ViewGroup) fragment(a, PlacesMapFragment.class).getView()).getChildAt(0);
		// One marker view per place, in the same nearest-first order; the first belongs to place
		// 2. Clicking it stands for opening its info window, and it starts PlacesDetailsActivity
		// with the Place in the "place" extra.
		assertEquals(3, map.getChildCount());
		assertEquals("Véhiculis Bruxelles-Ouest", ((TextView) map.getChildAt(0)).getText().toString());
		map.getChildAt(0).performClick();
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(PlacesDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", ((Place) details.getSerializableExtra("place")).id);
	}

	@Test
	public void aListedPlaceOpensItsDetails() {
		PlacesActivity a = open();
		ListView list = fragment(a, PlacesListFragment.class).getListView();
		// Passes the row view and its item id as a real tap would, in case the listener reads
		// either.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		PlacesDetailsActivity d = Robolectric.buildActivity(PlacesDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Véhiculis Bruxelles-Ouest", ((TextView) d.findViewById(R.id.place_details_title)).getText().toString());
		assertEquals("Boulevard Industriel 45\n1070 Anderlecht", ((TextView) d.findViewById(R.id.place_details_address)).getText().toString());
		assertEquals("Nadia Peeters", ((TextView) d.findViewById(R.id.place_name)).getText().toString());
		// The fax row is hidden for this place.
		assertEquals(View.GONE, d.findViewById(R.id.places_layout_fax).getVisibility());
	}

	@Test
	public void aListSortsItsPlacesAndOneStartedEmptyShowsTheRefreshedPlaces() {
		PlacesActivity a = open();
		ArrayList<Place> byId = App2biz.dbh.getAll(Place.class);
		assertEquals(Arrays.asList("1", "2", "3"), ids(byId));
		// getAll gives the places in id order 1, 2, 3; a list fragment created with them sorts
		// them by distance into 2, 1, 3.
		assertEquals(Arrays.asList("2", "1", "3"), listed(addList(a, byId)));
		PlacesListFragment empty = addList(a, new ArrayList<Place>());
		empty.refreshDataWithArrayList(byId);
		// A fragment that started empty and is then given data through refreshDataWithArrayList
		// shows it in the order passed, 1, 2, 3, with no distance sort.
		assertEquals(Arrays.asList("1", "2", "3"), listed(empty));
	}

	private static PlacesListFragment addList(PlacesActivity a, ArrayList<Place> places) {
		PlacesListFragment f = PlacesListFragment.newInstance(places);
		// Adds the fragment over the activity's content and runs the transaction at once, so its
		// ListView exists when this returns.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	private static List<String> ids(List<Place> places) {
		List<String> ids = new ArrayList<String>();
		for (Place p : places)
			ids.add(p.id);
		return ids;
	}

	private PlacesActivity open() {
		PlacesActivity a = Robolectric.buildActivity(PlacesActivity.class, AppUtils.getIntentForPackage(app, "places", null, null, "Lieux")).setup().get();
		// 100 ms of looper time lets the location and list work posted during startup finish
		// before a test reads the list.
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View tab(UnderlinedTabbar bar, int position) {
		// Tab buttons are at odd child indices: position 0 is child 1 and position 2 is child 5.
		return bar.root.getChildAt(2 * position + 1);
	}

	/**
	 * Returns the first fragment of the given type, or null when none is attached. Once addList
	 * has run there are several list fragments, and this one picks the first in the manager's
	 * order.
	 */
	private static <T extends Fragment> T fragment(PlacesActivity a, Class<T> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return type.cast(f);
		return null;
	}

	private static List<String> listed(PlacesActivity a) {
		return listed(fragment(a, PlacesListFragment.class));
	}

	/**
	 * Reads items from the adapter rather than from child views, so rows that are not laid out are
	 * counted too.
	 */
	private static List<String> listed(PlacesListFragment f) {
		ListView list = f.getListView();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ids.add(((Place) list.getAdapter().getItem(i)).id);
		return ids;
	}
}
