/*
 * Robolectric tests of the contacts directory and the contact detail screen, against a StubServer
 * restarted for every test. openList opens the list by its route and waits for the server refresh
 * to fill the expandable adapter. sections renders that adapter as text so that whole groupings
 * can be compared in one assertion. The details helpers open ContactDetailsActivity with a Contact
 * extra. texts, clickAction and endAlpha then read the shown fields, the intents that action icons
 * start and the end state of fade animations.
 */
package be.cyvarix.app2bizz.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import org.holoeverywhere.widget.ExpandableListView;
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
import be.cyvarix.app2bizz.activities.contacts.ContactDetailsActivity;
import be.cyvarix.app2bizz.activities.contacts.ContactListActivity;
import be.cyvarix.app2bizz.adapters.expandable.Section;
import be.cyvarix.app2bizz.components.custom.imageviews.LoadingImageView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private StubServer server;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the directory by its route and waits for its own refresh from the server. */
	private ContactListActivity openList() throws Exception {
		ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class, AppUtils.getIntentForPackage(app, "contacts", null, null, "Annuaire")).setup().get();
		// Polls up to 100 times at 100 ms, about ten seconds in all. Each idle runs the
		// main-looper work the refresh posted. The method returns even if the list is still empty,
		// so the caller's assertion reports the failure.
		for (int i = 0; i < 100 && adapter(a).getGroupCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	private static ExpandableListAdapter adapter(ContactListActivity a) {
		return ((ExpandableListView) a.findViewById(R.id.contact_list_liste)).getExpandableListAdapter();
	}

	/**
	 * Writes each group as its section name, a colon, then each child's lastname followed by a
	 * space; for example, group "A" with two contacts gives "A:x y ". An empty adapter gives an
	 * empty string.
	 */
	private static String sections(ContactListActivity a) {
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < adapter(a).getGroupCount(); g++) {
			b.append(((Section) adapter(a).getGroup(g)).getName()).append(':');
			for (int c = 0; c < adapter(a).getChildrenCount(g); c++)
				b.append(((Contact) adapter(a).getChild(g, c)).lastname).append(' ');
		}
		return b.toString();
	}

	private static ContactDetailsActivity details(String id) throws Exception {
		// Syncs first so that the contact with this id exists in the local database before it is
		// looked up.
		TestServer.sync();
		return details(App2biz.dbh.findById(Contact.class, id));
	}

	/**
	 * This overload takes a Contact object, so a test can change its fields without saving them
	 * and open the screen with exactly those values.
	 */
	private static ContactDetailsActivity details(Contact contact) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class);
		// The extra key is the text of the string resource R.string.contact, the same key the
		// screen reads.
		i.putExtra(RuntimeEnvironment.getApplication().getString(R.string.contact), contact);
		return Robolectric.buildActivity(ContactDetailsActivity.class, i).setup().get();
	}

	/** The alpha a view's last animation leaves. */
	private static float endAlpha(View v) {
		// Fixes the start at 0 and samples at 1000 ms, which is taken as the animation's end; an
		// animation longer than a second would be sampled mid-way.
		Transformation t = new Transformation();
		v.getAnimation().setStartTime(0);
		v.getAnimation().getTransformation(1000, t);
		return t.getAlpha();
	}

	private static void texts(View v, StringBuilder b) {
		// Only visible TextViews are collected, in depth-first order and each followed by '|', so
		// a label and its value can be matched as adjacent "label|value|".
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), b);
	}

	private static Intent clickAction(ContactDetailsActivity a, String tag) {
		// Form rows are tagged with the value they show, and the click goes to that row's action
		// icon layout.
		a.findViewById(R.id.contact_details_form).findViewWithTag(tag).findViewById(R.id.form_field_actionIcon_layout).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void refreshShowsTheServerUsersByLetter() throws Exception {
		ContactListActivity a = openList();
		assertEquals("D:Dumont L:Lambert P:Peeters R:Russo ", sections(a));
		assertEquals("Annuaire", a.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void searchNarrowsTheListAndNoMatchShowsNothing() throws Exception {
		ContactListActivity a = openList();
		RoboMenu m = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		// The menu item with id 0 toggles search: the first selection shows the field, and the
		// second (below) cancels it.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(0));
		EditText search = (EditText) a.findViewById(R.id.contact_list_searchfield);
		assertEquals(View.VISIBLE, search.getVisibility());
		// A two-word query narrows the list to one contact, and a query that matches nobody leaves
		// no groups at all.
		search.setText("lambert cath");
		assertEquals("L:Lambert ", sections(a));
		search.setText("zzz");
		assertEquals(0, adapter(a).getGroupCount());
		// cancelling the search lists everyone again
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(0));
		assertEquals("D:Dumont L:Lambert P:Peeters R:Russo ", sections(a));
	}

	@Test
	public void aTappedContactShowsTheirFields() throws Exception {
		ContactListActivity a = openList();
		((ExpandableListView) a.findViewById(R.id.contact_list_liste)).performItemClick(null, 3, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		ContactDetailsActivity d = Robolectric.buildActivity(ContactDetailsActivity.class, i).setup().get();
		StringBuilder b = new StringBuilder();
		texts(d.getWindow().getDecorView(), b);
		String shown = b.toString();
		for (String s : new String[] { "LAMBERT|", "Catherine|", "Directrice générale|", "+32 470 00 00 01|", "catherine.lambert@example.com|",
				"Vendredi 12 avril 1968|", "Avancer ensemble.|", "Direction|", "Langues|Français, néerlandais|", "Ancienneté|18 ans|" })
			assertTrue(s + " in " + shown, shown.contains(s));
	}

	@Test
	public void propertiesOfEveryGroupAreShown() throws Exception {
		StringBuilder b = new StringBuilder();
		texts(details("4").getWindow().getDecorView(), b);
		assertTrue(b.toString(), b.toString().contains("Passions|Rallye, mécanique ancienne|"));
	}

	@Test
	public void withoutAContactTheScreenOpensEmpty() throws Exception {
		// Without a contact extra the screen still opens, with an empty name instead of failing.
		ContactDetailsActivity d = Robolectric.buildActivity(ContactDetailsActivity.class, new Intent(app, ContactDetailsActivity.class)).setup().get();
		assertEquals("", ((TextView) d.findViewById(R.id.contact_details_name)).getText().toString());
	}

	@Test
	public void thumbHoldsOneImageAndAFailedLoadEndsItsSpinner() throws Exception {
		TestServer.sync();
		Contact contact = App2biz.dbh.findById(Contact.class, "1");
		// With no small image the thumb holds two children. With an image path that cannot load,
		// the spinner must fade to 0 while the image child stays at full alpha.
		contact.small_image = null;
		assertEquals(2, ((ViewGroup) details(contact).findViewById(R.id.contact_details_thumb)).getChildCount());
		contact.small_image = "/uploads/users/none.png";
		final LoadingImageView thumb = (LoadingImageView) details(contact).findViewById(R.id.contact_details_thumb);
		// The spinner's animation is set only when the load ends, so the test waits for it to
		// exist before sampling it.
		TestServer.waitFor(() -> thumb.progress.getAnimation() != null && endAlpha(thumb.progress) == 0f);
		assertEquals(1f, endAlpha(thumb.getChildAt(0)), 0f);
	}

	@Test
	public void callActionOpensTheDialer() throws Exception {
		// Calls open as an ACTION_VIEW intent with a tel: URI built from the shown number.
		Intent i = clickAction(details("1"), "+32 81 00 01 01");
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("tel:+32 81 00 01 01", i.getDataString());
	}

	@Test
	public void mailActionOpensAMailChooser() throws Exception {
		Intent i = clickAction(details("1"), "catherine.lambert@example.com");
		// The mail intent is wrapped in a chooser, so the ACTION_SENDTO intent and its mailto:
		// data are read from EXTRA_INTENT.
		Intent mail = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:catherine.lambert@example.com", mail.getDataString());
	}
}
