// Stand-in for the Image Chooser Library (com.kbeanie.imagechooser, before 1.5.6): picks a picture from the gallery
// or the camera by intents and hands the listener a file of it (and a thumbnail) in a folder of the external storage.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {

	/** Request codes of ChooserType. */
	private static final int REQUEST_PICK_PICTURE = 291, REQUEST_CAPTURE_PICTURE = 294;
	private static final int THUMBNAIL_SIZE = 200;

	private final Activity activity;
	private final int type;
	private final File folder;
	private final boolean shouldCreateThumbnails;
	private ImageChooserListener listener;
	private File captured;

	public ImageChooserManager(Activity activity, int type, String folderName, boolean shouldCreateThumbnails) {
		this.activity = activity;
		this.type = type;
		this.folder = new File(Environment.getExternalStorageDirectory(), folderName);
		this.shouldCreateThumbnails = shouldCreateThumbnails;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Starts the gallery or the camera; its result goes to submit. */
	public void choose() {
		if (listener == null)
			throw new IllegalArgumentException("ImageChooserListener cannot be null");
		Intent intent;
		if (type == REQUEST_PICK_PICTURE) {
			intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		} else if (type == REQUEST_CAPTURE_PICTURE) {
			folder.mkdirs();
			captured = new File(folder, System.currentTimeMillis() + ".jpg");
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captured));
		} else {
			throw new IllegalArgumentException("Cannot choose an image with type " + type);
		}
		activity.startActivityForResult(intent, type);
	}

	/** Result of the intent of choose: the picture is copied (gallery) and thumbnailed on a worker thread. */
	public void submit(int requestCode, final Intent data) {
		// requestCode is ignored here, and the work follows the type given to the constructor; the
		// library instead reports an error to the listener when requestCode differs from that
		// type.
		new Thread() {
			@Override
			public void run() {
				try {
					File original = captured;
					if (type == REQUEST_PICK_PICTURE) {
						folder.mkdirs();
						original = new File(folder, System.currentTimeMillis() + ".jpg");
						copy(activity.getContentResolver().openInputStream(data.getData()), new FileOutputStream(original));
					}
					listener.onImageChosen(new ChosenImage(original.getAbsolutePath(), thumbnail(original).getAbsolutePath()));
				} catch (Exception e) {
					listener.onError(e.toString());
				}
			}
		}.start();
	}

	private File thumbnail(File original) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original.getAbsolutePath(), options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMBNAIL_SIZE);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath(), options);
		if (!shouldCreateThumbnails || bitmap == null)
			return original;
		float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		File file = new File(folder, original.getName().replace(".jpg", "_thumb.jpg"));
		OutputStream out = new FileOutputStream(file);
		small.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
	}
}
