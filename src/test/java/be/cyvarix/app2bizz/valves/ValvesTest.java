/*
 * Robolectric tests, run with native graphics so bitmaps are really drawn, compressed and decoded,
 * cover the valves feature. They check the list, the dashboard tile, a refused empty field and
 * sending with or without a picture. The picture path runs from the add screen's chooser dialog to
 * the gallery pick (answered by answerPick), then CropActivity, then ValveImageEditActivity, then
 * back to the add screen to send. Those screens are started from background work, so each one is
 * awaited with waitForStarted, and shown images with waitForImage. Every test starts the server
 * and syncs first.
 */
package be.cyvarix.app2bizz.valves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.valves.CropActivity;
import be.cyvarix.app2bizz.activities.valves.ValveImageEditActivity;
import be.cyvarix.app2bizz.activities.valves.ValveListActivity;
import be.cyvarix.app2bizz.activities.valves.ValvesAddActivity;
import be.cyvarix.app2bizz.components.DashBoardListView;
import be.cyvarix.app2bizz.components.custom.tabbar.Tabbar;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Post;
import org.holoeverywhere.app.AlertDialog;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValvesTest {

	/**
	 * The colour expected in the middle of the decorated picture. It is compared exactly on the
	 * local file and, through near, on the copy the server returns.
	 */
	private static final int CYPRIGRAM = 0xFF40848C;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.sync();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ValveListActivity openValves() {
		return Robolectric.buildActivity(ValveListActivity.class,
				AppUtils.getIntentForPackage(RuntimeEnvironment.getApplication(), "valves", null, null, "Valves")).setup().get();
	}

	/**
	 * Options menus are driven by hand. onCreatePanelMenu fills a RoboMenu as the activity would,
	 * then the item with that id is selected as if tapped.
	 */
	private static void menu(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}

	/** The add screen the list's "Ajouter" opens, its two fields filled in. */
	private static ValvesAddActivity openAdd(String name, String content) {
		ValveListActivity list = openValves();
		// Item 0 of the list's menu starts the add screen, which is built from that started
		// intent.
		menu(list, 0);
		ValvesAddActivity add = Robolectric.buildActivity(ValvesAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.valve_add_name)).setText(name);
		((EditText) add.findViewById(R.id.valve_add_content)).setText(content);
		return add;
	}

	/** The next activity activity starts for a result. */
	private static ShadowActivity.IntentForResult waitForStarted(Activity activity) throws Exception {
		// A plain start shows up with a negative requestCode, or nothing has been queued yet. The
		// loop idles the main looper every 100 ms, up to 50 times (5 s), until a start for a
		// result appears, and fails if none does.
		ShadowActivity.IntentForResult started = null;
		for (int i = 0; i < 50 && (started == null || started.requestCode < 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(activity).getNextStartedActivityForResult();
		}
		assertTrue(started != null && started.requestCode >= 0);
		return started;
	}

	/** Waits until the image loader has shown its last picture in view. */
	private static void waitForImage(ImageView view) throws Exception {
		TestServer.waitFor(() -> view.getDrawable() != null && App2biz.loader.getLoadingUriForView(view) == null);
	}

	/** The gallery answers the pick with a 400x300 red picture holding a blue rectangle 10% inside its edges. */
	private static void answerPick(Activity activity, ShadowActivity.IntentForResult pick) {
		// The blue area spans 40 to 360 by 30 to 270. The red margin is 40 px wide at the sides,
		// so red at x=5 before cropping is what the later pixel checks rely on.
		Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(picture).drawRect(40, 30, 360, 270, blue);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The content resolver serves the PNG bytes for this uri, so the app reads the picture
		// through the uri sent back in the result.
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/**
	 * Each of red, green and blue must differ by less than 24 out of 255, allowing for shifts when
	 * the picture is scaled or served back. Alpha is not compared.
	 */
	private static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 24 && Math.abs(Color.green(color) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
	}

	@Test
	public void listShowsTheValvesUnderTheExplanation() throws Exception {
		ListView list = (ListView) openValves().findViewById(R.id.post_liste);
		assertEquals(1, list.getHeaderViewsCount());
		// The adapter's count includes the header, so the two valves sit at positions 1 and 2.
		assertEquals(3, list.getAdapter().getCount());
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 1; i < 3; i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.post_title)).getText().toString());
		assertTrue(texts.contains("Pourquoi ne pas installer des bornes de recharge sur le parking du personnel ?"));
		assertTrue(texts.contains("Un café de meilleure qualité dans la salle d'attente clients !"));
	}

	@Test
	public void galleryPictureIsCroppedOverlaidSentAndListedAfterSync() throws Exception {
		ValvesAddActivity add = openAdd("Julie", "Des vélos de service pour aller d'un site à l'autre");
		add.findViewById(R.id.valve_add_image_button).performClick();
		// The image button opens a chooser dialog. Item 1 must be the gallery entry, and clicking
		// it starts the GET_CONTENT pick that answerPick checks.
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(add.getString(R.string.gallerie), choices.getAdapter().getItem(1));
		choices.performItemClick(null, 1, 1);
		answerPick(add, waitForStarted(add));

		ShadowActivity.IntentForResult toCrop = waitForStarted(add);
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop.intent).setup().get();
		waitForImage((ImageView) crop.findViewById(R.id.cropImageView));
		// Menu item 34 of the crop screen sets the result intent that is handed back to the add
		// screen.
		menu(crop, 34);
		Intent cropped = shadowOf(crop).getResultIntent();

		shadowOf(add).receiveResult(toCrop.intent, Activity.RESULT_OK, cropped);
		ShadowActivity.IntentForResult toEdit = waitForStarted(add);
		ValveImageEditActivity edit = Robolectric.buildActivity(ValveImageEditActivity.class, toEdit.intent).setup().get();
		waitForImage((ImageView) edit.findViewById(R.id.posts_editable_imageview));
		((Tabbar) edit.findViewById(R.id.tabs_icons)).root.getChildAt(3).performClick();
		final View overlay = edit.findViewById(R.id.transformableImageView);
		TestServer.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
		menu(edit, 2);
		Intent edited = shadowOf(edit).getResultIntent();
		// The editor writes the decorated picture to a file and returns its uri as the picture_uri
		// extra, so the file is decoded here.
		Bitmap decorated = BitmapFactory.decodeFile(Uri.parse(edited.getStringExtra("picture_uri")).getPath());
		// the overlay's disc in the middle, the photo beside it
		assertEquals(CYPRIGRAM, decorated.getPixel(decorated.getWidth() / 2, decorated.getHeight() / 2));
		// The source picture is red at x=5, so blue there shows that the crop cut away the red
		// margin.
		assertTrue(near(decorated.getPixel(5, decorated.getHeight() / 2), Color.BLUE));

		shadowOf(add).receiveResult(toEdit.intent, Activity.RESULT_OK, edited);
		waitForImage((ImageView) add.findViewById(R.id.valve_add_image_image));
		// Item 0 sends the valve, and the test waits for the add screen to finish.
		menu(add, 0);
		TestServer.waitFor(add::isFinishing);

		// the server keeps the valve and its picture: they come back with the next sync
		Post sent = App2biz.dbh.findAllBy(Post.class, "user_name", "Julie").get(0);
		// Deleting the local copy means only the next sync can bring the valve back, which shows
		// the server kept it.
		App2biz.dbh.deleteItem(sent);
		TestServer.sync();
		ListView list = (ListView) openValves().findViewById(R.id.post_liste);
		// Position 1 is the first row after the header, and the new valve must be that row.
		Post first = (Post) list.getAdapter().getItem(1);
		assertEquals(sent.id, first.id);
		assertEquals("Des vélos de service pour aller d'un site à l'autre",
				((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.post_title)).getText().toString());
		// The stored image is downloaded from the server to check that the crop and overlay
		// survived the upload.
		InputStream served = new URL(AppConstants.SERVER_URL + first.image).openStream();
		Bitmap picture = BitmapFactory.decodeStream(served);
		served.close();
		assertTrue(near(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2), CYPRIGRAM));
		assertTrue(near(picture.getPixel(5, picture.getHeight() / 2), Color.BLUE));
	}

	@Test
	public void valveWithAnEmptyFieldIsRefused() throws Exception {
		ValvesAddActivity add = openAdd("Julie", "");
		menu(add, 0);
		assertEquals(add.getString(R.string.missing_field_comments), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Still only the two posts of post_type 1 from the sync: nothing was stored for the
		// refused valve.
		assertEquals(2, App2biz.dbh.getDao(Post.class).queryForEq("post_type", 1).size());
	}

	@Test
	public void valveWithoutPictureIsSent() throws Exception {
		ValvesAddActivity add = openAdd("Julie", "Plus de places de parking");
		menu(add, 0);
		TestServer.waitFor(add::isFinishing);
		Post sent = App2biz.dbh.findAllBy(Post.class, "user_name", "Julie").get(0);
		assertEquals("Plus de places de parking", sent.content);
		// No picture was chosen, so the saved post has no image path.
		assertNull(sent.image);
	}

	@Test
	public void directGalleryModeCropsThePickedPicture() throws Exception {
		// The gallery extra makes the add screen start the pick by itself, without the chooser
		// dialog. After the pick, its next start must be the crop screen.
		ValvesAddActivity add = Robolectric.buildActivity(ValvesAddActivity.class, new Intent().putExtra("gallery", true)).setup().get();
		answerPick(add, waitForStarted(add));
		assertEquals(CropActivity.class.getName(), waitForStarted(add).intent.getComponent().getClassName());
	}

	@Test
	public void dashboardValvesTileListsTheValves() throws Exception {
		// The tile is built over the valves list with null for its two middle arguments. It must
		// list exactly the two valves, each of type TYPE_VALVE.
		DashBoardListView tile = new DashBoardListView(openValves(), null, null, DashBoardListView.TYPE_VALVES);
		assertEquals(2, tile.getAdapter().getCount());
		for (int i = 0; i < 2; i++)
			assertEquals(Integer.valueOf(Post.TYPE_VALVE), ((Post) tile.getAdapter().getItem(i)).post_type);
	}
}
