/*
 * Robolectric tests of the news screens, run against the stub server: the post list, single posts
 * in a pager, video posts, likes and comments. setUp only starts the server. Each test first
 * changes server data if it needs to and then calls TestServer.sync, so the local database holds
 * the changed data before any screen opens. The helpers open the list through the dashboard's news
 * icon, build a row for a given post id, open one post through a package intent, and post a
 * comment through CommentsAddActivity's first menu item.
 */
package be.cyvarix.app2bizz.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.Callable;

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

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.comments.CommentsAddActivity;
import be.cyvarix.app2bizz.activities.comments.CommentsListActivity;
import be.cyvarix.app2bizz.activities.posts.PostListActivity;
import be.cyvarix.app2bizz.activities.posts.PostSingleActivity;
import be.cyvarix.app2bizz.components.DashBoardListView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Like;
import be.cyvarix.app2bizz.model.classes.Post;
import org.holoeverywhere.widget.ViewPager;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// No sync here: a test that calls server.update must do so before its own sync for the
		// change to reach the local database.
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}


	/** The news screen the dashboard's news tile opens (icon 1, functionality "news", categories 1 and 2). */
	private PostListActivity openNewsFromDashboard() {
		Intent intent = AppUtils.getIntentForIcon(RuntimeEnvironment.getApplication(), App2biz.dbh.findById(Icon.class, "1"));
		return Robolectric.buildActivity(PostListActivity.class, intent).setup().get();
	}

	/**
	 * Finds the post by id among the adapter's items and builds its row with getView, so no layout
	 * pass is needed. It throws AssertionError when the list lacks that post.
	 */
	private View row(PostListActivity activity, String postId) {
		ListView list = (ListView) activity.findViewById(R.id.post_liste);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Post) list.getAdapter().getItem(i)).id.equals(postId))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row for post " + postId);
	}


	/**
	 * Taps the comment link and builds CommentsAddActivity from the intent it started. It then
	 * fills the text and selects options item 0, which sends the comment, and returns the activity
	 * so the caller can check whether it finished.
	 */
	private CommentsAddActivity openAddComment(PostSingleActivity post, String text) {
		post.findViewById(R.id.post_comment_link).performClick();
		CommentsAddActivity add = Robolectric.buildActivity(CommentsAddActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.comments_add_content)).setText(text);
		RoboMenu menu = new RoboMenu(add);
		add.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		add.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		return add;
	}

	private PostSingleActivity openPost(String id) {
		return Robolectric.buildActivity(PostSingleActivity.class,
				AppUtils.getIntentForPackage(RuntimeEnvironment.getApplication(), "news", id, null, null)).setup().get();
	}

	@Test
	public void postDateTellsHowLongAgoItWasWritten() throws Exception {
		// Sets post 1's created_at to three hours in the past, which the post screen must show as
		// "il y a 3 heures".
		server.update("posts", "1", Collections.singletonMap("created_at", TestServer.inHours(-3)));
		TestServer.sync();
		assertEquals("il y a 3 heures", ((TextView) openPost("1").findViewById(R.id.post_date)).getText().toString());
	}

	@Test
	public void newsListShowsTheDataFilePosts() throws Exception {
		TestServer.sync();
		PostListActivity activity = openNewsFromDashboard();
		ListView list = (ListView) activity.findViewById(R.id.post_liste);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Journées portes ouvertes d'octobre", ((TextView) row(activity, "2").findViewById(R.id.post_title)).getText().toString());
	}

	@Test
	public void postOpensInPagerAndPagesToTheNext() throws Exception {
		// Sets the style flag simple_posts_listing to true before syncing; this test and the video
		// test tap postScrollRoot in that listing mode.
		server.update("style", null, Collections.singletonMap("simple_posts_listing", true));
		TestServer.sync();
		PostListActivity list = openNewsFromDashboard();
		ListView listView = (ListView) list.findViewById(R.id.post_liste);
		listView.getAdapter().getView(0, null, listView).findViewById(R.id.postScrollRoot).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		PostSingleActivity post = Robolectric.buildActivity(PostSingleActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) post.findViewById(R.id.post_viewpager);
		// The pager holds all three posts and opens on the tapped one at index 0.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Jumps to page 1 with no smooth scroll, then idles so the pager lays out and scrolls to
		// it.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pager.getScrollX() > 0);
		String next = ((Post) listView.getAdapter().getItem(1)).title;
		TextView title = null;
		// The page on screen is the child whose left edge equals the pager's scrollX. Its title
		// must equal that of the post at list position 1. If no child matches, title stays null
		// and the assertion throws.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				title = (TextView) pager.getChildAt(i).findViewById(R.id.post_title);
		assertEquals(next, title.getText().toString());
	}

	@Test
	public void videoPostOpensItsVideoByIntent() throws Exception {
		server.update("style", null, Collections.singletonMap("simple_posts_listing", true));
		TestServer.sync();
		PostListActivity list = openNewsFromDashboard();
		// Tapping post 3 in the list starts an ACTION_VIEW intent with the video's watch URL.
		row(list, "3").findViewById(R.id.postScrollRoot).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=aBcD3fGh1jK"), intent.getData());

		// the post itself offers the video of its content
		PostSingleActivity post = openPost("3");
		View video = post.findViewById(R.id.post_video);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		// The post screen's video button opens the embed form of the same video.
		assertEquals(Uri.parse("https://www.youtube.com/embed/aBcD3fGh1jK"), shadowOf(post).getNextStartedActivity().getData());
	}

	@Test
	public void likeReachesTheServerOnce() throws Exception {
		TestServer.sync();
		PostSingleActivity post = openPost("2");
		final TextView count = (TextView) post.findViewById(R.id.post_like_count_texte);
		assertEquals("0", count.getText().toString());
		post.findViewById(R.id.post_like_link).performClick();
		// The like counter moves from 0 to 1 only once the server call has come back.
		TestServer.waitFor(() -> "1".equals(count.getText().toString()));

		// A second tap, on the icon, only shows the already_liked toast and leaves the count at 1.
		post.findViewById(R.id.post_like_count_icon).performClick();
		assertEquals(post.getString(R.string.already_liked), ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());

		// the server keeps the like: it comes back with the next sync
		App2biz.dbh.deleteItem(App2biz.dbh.findAllBy(Like.class, "post_id", 2).get(0));
		TestServer.sync();
		assertEquals(1, App2biz.dbh.findAllBy(Like.class, "post_id", 2).size());
	}

	@Test
	public void failedLikeLikesNothing() throws Exception {
		TestServer.sync();
		PostSingleActivity post = openPost("2");
		// Stopping the server first makes the like request fail; the test then waits for its
		// progress dialog to close.
		server.stop();
		post.findViewById(R.id.post_like_link).performClick();
		TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0", ((TextView) post.findViewById(R.id.post_like_count_texte)).getText().toString());
		// After the failure the count stays 0 and the like link stays enabled, so the user can try
		// again.
		assertTrue(post.findViewById(R.id.post_like_link).isEnabled());
	}

	@Test
	public void videoPostWithoutATitleColourStillOffersItsVideo() throws Exception {
		// Clears the title text colour in the style; the video button must still show with no such
		// colour.
		server.update("style", null, Collections.singletonMap("navigation_bar_title_text_color", null));
		TestServer.sync();
		assertEquals(View.VISIBLE, openPost("3").findViewById(R.id.post_video).getVisibility());
	}

	@Test
	public void commentIsAddedThenListed() throws Exception {
		TestServer.sync();
		PostSingleActivity post = openPost("1");
		CommentsAddActivity add = openAddComment(post, "Très bel espace !");
		// The add screen finishes once the comment has been sent.
		TestServer.waitFor(add::isFinishing);

		post.findViewById(R.id.post_comment_count_icon).performClick();
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.comments_liste);
		// Three comments, with the new one first in the list.
		assertEquals(3, listView.getAdapter().getCount());
		View first = listView.getAdapter().getView(0, null, listView);
		assertEquals("Très bel espace !", ((TextView) first.findViewById(R.id.comment_cell_content)).getText().toString());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		TestServer.sync();
		// Text of only spaces is refused: a missing_field_comments toast is shown and the add
		// screen stays open.
		CommentsAddActivity add = openAddComment(openPost("1"), "   ");
		assertEquals(add.getString(R.string.missing_field_comments), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void postWithoutIdSaysSoAndCloses() throws Exception {
		TestServer.sync();
		// An Intent with no extras carries no post id, so the screen shows _no_news_found and
		// finishes during setup().
		Activity post = Robolectric.buildActivity(PostSingleActivity.class, new Intent()).setup().get();
		assertTrue(ShadowToast.showedToast(post.getString(R.string._no_news_found)));
		assertTrue(post.isFinishing());
	}
}
