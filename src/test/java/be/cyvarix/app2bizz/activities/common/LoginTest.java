/*
 * Robolectric tests of sign-in and app switching, run against a StubServer that setUp starts fresh
 * for each test and tearDown stops. Each test drives real activities by filling fields and
 * clicking. It then hands TestServer.waitFor a condition that marks the end of the asynchronous
 * work, and only after that checks the preferences, the AppConstants statics, the local database
 * and the next started activity. Choosing another app changes AppConstants' app identifier, so
 * tearDown puts back the build's identifier before the next test runs.
 */
package be.cyvarix.app2bizz.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.common.start.SplashActivity;
import be.cyvarix.app2bizz.activities.posts.PostSingleActivity;
import be.cyvarix.app2bizz.dieterennews.BuildConfig;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Like;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * A new instance is made for every test; tests change its data with update and read the push
	 * registrations it recorded.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// Needed because choosingAnAppWipesTheDataThenSyncsThatAppsOwnContent leaves
		// APP_IDENTIFIER set to another app; without this reset, later tests would sync and read
		// that app's content.
		AppConstants.setAppIdentifier(BuildConfig.APP_IDENTIFIER);
	}


	/**
	 * Takes the activity through its whole setup lifecycle, types both fields and clicks. It
	 * returns before the login request ends, so every caller must wait on its own condition.
	 */
	private LoginActivity login(String username, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_username)).setText(username);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	private static String storedToken() {
		// The token key is the current APP_IDENTIFIER, so each app keeps its own token; null means
		// nothing was stored for this app.
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFERENCE_NAME, Context.MODE_PRIVATE)
				.getString(AppConstants.APP_IDENTIFIER, null);
	}

	@Test
	public void rightLoginStoresTheTokenRegistersUserAndDeviceThenGoesOn() throws Exception {
		final LoginActivity activity = login("nadia.peeters@example.com", "clio2013");
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the activity can finish before the push registration
				// reaches the server, and get(0) below would then fail on an empty list.
				return activity.isFinishing() && !server.pushRegistrations().isEmpty();
			}
		});
		assertNotNull(storedToken());
		assertEquals("3", AppConstants.CURRENT_USER);
		assertEquals("3", server.pushRegistrations().get(0).get("user_id"));
		assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the password itself is kept nowhere
		assertFalse(SharedPreferencesManager.getAll().containsValue("clio2013"));
	}

	@Test
	public void wrongPasswordShowsTheFailureAndLetsTheUserTryAgain() throws Exception {
		final LoginActivity activity = login("nadia.peeters@example.com", "faux");
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The login button becoming visible again is the sign that the failed attempt is
				// over and the form can be used again.
				return activity.findViewById(R.id.login_button).getVisibility() == View.VISIBLE;
			}
		});
		assertNull(storedToken());
		// No next activity means the user stays on the login screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Opens the app list through the dashboard's "Applications" tile, chooses the app at position, and waits for its data to be wiped. */
	private static AppListActivity choose(int position) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DashboardTest.findText(main.findViewById(R.id.dashboard_grid), "Applications").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Builds the exact class named in the tile's intent, so any subclass the tile starts is
		// the one tested; asSubclass throws if that class is not an AppListActivity.
		final AppListActivity activity = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(AppListActivity.class), open).setup().get();
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two entries is the size of the StubServer's app list; populateItems then lays
				// out the rows so that performItemClick finds a child at position.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		return activity;
	}

	@Test
	public void choosingAnAppWipesTheDataThenSyncsThatAppsOwnContent() throws Exception {
		TestServer.sync();
		// More than two posts before the choice, so the count of 0 after it shows that the wipe
		// emptied the table.
		assertTrue(App2biz.dbh.getAll(Post.class).size() > 2);
		AppListActivity activity = choose(1);
		assertEquals(0, App2biz.dbh.getAll(Post.class).size());
		// Position 1 in the list is the app whose identifier is "occasions".
		assertEquals("occasions", AppConstants.APP_IDENTIFIER);
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

		TestServer.sync();
		assertEquals("Véhiculis Occasions", App2biz.app.name);
		ViewGroup grid = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.dashboard_grid);
		assertEquals(3, grid.getChildCount());
		assertEquals("Arrivage de citadines récentes", App2biz.dbh.findById(Post.class, "1").title);
		// a like there is kept for that app: it comes back with its next sync
		PostSingleActivity post = Robolectric.buildActivity(PostSingleActivity.class,
				AppUtils.getIntentForPackage(RuntimeEnvironment.getApplication(), "news", "1", null, null)).setup().get();
		post.findViewById(R.id.post_like_link).performClick();
		TestServer.waitFor(() -> App2biz.dbh.getAll(Like.class).size() == 1);
		// The like is deleted only locally. Its return after the next sync shows that the server
		// stored it under the chosen app.
		App2biz.dbh.deleteItem(App2biz.dbh.getAll(Like.class).get(0));
		TestServer.sync();
		assertEquals(1, App2biz.dbh.getAll(Like.class).size());

		// Going back to position 0 wipes the data again. Post "1" then carries the first app's
		// title, so post ids are per app and nothing leaks across.
		choose(0);
		TestServer.sync();
		assertEquals("Véhiculis Actualités", App2biz.app.name);
		assertEquals("Nouveau showroom à Namur", App2biz.dbh.findById(Post.class, "1").title);
	}

	@Test
	public void anAppThatNeedsALoginStartsAtTheLoginScreen() throws Exception {
		// Sets need_login on the single "app" record, which is why the id is null.
		server.update("app", null, Collections.singletonMap("need_login", true));
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestServer.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
