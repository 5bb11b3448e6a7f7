/*
 * Robolectric tests of the notifications screen: which rows it lists, what a tap opens and what
 * marking everything seen does. setUp starts the stub server and syncs before each test, so the
 * local database holds the server's notifications. open returns the ActivityController rather than
 * the activity, so a test can drive pause and resume after a tap. Tests change data through
 * App2biz.dbh before opening the screen, and check state afterwards through
 * AppUtils.getNotifications and the shadow activity.
 */
package be.cyvarix.app2bizz.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.documents.DocumentListActivity;
import be.cyvarix.app2bizz.activities.notifications.NotificationsActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Document;
import be.cyvarix.app2bizz.model.classes.Notifications;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.sync();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The package intent carries no id, list or title here; setup() creates, starts and resumes
	 * the activity.
	 */
	private ActivityController<NotificationsActivity> open() {
		return Robolectric.buildActivity(NotificationsActivity.class,
				AppUtils.getIntentForPackage(app, "notifications", null, null, null)).setup();
	}

	@Test
	public void unseenOnesAreListedAndOneOpensItsTargetAndLeaves() throws Exception {
		Notifications news = App2biz.dbh.findById(Notifications.class, 1);
		news.seen = true;
		// Marking notification 1 seen in the local database before the screen opens leaves only
		// one unseen row to list.
		App2biz.dbh.getDao(Notifications.class).update(news);
		ActivityController<NotificationsActivity> controller = open();
		NotificationsActivity a = controller.get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());

		// Tapping the one remaining row must start DocumentListActivity with that notification's
		// documents in the _intent_liste extra. It must also drop the row and leave no unseen
		// notifications.
		list.performItemClick(null, 0, 0);
		Intent target = shadowOf(a).getNextStartedActivity();
		assertEquals(DocumentListActivity.class.getName(), target.getComponent().getClassName());
		ArrayList<?> documents = (ArrayList<?>) target.getSerializableExtra(app.getString(R.string._intent_liste));
		assertEquals("1", ((Document) documents.get(0)).id);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(AppUtils.getNotifications().isEmpty());

		// Once the tap has left nothing unseen, coming back to the screen through pause and resume
		// makes it finish.
		controller.pause().resume();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aLayoutRightAfterATapShowsTheRemainingRow() {
		ListView list = (ListView) open().get().findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		// This test marks nothing seen, so after one tap a single row remains. requestLayout
		// followed by 100 ms of looper time forces the layout pass whose children are counted.
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, list.getChildCount());
		assertEquals("Nouveau règlement de travail disponible", ((TextView) list.getChildAt(0).findViewById(R.id.notif_title)).getText().toString());
	}

	@Test
	public void markAllSeenEmptiesTheListAndEndsWith101() throws Exception {
		NotificationsActivity a = open().get();
		RoboMenu menu = new RoboMenu(a);
		// RoboMenu stands in for the options menu; item 0 is the action that marks all seen.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onOptionsItemSelected(menu.getItem(0));
		// Polls for at most about 5 s (100 rounds of 50 ms), idling the looper each round so the
		// work's result can finish the activity.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(101, shadowOf(a).getResultCode());
		assertTrue(AppUtils.getNotifications().isEmpty());
	}
}
