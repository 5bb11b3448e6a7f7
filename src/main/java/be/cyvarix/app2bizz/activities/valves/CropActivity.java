/*
 * Shows an image file in a crop view and, when the OK action is pressed, saves the cropped part as
 * a new image and returns its URI to the caller. The file path arrives in the "uri" extra and is
 * kept across recreation through saved state. App2biz.loader loads it asynchronously, and a failed
 * load closes the screen without a result.
 */
package be.cyvarix.app2bizz.activities.valves;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CropActivity extends App2BizzSherlockActivity {

	private CropImageView cropImageView;

	private Bitmap originalBitmap;

	private String mImagePath;

	private static final int VALIDATE = 34;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first launch the path comes from the intent; after recreation the saved copy is used,
		// which is null if none was stored.
		if (savedInstanceState == null)
			mImagePath = getIntent().getStringExtra("uri");
		else
			mImagePath = savedInstanceState.getString("uri");

		// The path is prefixed with the file scheme before loading, and the bitmap reaches the
		// crop view only when loading completes, through setImageSource.
		App2biz.loader.displayImage("file://" + mImagePath,
				cropImageView, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						setImageSource(loadedImage);
					}

					/**
					 * The image could not be loaded: finish the activity
					 */
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						finish();
					}
				});


	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, VALIDATE, 1, "OK").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == VALIDATE) { // VALIDATE
			// The cropped bitmap is saved under a name made from the current time in milliseconds.
			Uri uri = ITKit.saveImage(this, "" + System.currentTimeMillis(),
					cropImageView.getCroppedImage());
			Intent intent = getIntent();
			// The launching intent is reused as the result, so its original extras come back along
			// with "uri_new", which the calling screen parses into a URI.
			intent.putExtra("uri_new", uri.toString());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_crop;
	}

	@Override
	protected void recupComponents() {
		cropImageView = (CropImageView) findViewById(R.id.cropImageView);
	}

	@Override
	protected void initializeComponents() {
		cropImageView.setGuidelines(0);
	}
	
	
	public void setImageSource(Bitmap b) {
		cropImageView.setImageBitmap(b);
	}
	
	/**
	 * Save the image path on state change or when screen rotates
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mImagePath != null)
			outState.putString("uri", mImagePath);
	}

}
