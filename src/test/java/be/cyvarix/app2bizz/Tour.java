/*
 * Drives the app from its launcher intent as a user would and records every screen it reaches.
 * open builds the activity for an intent, pushes its controller onto stack, shows it, waits for
 * the screen it starts and recurses into that screen. tap looks for a matching view on the top
 * screen, clicks it and opens whatever the click starts; when the text isn't there, it pops
 * screens and searches again. show renders the decor view through render, layout and overflow,
 * prints the visible texts and writes a numbered PNG. out keeps the real System.out while the
 * app's own output is discarded.
 */
package be.cyvarix.app2bizz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Example, not a test: plays the host's part. Starts the launcher intent against the running server
 * stand-in, follows each started screen, prints its texts and writes target/screens/NN-Screen.png (whole page).
 * -Dtour.taps="A,B": taps the views showing these texts (or descriptions) in turn, on the top screen, else on the screens
 * below it; a tap that opens no screen shows the same screen again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Tour {

	/**
	 * Controllers of the open screens, oldest first. top() reads the last one, and screens leave
	 * only from the end, after pause, stop and destroy.
	 */
	private final ArrayList<ActivityController<Activity>> stack = new ArrayList<ActivityController<Activity>>();
	private final PrintStream out = System.out;
	/**
	 * Counts captures and numbers the PNG files. A tap that opens nothing still adds one, because
	 * the same screen is shown again.
	 */
	private int screens;

	@Test
	public void tour() throws Exception {
		// the app's own logging stays out of the report
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			out.println("Server: " + AppConstants.SERVER_URL);
			// the device plays any sound source it is given, as a track of a minute
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
			File dir = new File("target/screens");
			dir.mkdirs();
			for (File png : dir.listFiles())
				png.delete();
			open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
			// One screen on the stack and a single capture mean the launcher neither started
			// another screen nor finished.
			if (stack.size() == 1 && screens == 1)
				out.println("(the splash stays: is the server running at " + AppConstants.SERVER_URL + "?)");
			String taps = System.getProperty("tour.taps", "");
			// Empty and blank names are skipped, so the default empty property and stray commas
			// cause no taps.
			for (String name : taps.split(","))
				if (name.trim().length() > 0)
					tap(name.trim());
		} finally {
			System.setOut(out);
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		// The current top is paused before the next screen is built, as happens when one screen
		// covers another.
		if (!stack.isEmpty())
			top().pause();
		stack.add(Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
		show(top().get());
		// the screens this one starts (the launcher after its sync: up to 10 s)
		Intent next = null;
		// Each round runs the looper and then sleeps 50 ms. The loop ends at the first started
		// intent, or when the screen is finishing, or after 200 rounds for the launcher and 1
		// round for any other screen.
		for (int i = 0; i < (intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 200 : 1) && (next = shadowOf(top().get()).getNextStartedActivity()) == null && !top().get().isFinishing(); i++)
			idle(50);
		// A screen can finish in the same round in which it starts another, so its started intent
		// is read once more.
		if (next == null && top().get().isFinishing())
			next = shadowOf(top().get()).getNextStartedActivity();
		// A finished screen, such as the launcher after its sync, leaves the stack so that tap
		// never searches it.
		if (top().get().isFinishing())
			stack.remove(stack.size() - 1).pause().stop().destroy();
		// An intent without a component cannot be built as an activity here, so it is only
		// reported.
		if (next != null && next.getComponent() != null)
			open(next);
		else if (next != null)
			out.println("(started outside the app: " + next + ")");
	}

	private void tap(String name) throws Exception {
		while (!stack.isEmpty()) {
			ArrayList<View> found = new ArrayList<View>();
			top().get().getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			View v = null;
			// findViewsWithText also returns views whose text only contains the name, so only an
			// exact match on content description or full text counts, and the first one wins.
			for (View f : found)
				if (v == null && (name.equals(String.valueOf(f.getContentDescription())) || f instanceof TextView && name.equals(((TextView) f).getText().toString())))
					v = f;
			if (v != null) {
				// Climbs to the nearest clickable ancestor, but stops at a direct child of an
				// AdapterView, because such a row takes an item click instead.
				while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View)
					v = (View) v.getParent();
				out.println("\n>> tap \"" + name + "\"");
				if (!v.isClickable() && v.getParent() instanceof AdapterView) {
					// a row of a list: the list's item click
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					list.performItemClick(v, position, list.getItemIdAtPosition(position));
				} else
					v.performClick();
				Intent next = shadowOf(top().get()).getNextStartedActivity();
				// When nothing started, the same screen is shown again. Showing idles the looper,
				// so the intent and the finishing state are checked once more afterwards.
				if (next == null) {
					show(top().get());
					// a screen that its task started meanwhile (the launcher after an app switch)
					next = shadowOf(top().get()).getNextStartedActivity();
					if (top().get().isFinishing())
						stack.remove(stack.size() - 1).pause().stop().destroy();
				}
				if (next == null)
					return;
				if (next.getComponent() == null)
					out.println("(started outside the app: " + next + ")");
				else
					open(next);
				return;
			}
			// back to the screen below
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty())
				top().resume();
		}
		out.println("\n>> \"" + name + "\" is on no open screen");
	}

	private ActivityController<Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** Prints the texts of the screen and draws it (the whole page when it scrolls) to a PNG once its images had time to arrive. */
	private void show(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A first render lays out and draws the page before the wait. Only the second render is
		// saved; it comes after 30 rounds of 100 ms looper time, each followed by a real 50 ms
		// sleep.
		render(decor);
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		Bitmap bitmap = render(decor);
		// Numbers have two digits; for example, the third capture, of MainActivity, is
		// 03-MainActivity.
		String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
		out.println("\n== " + name + " ==");
		printTexts(decor);
		FileOutputStream file = new FileOutputStream(new File("target/screens", name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		out.println("-> target/screens/" + name + ".png");
	}

	private static Bitmap render(View decor) throws Exception {
		DisplayMetrics metrics = decor.getResources().getDisplayMetrics();
		// First lays the page out at screen height so scroll views measure their content, then
		// adds the largest overflow and lays it out again. For example, a 640 px screen holding a
		// 500 px scroll view whose child measures 1000 px gives 1140 px.
		int height = metrics.heightPixels;
		layout(decor, metrics.widthPixels, height);
		height += overflow(decor);
		layout(decor, metrics.widthPixels, height);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, height, Bitmap.Config.ARGB_8888);
		// what a window's frame clock does: animations are drawn at the current time
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(decor);
		Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
		drawingTime.setAccessible(true);
		drawingTime.setLong(info, SystemClock.uptimeMillis());
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void layout(View decor, int width, int height) {
		// EXACTLY specs force the decor view to the given size, whatever its content asks for.
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
	}

	/** Height of the content of the scroll views that does not fit on the screen. */
	private static int overflow(View v) {
		// Each scroll view adds its first child's measured height minus its own height. The
		// largest value in the tree is kept, and negative values become 0.
		int extra = 0;
		if (v instanceof ScrollView && ((ScrollView) v).getChildCount() > 0)
			extra = ((ScrollView) v).getChildAt(0).getMeasuredHeight() - v.getHeight();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				extra = Math.max(extra, overflow(((ViewGroup) v).getChildAt(i)));
		return Math.max(extra, 0);
	}

	private void printTexts(View v) {
		// isShown is false under any hidden ancestor, so hidden views and their whole subtrees are
		// skipped.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
			out.println("  " + ((TextView) v).getText().toString().trim().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	private static void idle(long millis) throws InterruptedException {
		// Runs the pending main-looper work, then gives background threads real time to post more.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
	}
}
