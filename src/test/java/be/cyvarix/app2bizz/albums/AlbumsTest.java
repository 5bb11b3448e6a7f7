/*
 * Robolectric tests of the photo albums feature against a StubServer restarted for every test.
 * Tests change server records and call TestServer.sync to load them. They then open AlbumActivity
 * from the dashboard icon, or PhotoActivity by route, and inspect the ViewPager pages that are
 * actually on screen. shownPage settles a pager's scroll before a page is read, and photosOf finds
 * an album's photo list among the pages built so far. Likes and comments go to the server
 * asynchronously, so those tests wait on a visible result before asserting.
 */
package be.cyvarix.app2bizz.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.albums.AlbumActivity;
import be.cyvarix.app2bizz.activities.albums.PhotoActivity;
import be.cyvarix.app2bizz.activities.comments.CommentsAddActivity;
import be.cyvarix.app2bizz.activities.comments.CommentsListActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}


	/** The albums screen the dashboard's "Photos" tile opens (icon 3, functionality "albums"). */
	private static AlbumActivity openAlbumsFromDashboard() {
		// The icon is read from the local database, so every caller syncs before opening the
		// screen.
		Intent intent = AppUtils.getIntentForIcon(RuntimeEnvironment.getApplication(), App2biz.dbh.findById(Icon.class, "3"));
		return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
	}

	/** The page of pager that is on screen, once a page change has scrolled to its end (computeScroll runs on drawing). */
	private static View shownPage(ViewPager pager) {
		// Advancing the main looper by a second lets the smooth scroll of a page change run out,
		// and computeScroll then applies the scroller's final offset.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		// With zero width every page would sit at left 0, and the first child would match whatever
		// the scroll is.
		assertTrue(pager.getWidth() > 0);
		// The page shown is the child whose left edge equals the scroll offset. For example, with
		// a width of 480 and a scrollX of 480, the page at left 480 (the second) is returned.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	/** The photo list of the album titled title, among the album pages built so far. */
	private static ListView photosOf(AlbumActivity activity, String title) {
		ViewGroup categories = (ViewGroup) activity.findViewById(R.id.album_pager);
		// Pagers create only the pages near the current one, so an album on a page not yet built
		// is not found and the AssertionError is thrown.
		for (int i = 0; i < categories.getChildCount(); i++) {
			ViewGroup albums = (ViewGroup) categories.getChildAt(i).findViewById(R.id.album_liste_pager);
			for (int j = 0; j < albums.getChildCount(); j++)
				if (title.equals(((TextView) albums.getChildAt(j).findViewById(R.id.album_title)).getText().toString()))
					return (ListView) albums.getChildAt(j).findViewById(R.id.album_liste_content_liste);
		}
		throw new AssertionError("no album " + title);
	}

	private static PhotoActivity openAlbumPhotos(String albumId) {
		return Robolectric.buildActivity(PhotoActivity.class,
				AppUtils.getIntentForPackage(RuntimeEnvironment.getApplication(), "albums", albumId, null, null)).setup().get();
	}


	@Test
	public void albumsShowUnderTheirCategoryTabs() throws Exception {
		// Moving album 2 into category 4 and listing categories 3 and 4 on functionality 3 gives
		// one tab per category after "Tous".
		server.update("albums", "2", Collections.singletonMap("category", Collections.singletonMap("id", 4)));
		server.update("functionalities", "3", Collections.singletonMap("categories", Arrays.asList(Collections.singletonMap("id", 3), Collections.singletonMap("id", 4))));
		TestServer.sync();
		AlbumActivity activity = openAlbumsFromDashboard();
		ViewGroup tabs = ((be.cyvarix.app2bizz.components.custom.tabbar.Tabbar) activity.findViewById(R.id.tabs)).root;
		List<String> names = new ArrayList<String>();
		View showroom = null;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView name = (TextView) tabs.getChildAt(i).findViewById(R.id.tab_button);
			// Tabbar children without a tab_button view are skipped, so only real tabs are named.
			if (name == null) continue;
			names.add(name.getText().toString());
			if (name.getText().toString().equals("Showroom")) showroom = tabs.getChildAt(i);
		}
		assertEquals(Arrays.asList("Tous", "Ressources humaines", "Showroom"), names);

		showroom.performClick();
		View page = shownPage((ViewPager) activity.findViewById(R.id.album_pager));
		ViewPager albums = (ViewPager) page.findViewById(R.id.album_liste_pager);
		// The Showroom category holds a single album, so its inner pager has one page.
		assertEquals(1, albums.getAdapter().getCount());
		assertEquals("Salon de l'Auto 2013", ((TextView) shownPage(albums).findViewById(R.id.album_title)).getText().toString());
	}

	@Test
	public void categoriesOfTheSameNameShareOneTabWithAllTheirAlbums() throws Exception {
		server.update("albums", "2", Collections.singletonMap("category", Collections.singletonMap("id", 4)));
		// Giving category 4 the name "Showroom" makes two categories share a name; the page shown
		// must then hold both their albums.
		server.update("categories", "4", Collections.singletonMap("name", "Showroom"));
		server.update("functionalities", "3", Collections.singletonMap("categories", Arrays.asList(Collections.singletonMap("id", 3), Collections.singletonMap("id", 4))));
		TestServer.sync();
		View page = shownPage((ViewPager) openAlbumsFromDashboard().findViewById(R.id.album_pager));
		assertEquals(2, ((ViewPager) page.findViewById(R.id.album_liste_pager)).getAdapter().getCount());
	}

	@Test
	public void photoOpensAndPages() throws Exception {
		TestServer.sync();
		AlbumActivity albums = openAlbumsFromDashboard();
		ListView photos = photosOf(albums, "Salon de l'Auto 2013");
		// Clicks position 1, the second photo, so the pager must open on item 1 and not on the
		// first photo.
		photos.performItemClick(null, 1, 1);
		ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, shadowOf(albums).getNextStartedActivity()).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.album_details_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// photo 2 has the data file's one like, photo 1 none
		assertEquals("1", ((TextView) shownPage(pager).findViewById(R.id.post_like_count_texte)).getText().toString());
		pager.setCurrentItem(0, false);
		assertEquals("0", ((TextView) shownPage(pager).findViewById(R.id.post_like_count_texte)).getText().toString());
		// back from another screen (its comments), the photo left shows again
		controller.pause().resume();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void videoItemOpensItsVideoByIntent() throws Exception {
		TestServer.sync();
		AlbumActivity albums = openAlbumsFromDashboard();
		// The second item of this album is a video, so the click starts an ACTION_VIEW intent
		// instead of PhotoActivity.
		photosOf(albums, "Inauguration de Namur").performItemClick(null, 1, 1);
		Intent intent = shadowOf(albums).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://www.youtube.com/watch?v=hJkL9mN0pQr"), intent.getData());
	}

	@Test
	public void photoLikeCountsOnce() throws Exception {
		TestServer.sync();
		PhotoActivity activity = openAlbumPhotos("1");
		View page = shownPage((ViewPager) activity.findViewById(R.id.album_details_pager));
		final TextView count = (TextView) page.findViewById(R.id.post_like_count_texte);
		assertEquals("0", count.getText().toString());
		page.findViewById(R.id.post_like_link).performClick();
		// The like is sent to the server asynchronously, so the count is awaited rather than read
		// right away.
		TestServer.waitFor(() -> "1".equals(count.getText().toString()));

		// A second tap on the count icon only shows the already_liked toast and leaves the count
		// at 1.
		page.findViewById(R.id.post_like_count_icon).performClick();
		assertEquals(activity.getString(R.string.already_liked), ShadowToast.getTextOfLatestToast());
		assertEquals("1", count.getText().toString());
	}

	@Test
	public void aFailedPhotoLikeLeavesTheLinkToTryAgain() throws Exception {
		TestServer.sync();
		View page = shownPage((ViewPager) openAlbumPhotos("1").findViewById(R.id.album_details_pager));
		TextView link = (TextView) page.findViewById(R.id.post_like_link);
		// Stopping the server before the click makes the like request fail. The link must then
		// stay enabled so the user can try again.
		server.stop();
		link.performClick();
		TestServer.waitFor(() -> "Une erreur est survenue".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(link.isEnabled());
	}

	@Test
	public void photoCommentIsAddedThenListed() throws Exception {
		TestServer.sync();
		PhotoActivity activity = openAlbumPhotos("1");
		View page = shownPage((ViewPager) activity.findViewById(R.id.album_details_pager));
		page.findViewById(R.id.post_comment_link).performClick();
		final CommentsAddActivity add = Robolectric.buildActivity(CommentsAddActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.comments_add_content)).setText("Superbe stand");
		// RoboMenu collects the items that onCreatePanelMenu adds, and its first item is selected
		// as the send action.
		RoboMenu menu = new RoboMenu(add);
		add.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		add.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		TestServer.waitFor(add::isFinishing);

		page.findViewById(R.id.post_comment_count_icon).performClick();
		CommentsListActivity list = Robolectric.buildActivity(CommentsListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView comments = (ListView) list.findViewById(R.id.comments_liste);
		// Two comments: the one just added, plus one already in the server data. The new one is at
		// position 0.
		assertEquals(2, comments.getAdapter().getCount());
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("Superbe stand", ((TextView) first.findViewById(R.id.comment_cell_content)).getText().toString());
	}
}
