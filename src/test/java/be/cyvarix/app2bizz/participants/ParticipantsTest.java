/*
 * Robolectric tests of the participants screen. It shows one tab per group, with a pager of
 * fragments, each holding an expandable list of contacts. setUp syncs the stub server, opens the
 * activity once and idles the looper for 100 ms, so the pager's fragments and their views exist
 * before any test reads them. page reaches a group's list through the pager adapter, and names
 * flattens that list into a string of last names. The tests check the tab labels, the search box
 * narrowing a group, and a tap opening ContactDetailsActivity with the participant flag set.
 */
package be.cyvarix.app2bizz.participants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.holoeverywhere.widget.ExpandableListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.contacts.ContactDetailsActivity;
import be.cyvarix.app2bizz.activities.participants.ParticipantsActivity;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {

	private StubServer server;
	private ParticipantsActivity a;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.sync();
		a = Robolectric.buildActivity(ParticipantsActivity.class, AppUtils.getIntentForPackage(RuntimeEnvironment.getApplication(), "participants", null, null, null)).setup().get();
		// Gives posted work 100 ms of main-looper time, so the pager has created its fragments
		// before page() asks for them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reaches the fragment at this index through the pager's adapter and finds its expandable list
	 * in the fragment's view; a fragment that has not been created yet makes this throw.
	 */
	private ExpandableListView page(int position) {
		FixedFragmentStatePagerAdapter pages = (FixedFragmentStatePagerAdapter) ((JazzyViewPager) a.findViewById(R.id.swipeyPager)).getAdapter();
		return (ExpandableListView) pages.getFragmentAtIndex(position).getView().findViewById(R.id.expandableListViewEvents);
	}

	/**
	 * Walks every child of every group in order and appends each contact's lastname plus one
	 * space. Two contacts come out as "A B ", with a trailing space, which the expected strings
	 * include.
	 */
	private String names(int position) {
		ExpandableListAdapter l = page(position).getExpandableListAdapter();
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < l.getGroupCount(); g++)
			for (int c = 0; c < l.getChildrenCount(g); c++)
				b.append(((Contact) l.getChild(g, c)).lastname).append(' ');
		return b.toString();
	}

	@Test
	public void groupsShowAsTabsWithTheirParticipants() {
		ViewGroup root = ((UnderlinedTabbar) a.findViewById(R.id.tabs)).root;
		StringBuilder tabs = new StringBuilder();
		// Tab buttons sit at the odd child indices 1, 3, 5 of the tabbar root, so the loop starts
		// at 1 and steps by 2. Each label is followed by '|'.
		for (int i = 1; i < root.getChildCount(); i += 2)
			tabs.append(((TextView) root.getChildAt(i).findViewById(R.id.tab_button)).getText()).append('|');
		assertEquals("Direction|Vente|Après-vente|", tabs.toString());
		assertEquals("Dumont Lambert ", names(0));
		assertEquals("Peeters ", names(1));
	}

	@Test
	public void searchNarrowsTheCurrentGroup() {
		RoboMenu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		((EditText) m.findItem(R.id.actionSearch).getActionView()).setText("lamb");
		assertEquals("Lambert ", names(0));
	}

	@Test
	public void aParticipantOpensTheirDetails() {
		// Flat position 1 in an expanded ExpandableListView is the first child of the first group;
		// position 0 would be the group header.
		page(0).performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The "participant" extra is set to true on the details intent.
		assertTrue(i.getBooleanExtra("participant", false));
		ContactDetailsActivity d = Robolectric.buildActivity(ContactDetailsActivity.class, i).setup().get();
		// The details screen shows the name in upper case.
		assertEquals("DUMONT", ((TextView) d.findViewById(R.id.contact_details_name)).getText().toString());
	}
}
