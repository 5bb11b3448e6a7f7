/*
 * Robolectric tests sync the local database with the stub server and check four things. The first
 * sync fills the tables, and a later sync follows edits and deletions made on the server. Server
 * times are read as UTC whatever the device zone. Session and page stats reach the server under
 * one token. setUp only starts the server, so each test syncs itself when it needs data.
 */
package be.cyvarix.app2bizz.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Page;
import be.cyvarix.app2bizz.model.classes.PopOver;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.model.classes.Style;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;
import be.cyvarix.app2bizz.tools.TrackingHelper;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private StubServer server;
	/**
	 * Saved before any test runs, because TimeZone.setDefault changes the whole JVM and would
	 * otherwise carry into later tests; tearDown restores it.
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

	@Test
	public void syncFillsTheTablesThenFollowsChangesAndDeletions() throws Exception {
		TestServer.sync();
		assertFalse(App2biz.dbh.getAll(Post.class).isEmpty());
		assertFalse(App2biz.dbh.getAll(Icon.class).isEmpty());
		assertFalse(App2biz.dbh.getAll(Contact.class).isEmpty());
		assertNotNull(App2biz.dbh.findById(Page.class, "3"));
		assertEquals(1, App2biz.dbh.getAll(Style.class).size());
		assertNotNull(App2biz.app);

		// The server edits post 2 and deletes post 3. The second sync must then change post 2's
		// title locally and remove post 3 from the local table.
		server.update("posts", "2", Collections.singletonMap("title", "Nouveau titre"));
		server.delete("posts", "3");
		TestServer.sync();
		assertEquals("Nouveau titre", App2biz.dbh.findById(Post.class, "2").title);
		assertNull(App2biz.dbh.findById(Post.class, "3"));
		// The repeat sync's request must carry the last_posts_updated_at parameter.
		assertTrue(server.lastQuery("/api/v3/all.json").contains("last_posts_updated_at="));
	}

	@Test
	public void serverTimesAreReadAsUtcOnADeviceInAnotherZone() throws Exception {
		// Brussels is ahead of UTC, so reading the time in the local zone would shift startAt by
		// one or two hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
		TestServer.sync();
		// the popover's start_at 2013-09-01T00:00:00Z
		assertEquals(1377993600000L, App2biz.dbh.findById(PopOver.class, "1").startAt.getTime());
	}

	@Test
	public void sessionThenPageStatsReachTheServer() throws Exception {
		// The stats are sent off the test thread. The test polls every 100 ms, at most 50 times (5
		// s), until the session call has stored its token.
		TrackingHelper.sendSessionStats();
		for (int i = 0; i < 50 && SharedPreferencesManager.get("stats_token", String.class) == null; i++)
			Thread.sleep(100);
		String token = SharedPreferencesManager.get("stats_token", String.class);
		assertTrue(server.knowsToken(token));
		// The page stats use the token stored above. The server's count for that token is polled
		// the same way and must end at exactly one.
		TrackingHelper.sendPagesStats();
		for (int i = 0; i < 50 && server.pageCount(token) == 0; i++)
			Thread.sleep(100);
		assertEquals(1, server.pageCount(token));
	}
}
