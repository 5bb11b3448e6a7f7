/*
 * Exercises the dashboard against the StubServer, from launch to teardown. It covers launch
 * through the splash, tile placement and contents, tile taps, notification and popover state,
 * background reload, currency conversion, the countdown tile, and clocks after destroy. Most tests
 * sync first, then build MainActivity and search its dashboard grid with find, by tile class, or
 * findText, by text. tearDown clears the static background-reload flag and stops the server,
 * because App2biz statics outlive a single test.
 */
package be.cyvarix.app2bizz.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.common.start.SplashActivity;
import be.cyvarix.app2bizz.activities.events.EventsActivity;
import be.cyvarix.app2bizz.components.DashBoardListView;
import be.cyvarix.app2bizz.model.classes.Notifications;
import be.cyvarix.app2bizz.components.custom.SLCountDownTimerItemView;
import be.cyvarix.app2bizz.components.custom.SLCountdownTimer;
import be.cyvarix.app2bizz.components.custom.dashboard.DashboardIconsScrollContainer;
import be.cyvarix.app2bizz.components.custom.dashboard.DashboardIconsViewPager;
import be.cyvarix.app2bizz.components.custom.dashboard.RatesIcon;
import be.cyvarix.app2bizz.components.custom.dashboard.WeatherIcon;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.fragments.PopoverFragment;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.PopOver;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		// The flag is static on App2biz, and clearing it keeps one test's reload from carrying
		// into the next.
		App2biz.RELOAD_DATA_IN_BACKGROUND = false;
		server.stop();
	}

	@Test
	public void launcherSyncsThenShowsTheTiles() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		ActivityController<Activity> splash = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch.putExtra("push_url", "app://nowhere")).setup();
		Intent next = null;
		// Allows up to 100 rounds of looper idle plus 50 ms, about 5 s, for the splash's sync to
		// start the next screen.
		for (int i = 0; i < 100 && (next = shadowOf(splash.get()).getNextStartedActivity()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		splash.pause();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("app://nowhere", next.getStringExtra("push_url"));
		assertTrue(splash.get().isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// its page view reaches the tracker of the app's analytics account
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals("UA-00000000-1 view: MainActivity")));
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.dashboard_grid);
		// The synced data yields 21 top-level tiles in the grid.
		assertEquals(21, grid.getChildCount());
		DashBoardListView news = find(grid, DashBoardListView.class);
		assertEquals(DashBoardListView.TYPE_NEWS, news.type);
		assertEquals(3, news.getAdapter().getCount());
		RatesIcon rates = find(grid, RatesIcon.class);
		EditText eur = (EditText) rates.findViewById(R.id.currency3EditText);
		eur.requestFocus();
		eur.setText("10");
		// The rate is 1.3589 to the first currency: 10 gives 13.589 here, and 1000 gives 1358.9 in
		// convertedThousandsCanBeEditedOn.
		assertEquals("13.589", ((EditText) rates.findViewById(R.id.currency1EditText)).getText().toString());
		assertEquals("8.452", ((EditText) rates.findViewById(R.id.currency2EditText)).getText().toString());
		// stored position 19 (1-based): line 6, column 0
		assertEquals(6 * AppConstants.DASHBOARD_CELL_HEIGHT, ((AbsoluteLayout.LayoutParams) rates.getLayoutParams()).y);
		WeatherIcon weather = find(grid, WeatherIcon.class);
		assertEquals("Bruxelles", ((TextView) weather.findViewById(R.id.weatherPlaceNameTextView)).getText().toString());
		assertEquals(8 * AppConstants.DASHBOARD_CELL_HEIGHT, ((AbsoluteLayout.LayoutParams) weather.getLayoutParams()).y);
		assertNotNull(find(grid, SLCountdownTimer.class));
		assertEquals(3, find(grid, DashboardIconsViewPager.class).getViewPager().getAdapter().getCount());
	}

	@Test
	public void aFirstLaunchWithoutNetworkSyncsOnceBackWithIt() throws Exception {
		// Clearing the static style and app makes the splash act as on a first launch, with
		// nothing loaded.
		App2biz.style = null;
		App2biz.app = null;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// There is no active network while the splash is created. The network is restored before
		// pause and resume, so the sync has to start on resume.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(cm).setActiveNetworkInfo(network);
		splash.pause().resume();
		TestServer.waitFor(() -> splash.get().isFinishing());
		splash.pause();
		assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappedTileOpensItsScreen() throws Exception {
		TestServer.sync();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// findText returns the grid child that holds the text, which is the tile that takes the
		// click.
		findText(main.findViewById(R.id.dashboard_grid), "Occasions en ligne").performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://www.example.com/occasions", started.getStringExtra("url"));
		findText(main.findViewById(R.id.dashboard_grid), "Agenda").performClick();
		assertEquals(EventsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationsTileShowsOnlyWhileSomeAreUnseen() throws Exception {
		TestServer.sync();
		ViewGroup grid = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dashboard_grid);
		int tiles = grid.getChildCount();
		// Marks every notification as seen directly in the database. A freshly built MainActivity
		// must then show one tile fewer.
		for (Notifications n : App2biz.dbh.getAll(Notifications.class)) {
			n.seen = true;
			App2biz.dbh.getDao(Notifications.class).update(n);
		}
		grid = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dashboard_grid);
		assertEquals(tiles - 1, grid.getChildCount());
	}

	@Test
	public void popoverShowsOnceAndIsMarkedSeen() throws Exception {
		TestServer.sync();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PopoverFragment popover = (PopoverFragment) main.getSupportFragmentManager().findFragmentByTag(PopoverFragment.TAG);
		assertEquals("Bienvenue !", ((TextView) popover.getView().findViewById(R.id.titleTextview)).getText().toString());
		popover.getView().findViewById(R.id.closeButton).performClick();
		// Closing stores seen on the PopOver with id 1, and a newly built screen then shows no
		// popover.
		assertTrue(App2biz.dbh.findById(PopOver.class, 1).isSeen());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(main.getSupportFragmentManager().findFragmentByTag(PopoverFragment.TAG));
	}

	@Test
	public void backgroundReloadRebuildsTheDashboard() throws Exception {
		TestServer.sync();
		// The new name exists only on the server, so it can appear in the grid only if the reload
		// fetched it again and rebuilt the tiles.
		server.update("icons", "1", Collections.singletonMap("name", "Infos"));
		// The flag is set after the sync, so only the MainActivity built next reloads. The app
		// clears the flag when the reload ends, and the loop polls for that for about 5 s.
		App2biz.RELOAD_DATA_IN_BACKGROUND = true;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 100 && App2biz.RELOAD_DATA_IN_BACKGROUND; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertFalse(App2biz.RELOAD_DATA_IN_BACKGROUND);
		assertNotNull(findText(main.findViewById(R.id.dashboard_grid), "Infos"));
	}

	@Test
	public void convertedThousandsCanBeEditedOn() throws Exception {
		TestServer.sync();
		RatesIcon rates = find((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dashboard_grid), RatesIcon.class);
		EditText eur = (EditText) rates.findViewById(R.id.currency3EditText);
		EditText usd = (EditText) rates.findViewById(R.id.currency1EditText);
		eur.requestFocus();
		eur.setText("1000");
		assertEquals("1358.9", usd.getText().toString());
		usd.requestFocus();
		// Removing the dot turns 1358.9 into 13589. Converting back must give exactly 10000, which
		// shows that the converted text can be edited and read again.
		usd.setText(usd.getText().toString().replace(".", ""));
		assertEquals("10000", eur.getText().toString());
	}

	@Test
	public void countdownReadsItsTargetAsUtcAndEndsWithoutOne() throws Exception {
		TestServer.sync();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AbsoluteLayout.LayoutParams cell = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
		TimeZone zone = TimeZone.getDefault();
		// Brussels is ahead of UTC, so a target read as local time would be off by one or two
		// hours. The expected period is built from the same Z instant with Joda, so the hours
		// match only when the tile reads the target as UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
		try {
			Icon icon = new Icon();
			icon.count_down = "2030-01-10T12:00:00Z";
			// Child 1 of the timer is the row of digit views; index 2 is compared with the hours,
			// and index 4 holds the seconds in closedDashboardStopsItsClocks.
			ViewGroup items = (ViewGroup) SLCountdownTimer.createTimer(main, icon, cell, null).getChildAt(1);
			// yearMonthDayTime keeps days as their own field, so getHours is only the hours part,
			// from 0 to 23.
			Period left = new Period(DateTime.now(), new DateTime(icon.count_down), PeriodType.yearMonthDayTime());
			assertEquals(left.getHours(), ((SLCountDownTimerItemView) items.getChildAt(2)).getTime());
		} finally {
			TimeZone.setDefault(zone);
		}
		// a target that can't be read, or none (inflated from a layout): the countdown is over
		Icon icon = new Icon();
		// An empty target cannot be parsed, and the digit row is then hidden.
		icon.count_down = "";
		assertEquals(View.GONE, SLCountdownTimer.createTimer(main, icon, cell, null).getChildAt(1).getVisibility());
		// The constructor without an icon, as used when a layout is inflated, also starts as
		// finished.
		assertEquals(View.GONE, new SLCountdownTimer(main) {
			@Override
			public void onTimerFinished() {
			}
		}.getChildAt(1).getVisibility());
	}

	@Test
	public void closedDashboardStopsItsClocks() throws Exception {
		TestServer.sync();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup countdown = find((ViewGroup) c.get().findViewById(R.id.dashboard_grid), SLCountdownTimer.class);
		SLCountDownTimerItemView seconds = (SLCountDownTimerItemView) ((ViewGroup) countdown.getChildAt(1)).getChildAt(4);
		// Destroys the screen, then advances 61 s of looper time so that any task due within the
		// next minute would have run.
		c.pause().stop().destroy();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofSeconds(61));
		// the weather clock plans no next minute
		assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
		int shown = seconds.getTime();
		// Real time passes as well, so a count taken from the wall clock would also show up; the
		// shown seconds must stay the same.
		Thread.sleep(1200);
		looper.idle();
		assertEquals(shown, seconds.getTime());
	}

	@Test
	public void tilesWithoutAPositionStartAtTheOrigin() throws Exception {
		Map<String, Object> noPosition = new HashMap<String, Object>();
		noPosition.put("position", null);
		// Clears the position of these icons and also sets fullscreen_child to false on 18. The
		// list tile and the scroll-container tile must then sit at y 0.
		for (String id : new String[] { "2", "16", "17", "22" })
			server.update("icons", id, noPosition);
		noPosition.put("fullscreen_child", false);
		server.update("icons", "18", noPosition);
		TestServer.sync();
		ViewGroup grid = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dashboard_grid);
		assertEquals(0, ((AbsoluteLayout.LayoutParams) find(grid, DashBoardListView.class).getLayoutParams()).y);
		assertEquals(0, ((AbsoluteLayout.LayoutParams) find(grid, DashboardIconsScrollContainer.class).getLayoutParams()).y);
	}

	private static <T extends View> T find(ViewGroup grid, Class<T> type) {
		for (int i = 0; i < grid.getChildCount(); i++)
			if (type.isInstance(grid.getChildAt(i)))
				return type.cast(grid.getChildAt(i));
		return null;
	}

	/** The grid tile holding a text view with this text. */
	static View findText(View grid, String text) {
		ArrayList<View> found = new ArrayList<View>();
		grid.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match and climbs to its ancestor that is a direct child of grid. With no
		// match, get(0) throws and the test fails.
		View v = found.get(0);
		while (v.getParent() != grid)
			v = (View) v.getParent();
		return v;
	}
}
