/*
 * Robolectric tests cover the university screens after a sync with the stub server. The subject
 * list shows subjects in expandable sections and keeps a section's collapsed or expanded state
 * when the activity is destroyed and rebuilt. The details screen of an unknown subject hides its
 * formats. Each content row of a known subject opens its own screen, and the audio, movie and card
 * screens are then built from those intents. openList records every controller it builds, so a
 * test can run the old activity down to destroy before building the next one with the same intent.
 */
package be.cyvarix.app2bizz.university;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.widget.ExpandableListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.audio.PlayerActivity;
import be.cyvarix.app2bizz.activities.cards.CardListActivity;
import be.cyvarix.app2bizz.activities.documents.DocumentListActivity;
import be.cyvarix.app2bizz.activities.movies.MoviesListActivity;
import be.cyvarix.app2bizz.activities.pages.PageSingleActivity;
import be.cyvarix.app2bizz.activities.questions.QuestionActivity;
import be.cyvarix.app2bizz.activities.university.UniversityDetailsActivity;
import be.cyvarix.app2bizz.activities.university.UniversityListActivity;
import be.cyvarix.app2bizz.components.custom.container.CardContent;
import be.cyvarix.app2bizz.model.classes.Card;
import be.cyvarix.app2bizz.dieterennews.R;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UniversityTest {

	private StubServer server;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.sync();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a fresh list activity and appends its controller to opened, so the caller can destroy
	 * it later by index. It returns that activity's expandable list.
	 */
	private ExpandableListView openList(Intent intent, List<ActivityController<UniversityListActivity>> opened) {
		ActivityController<UniversityListActivity> c = Robolectric.buildActivity(UniversityListActivity.class, intent).setup();
		opened.add(c);
		return (ExpandableListView) c.get().findViewById(R.id.activity_list_expandableListeView);
	}

	@Test
	public void subjectsShowInSectionsAndACollapsedSectionStaysCollapsed() {
		Intent intent = AppUtils.getIntentForPackage(app, "university", null, Arrays.asList(6), "Académie");
		List<ActivityController<UniversityListActivity>> opened = new ArrayList<ActivityController<UniversityListActivity>>();
		ExpandableListView list = openList(intent, opened);
		// The adapter's group view is built directly to read the header text. In the synced data,
		// section 0 counts two subjects.
		TextView header = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.university_details_name);
		assertEquals("Formations (2)", header.getText().toString());
		assertTrue(list.isGroupExpanded(0));

		// Group 0 is collapsed and its activity destroyed before a new one is built from the same
		// intent. The state must outlive that instance.
		list.collapseGroup(0);
		opened.get(0).pause().stop().destroy();
		list = openList(intent, opened);
		assertFalse(list.isGroupExpanded(0));

		// Expanding and rebuilding again shows that the kept state follows each change, not only
		// the first collapse.
		list.expandGroup(0);
		opened.get(1).pause().stop().destroy();
		assertTrue(openList(intent, opened).isGroupExpanded(0));
	}

	@Test
	public void aSubjectNotInTheDatabaseOpensWithNoFormats() {
		Intent unknown = new Intent(app, UniversityDetailsActivity.class).putExtra(app.getString(R.string._intent_subject_id), "99");
		UniversityDetailsActivity details = Robolectric.buildActivity(UniversityDetailsActivity.class, unknown).setup().get();
		// Subject "99" is absent from the synced data, yet the screen still opens. Its formats
		// block is INVISIBLE, which hides it but keeps its layout space.
		assertEquals(View.INVISIBLE, details.findViewById(R.id.university_details_formats).getVisibility());
	}

	@Test
	public void aSubjectOpensEachOfItsKindsOfContent() {
		UniversityDetailsActivity details = Robolectric.buildActivity(UniversityDetailsActivity.class,
				AppUtils.getIntentForPackage(app, "university", "1", null, null)).setup().get();
		// rows and screens pair up by index: clicking rows[i] must start screens[i]. Each started
		// intent is kept so the checks below can build or inspect that screen.
		int[] rows = { R.id.university_audio, R.id.university_movie, R.id.university_cards, R.id.university_quizzs, R.id.university_pages, R.id.university_documents };
		Class<?>[] screens = { PlayerActivity.class, MoviesListActivity.class, CardListActivity.class, QuestionActivity.class, PageSingleActivity.class, DocumentListActivity.class };
		Intent[] started = new Intent[rows.length];
		for (int i = 0; i < rows.length; i++) {
			details.findViewById(rows[i]).performClick();
			// Each read removes one intent from the queue, so every click is matched with exactly
			// one read.
			started[i] = shadowOf(details).getNextStartedActivity();
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}

		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The shadow treats every data source as 1000 ms long with no preparation delay. Each
		// MediaPlayer created is collected so its shadow's source and state can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ListView audios = (ListView) Robolectric.buildActivity(PlayerActivity.class, started[0]).setup().get().findViewById(R.id.media_list);
		// The click on position 1 must load 2.wav from the server's uploads. Idling the main
		// looper runs the posted work before the player is checked as STARTED.
		audios.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(AppConstants.SERVER_URL + "/uploads/audios/2.wav"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		MoviesListActivity movies = Robolectric.buildActivity(MoviesListActivity.class, started[1]).setup().get();
		ListView movieList = (ListView) movies.findViewById(R.id.media_list);
		assertEquals(2, movieList.getCount());
		movieList.performItemClick(null, 0, 0);
		// A movie row starts an activity whose data is the video's watch address rather than
		// playing in the app.
		assertEquals("https://www.youtube.com/watch?v=qWeR7yU8iOp", shadowOf(movies).getNextStartedActivity().getDataString());

		ListView cards = (ListView) Robolectric.buildActivity(CardListActivity.class, started[2]).setup().get().findViewById(R.id.media_list);
		assertEquals(2, cards.getCount());
		// The quiz and page screens are checked only through their extras: group "1" and page "3"
		// from the synced data.
		assertEquals("1", started[3].getStringExtra(app.getString(R.string._intent_group_id)));
		assertEquals("3", started[4].getStringExtra(app.getString(R.string._intent_page_id)));
	}

	@Test
	public void cardInitWithoutItsViewsSkipsThem() {
		// A bare View holds none of the card's child views. init must still run, apply the
		// background colour path and leave web null.
		Card card = new Card();
		card.background_color = "#ffffff";
		CardContent content = new CardContent(new View(app));
		content.setCard(card);
		content.init();
		assertEquals(null, content.web);
	}
}
