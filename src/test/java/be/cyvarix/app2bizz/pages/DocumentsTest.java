/*
 * Robolectric tests of the document list screen against a stub server. Each test starts the
 * server, runs TestServer.sync to fill the local database, opens DocumentListActivity and drives
 * it through its list and share buttons. The first test downloads a file, checks its bytes and
 * checks that a second tap reuses the file on disk. The second points a document at a file the
 * server lacks and checks that nothing opens. The third registers a fake share target and checks
 * the link that is sent. setUp fakes a connected Wi-Fi network and tearDown stops the server, so
 * every test starts fresh.
 */
package be.cyvarix.app2bizz.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.holoeverywhere.app.AlertDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.documents.DocumentListActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Document;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// A new stub server for every test; tearDown stops it, so server.update changes made in
		// one test never leak into the next.
		server = TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// Installs an active, connected Wi-Fi NetworkInfo in the shadow ConnectivityManager, so
		// any connectivity check the screen makes before downloading sees a network.
		shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * With a null id the intent also carries a list holding only 4; with an id that list is null.
	 * setup() runs the activity through create, start and resume before it is returned.
	 */
	private DocumentListActivity open(String id) {
		return Robolectric.buildActivity(DocumentListActivity.class,
				AppUtils.getIntentForPackage(app, "documents", id, id == null ? Arrays.asList(4) : null, "Documents")).setup().get();
	}

	/**
	 * The path where the tests expect the downloaded file: FILE_PATH/pdfs/<title>.<document_type>.
	 */
	private static File localFile(Document d) {
		return new File(AppConstants.FILE_PATH + "/pdfs/" + d.title + "." + d.document_type);
	}

	/** Runs the main looper until the screen has started something (5 s at most). */
	private static Intent waitForEnd(DocumentListActivity a) throws InterruptedException {
		// Each round idles the main looper so work posted back from background threads runs, then
		// checks for a started activity. It returns null after 100 rounds of 50 ms, and a caller
		// that reads the result then fails with an exception.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(a).getNextStartedActivity();
			if (started != null) return started;
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void documentDownloadsOnceOpensByIntentThenOpensFromDisk() throws Exception {
		TestServer.sync();
		DocumentListActivity a = open(null);
		ListView list = a.getListView();
		Document d = (Document) list.getAdapter().getItem(0);
		// Removes any copy left from an earlier run, so the first tap has to download; delete
		// returns false, and is ignored, when there is no file.
		localFile(d).delete();

		list.performItemClick(null, 0, 0);
		Intent view = waitForEnd(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(localFile(d)), view.getData());
		// The stored file must match, byte for byte, the stub server's copy under
		// stubs/server/files plus the document's file_path, which is read relative to the working
		// directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files" + d.file_path).toPath()),
				Files.readAllBytes(localFile(d).toPath()));

		// no download this time: the file opens at once, before any background work could end
		list.performItemClick(null, 0, 0);
		// Read at once, with no looper idling: the intent has to be started during the click
		// itself.
		assertEquals(Uri.fromFile(localFile(d)), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void missingFileOnTheServerClosesTheProgressAndOpensNothing() throws Exception {
		// Points document 1 at a path the stub server has no file for, so its download fails.
		server.update("documents", "1", Collections.singletonMap("file_path", "/uploads/documents/absent.pdf"));
		TestServer.sync();
		DocumentListActivity a = open("1");
		// The progress dialog closing marks the end of the failed download.
		TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.impossible_de_t_l_charger_le_document), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A failed download must leave no partial file at the local path.
		assertFalse(localFile((Document) a.getListView().getAdapter().getItem(0)).exists());
	}

	@Test
	public void shareOffersTheAppsThatTakeTextAndSendsTheLink() throws Exception {
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Compose";
		mail.activityInfo.applicationInfo = new ApplicationInfo();
		mail.activityInfo.applicationInfo.nonLocalizedLabel = "Mail";
		// Registers a single handler for ACTION_SEND with type text/plain, so the share dialog
		// should offer exactly this one app.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
		TestServer.sync();
		DocumentListActivity a = open(null);
		ListView list = a.getListView();
		Document d = (Document) list.getAdapter().getItem(0);

		// Builds the first row straight from the adapter to reach its share button, without
		// waiting for the ListView to lay out children.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.document_list_cell_share).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// One entry means the dialog lists only apps that accept the text/plain send intent
		// registered above.
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		dialog.getListView().performItemClick(null, 0, 0);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
		// The shared text is the server URL followed by the document's file_path, not the local
		// file.
		assertEquals(AppConstants.SERVER_URL + d.file_path, sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
