/*
 * Stateless helpers for screens: unit conversion, dial and mail intents, and two comparators that
 * read a public field by reflection through fieldValue. They also read assets and save bitmaps
 * under AppConstants.FILE_PATH/images through the shared save method.
 */
package be.cyvarix.app2bizz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import java.text.Collator;
import java.util.Comparator;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small screen helpers.
 */
public class ITKit {

	public static int toDP(Context context, int dp) {
		// applyDimension scales by the display density and the cast truncates. For example, 10 dp
		// at density 1.5 gives 15 px, and 3 dp gives 4 (4.5 cut down).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** Opens the dialer on a "tel:" url. */
	public static void showCall(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
	}

	/** Offers the mail apps, in a chooser titled chooserTitle, a message to these addresses. */
	public static void sendEmail(Activity activity, String[] to, String subject, String text, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser asks every time. The message/rfc822 type is what lets mail apps answer the
		// send.
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}

	/**
	 * Orders objects by a public Comparable field (e.g. "distance"), nulls (not yet known) last.
	 */
	public static class DistanceComparator implements Comparator<Object> {

		private final String mFieldName;

		public DistanceComparator(String fieldName) {
			mFieldName = fieldName;
		}

		@Override
		@SuppressWarnings("unchecked")
		public int compare(Object a, Object b) {
			Comparable<Object> va = (Comparable<Object>) fieldValue(a, mFieldName);
			Object vb = fieldValue(b, mFieldName);
			// Nulls sort last: a null against a value gives 1, a value against null gives -1, and
			// two nulls give 0. The values themselves must be Comparable, or the cast fails.
			if (va == null || vb == null) return va == vb ? 0 : (va == null ? 1 : -1);
			return va.compareTo(vb);
		}
	}

	/**
	 * Orders objects by a public String field (e.g. "name") as the language of the context sorts words.
	 */
	public static class NameComparator implements Comparator<Object> {

		private final String mFieldName;
		private final Collator mCollator;

		public NameComparator(String fieldName, Context context) {
			mFieldName = fieldName;
			mCollator = Collator.getInstance(context.getResources().getConfiguration().locale);
		}

		@Override
		public int compare(Object a, Object b) {
			Object va = fieldValue(a, mFieldName), vb = fieldValue(b, mFieldName);
			// Null fields compare as the empty string, so they sort first.
			return mCollator.compare(va == null ? "" : va.toString(), vb == null ? "" : vb.toString());
		}
	}

	private static Object fieldValue(Object o, String fieldName) {
		try {
			// getField finds only public fields, inherited ones included. A missing or non-public
			// field becomes an IllegalArgumentException naming the field.
			return o.getClass().getField(fieldName).get(o);
		} catch (Exception e) {
			throw new IllegalArgumentException(fieldName, e);
		}
	}

	/**
	 * Text of an asset file, read as UTF-8; "" when it cannot be read.
	 */
	public static String readFileFromAssets(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are gathered first and decoded once, so a UTF-8 character split between two
			// 4096-byte reads stays whole.
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The bitmap written as the JPEG name.jpg in the app's images folder; its file Uri, null when it cannot be written. */
	public static Uri saveImage(Context context, String name, Bitmap bitmap) {
		return save(bitmap, name + ".jpg", Bitmap.CompressFormat.JPEG);
	}

	/** The view as drawn on screen, saved as the PNG name.png (null name: the current millis); its file Uri. */
	public static Uri getUriBitmapFromView(Context context, View view, String name) {
		// The view must be laid out, because createBitmap throws IllegalArgumentException for a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// A null name uses the current millis as the file name, so repeated calls make new files,
		// while a fixed name overwrites the same file.
		return save(bitmap, (name != null ? name : "" + System.currentTimeMillis()) + ".png", Bitmap.CompressFormat.PNG);
	}

	private static Uri save(Bitmap bitmap, String fileName, Bitmap.CompressFormat format) {
		File file = new File(AppConstants.FILE_PATH + "/images", fileName);
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			// Quality 90 applies to JPEG; PNG is lossless and ignores it.
			bitmap.compress(format, 90, out);
			out.close();
			return Uri.fromFile(file);
		} catch (IOException e) {
			// Write failures, including a folder that could not be created, give null.
			e.printStackTrace();
			return null;
		}
	}
}
