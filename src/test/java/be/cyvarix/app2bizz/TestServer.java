/*
 * Helpers shared by the Robolectric tests. They start the StubServer on the port of
 * AppConstants.SERVER_URL with the bundled JSON data, run the app's full download synchronously,
 * poll the main looper until a condition holds, and format UTC timestamps relative to now for
 * server fields. A test calls start in setup, may change server rows, and then calls sync before
 * it builds screens.
 */
package be.cyvarix.app2bizz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import be.cyvarix.app2bizz.tasks.web.download.DownloadAllTask;
import stubs.server.StubServer;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the server stand-in on the port of AppConstants.SERVER_URL, and the app's own sync.
 */
public final class TestServer {

	public static StubServer start() throws Exception {
		return StubServer.start(URI.create(AppConstants.SERVER_URL).getPort(), "stubs/server/data.json");
	}

	/** Runs the app's DownloadAllTask to its end, then its main-thread callbacks, then loads style and app as the splash does. */
	public static void sync() throws Exception {
		// get() blocks the test thread until the background work ends. The main-looper idle that
		// follows runs what the task queued on the main thread, and only after that are the styles
		// read.
		new DownloadAllTask(RuntimeEnvironment.getApplication()).execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		AppUtils.recupStyles();
	}

	/** Runs the main thread's callbacks until done holds, 5 s at most, then asserts it. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 50 rounds of 100 ms give the 5 s bound, and the loop stops as soon as done holds. The
		// final assert turns a timeout into a test failure.
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		org.junit.Assert.assertTrue(done.call());
	}

	/** The server's UTC time, so many hours from now (written here, not by the app's DateUtils). */
	public static String inHours(int hours) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The multiplication by 3600000L happens in long, so large offsets don't overflow int; for
		// example, 240 gives now plus ten days.
		return utc.format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	private TestServer() {
	}
}
