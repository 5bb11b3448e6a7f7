/*
 * Robolectric tests of the events feature: an upcoming-events list tab, a Caldroid calendar tab
 * and the event detail screen, against a StubServer restarted for every test. moveEvent changes an
 * event's dates on the server, and the next sync, which openEvents always runs, loads them.
 * openAgenda switches to the calendar and waits until its days are marked. tapDay moves the
 * calendar to a month and clicks the matching grid cell, and dayList opens the day screen that the
 * tap starts. Some tests change the default time zone, which tearDown restores.
 */
package be.cyvarix.app2bizz.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.events.AgendaFragment;
import be.cyvarix.app2bizz.activities.events.EventDetailsActivity;
import be.cyvarix.app2bizz.activities.events.EventsActivity;
import be.cyvarix.app2bizz.activities.events.EventsEmptyActivity;
import be.cyvarix.app2bizz.components.custom.LoadingWebView;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Event;
import stubs.server.StubServer;

import com.roomorama.caldroid.CaldroidFragment;

import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	/**
	 * Saved so tearDown can restore it; tests that set another zone would otherwise shift the
	 * dates seen by later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		TimeZone.setDefault(zone);
	}

	/**
	 * The new dates reach the app only on the next sync, so callers must call moveEvent before
	 * openEvents or openAgenda.
	 */
	private void moveEvent(String id, String begin, String end) {
		Map<String, String> dates = new HashMap<String, String>();
		dates.put("begin_at", begin);
		dates.put("end_at", end);
		server.update("events", id, dates);
	}

	private EventsActivity openEvents() throws Exception {
		TestServer.sync();
		return Robolectric.buildActivity(EventsActivity.class, AppUtils.getIntentForPackage(app, "events", null, null, "Agenda")).setup().get();
	}

	/** The calendar tab, once its events are loaded and marked. */
	private AgendaFragment openAgenda() throws Exception {
		EventsActivity activity = openEvents();
		// root holds [divider, list tab, divider, calendar tab]
		((UnderlinedTabbar) activity.findViewById(R.id.tabs)).root.getChildAt(3).performClick();
		// Index 1 of the fragment manager's fragments is taken as the calendar fragment, the
		// second tab's.
		AgendaFragment agenda = (AgendaFragment) activity.getSupportFragmentManager().getFragments().get(1);
		// Waits up to 50 rounds of 100 ms for the marked days, idling the main looper between
		// checks so the loaded events can be applied.
		for (int i = 0; i < 50 && agenda.calendarFragment.getBackgroundForDateTimeMap().isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return agenda;
	}

	/** Taps a day cell of the calendar after moving it to that month. */
	private void tapDay(AgendaFragment agenda, int year, int month, int day) {
		CaldroidFragment calendar = agenda.calendarFragment;
		// GregorianCalendar counts months from 0 while date4j's DateTime counts from 1, so October
		// is passed as 10 here and becomes 9 for the calendar.
		calendar.moveToDate(new GregorianCalendar(year, month - 1, day).getTime());
		shadowOf(Looper.getMainLooper()).idle();
		// Caldroid's pager pages repeat, so its current item modulo NUMBER_OF_PAGES gives the
		// index of the fragment that holds the shown grid.
		int page = calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES;
		GridView grid = calendar.getFragments().get(page).getGridView();
		int position = 0;
		// The grid also shows days from the months on either side, so the cell is found by
		// matching its DateTime rather than computed from day; the loop assumes the day is in the
		// grid.
		while (!new DateTime(year, month, day, 0, 0, 0, 0).equals(grid.getAdapter().getItem(position)))
			position++;
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView dayList(AgendaFragment agenda, int year, int month, int day) {
		tapDay(agenda, year, month, day);
		// On a normal screen, a tapped day starts EventsEmptyActivity, whose list holds that day's
		// events.
		Intent intent = shadowOf(agenda.getActivity()).getNextStartedActivity();
		assertEquals(EventsEmptyActivity.class.getName(), intent.getComponent().getClassName());
		EventsEmptyActivity screen = Robolectric.buildActivity(EventsEmptyActivity.class, intent).setup().get();
		return (ListView) screen.findViewById(android.R.id.list);
	}

	@Test
	public void listShowsTheEventsStillToCome() throws Exception {
		// Moving event 1 into the past leaves two events still to come, and that event is no
		// longer listed.
		moveEvent("1", "2013-10-18T08:00:00Z", "2013-10-21T18:00:00Z");
		ListView list = (ListView) openEvents().findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Réunion des chefs d'atelier", ((Event) list.getAdapter().getItem(0)).title);
	}

	@Test
	public void listTabBringsBackTheListAfterASwipeToTheCalendar() throws Exception {
		EventsActivity activity = openEvents();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.events_viewpager);
		// Moving the pager to item 1 stands for a swipe to the calendar. Root child 1, the list
		// tab, must bring item 0 back.
		pager.setCurrentItem(1);
		((UnderlinedTabbar) activity.findViewById(R.id.tabs)).root.getChildAt(1).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void calendarMarksEveryDayOfTheEvents() throws Exception {
		Map<DateTime, ?> marked = openAgenda().calendarFragment.getBackgroundForDateTimeMap();
		// Six days in all: an event spanning several days marks each of its days, five in one
		// month, plus a single day two months later.
		assertEquals(6, marked.size());
		for (int day : new int[] { 18, 19, 20, 21, 24 })
			assertTrue(marked.containsKey(new DateTime(2030, 10, day, 0, 0, 0, 0)));
		assertTrue(marked.containsKey(new DateTime(2030, 12, 20, 0, 0, 0, 0)));
	}

	@Test
	public void lateEventIsMarkedAndListedOnItsDayInTheDeviceZone() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels")); // 00:30 on the 25th there
		// 22:30 UTC is 00:30 of the next day at UTC+2, so the mark and the day list must fall on
		// the 25th and not the 24th.
		moveEvent("2", "2030-10-24T22:30:00Z", "2030-10-24T23:30:00Z");
		AgendaFragment agenda = openAgenda();
		assertTrue(agenda.calendarFragment.getBackgroundForDateTimeMap().containsKey(new DateTime(2030, 10, 25, 0, 0, 0, 0)));
		assertEquals("Réunion des chefs d'atelier", ((Event) dayList(agenda, 2030, 10, 25).getAdapter().getItem(0)).title);
	}

	@Test
	public void tappedDayListsTheEventsWithinItOrRunningOverIt() throws Exception {
		// the drink starts late on the 25th and ends on the 26th: it runs over the 26th only
		moveEvent("3", "2030-10-25T22:00:00Z", "2030-10-26T02:00:00Z");
		AgendaFragment agenda = openAgenda();
		// The 24th lists only the one event that lies within it.
		ListView list = dayList(agenda, 2030, 10, 24);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Réunion des chefs d'atelier", ((Event) list.getAdapter().getItem(0)).title);
		// The 25th lists nothing, although the drink's start is on the 25th in UTC; it is listed
		// on the 26th instead.
		assertEquals(0, dayList(agenda, 2030, 10, 25).getAdapter().getCount());
		assertEquals("Drink de fin d'année", ((Event) dayList(agenda, 2030, 10, 26).getAdapter().getItem(0)).title);
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp")
	public void onLargeScreensTheDaysOfALongEventListItBesideTheCalendar() throws Exception {
		AgendaFragment agenda = openAgenda();
		for (int day : new int[] { 19, 20 }) {
			tapDay(agenda, 2030, 10, day);
			ListView list = (ListView) agenda.getView().findViewById(R.id.main_agenda_container).findViewById(android.R.id.list);
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("Journées portes ouvertes", ((Event) list.getAdapter().getItem(0)).title);
		}
	}

	@Test
	public void tappedEventShowsItsDatesAndTextInTheDeviceZone() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels")); // UTC+2 in October
		EventsActivity activity = openEvents();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Position 1 is the second upcoming event, the one whose details are checked below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("Réunion des chefs d'atelier", ((TextView) details.findViewById(R.id.event_details_name)).getText().toString());
		String start = ((TextView) details.findViewById(R.id.event_details_start_date)).getText().toString();
		String end = ((TextView) details.findViewById(R.id.event_details_end_date)).getText().toString();
		// The start and end times are formatted in the device zone set above, as "du … à" and "au
		// … à" phrases.
		assertTrue(start, start.startsWith("du ") && start.contains("2030") && start.endsWith("à 16:00"));
		assertTrue(end, end.startsWith("au ") && end.endsWith("à 18:30"));
		LoadingWebView web = (LoadingWebView) details.findViewById(R.id.event_details_content);
		assertTrue(shadowOf(web.web).getLastLoadDataWithBaseURL().data.contains("<p>Siège, salle 2.</p>"));
	}

	@Test
	public void eventWithNoAllDayValueIsListedAndShownWithItsTimes() throws Exception {
		// all_day is sent as null, which tests that an event with no all-day value is still listed
		// and shown with its times.
		server.update("events", "2", Collections.singletonMap("all_day", null));
		EventsActivity activity = openEvents();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		String date = ((TextView) list.getChildAt(1).findViewById(android.R.id.text2)).getText().toString();
		assertTrue(date, date.startsWith("du ") && date.contains("24 October 2030"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		String end = ((TextView) details.findViewById(R.id.event_details_end_date)).getText().toString();
		assertTrue(end, end.startsWith("au ") && end.contains("24 October 2030"));
	}

	@Test
	public void addToCalendarStartsTheCalendarInsertWithTheEventTimes() throws Exception {
		TestServer.sync();
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, AppUtils.getIntentForPackage(app, "events", "3", null, null)).setup().get();
		RoboMenu menu = new RoboMenu(details);
		details.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The add-to-calendar action is the menu item with id 12.
		assertEquals("Ajouter au calendrier", menu.findItem(12).getTitle().toString());
		details.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(12));
		Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
		Event event = (Event) details.getIntent().getSerializableExtra("event");
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		// The expected times are parsed with the event's own getDate, so the test compares
		// milliseconds under the same parsing rules the app uses.
		assertEquals(event.getDate("2030-12-20T17:00:00Z").getTime(), intent.getLongExtra("beginTime", 0));
		assertEquals(event.getDate("2030-12-20T21:00:00Z").getTime(), intent.getLongExtra("endTime", 0));
		// The default passed is true, so a false result shows that allDay was actually set to
		// false.
		assertFalse(intent.getBooleanExtra("allDay", true));
		assertEquals("Drink de fin d'année", intent.getStringExtra("title"));
	}
}
