/*
 * Shows the image at the url extra in a zoomable TouchImageView that fills the activity, loaded
 * through the shared App2biz image loader.
 */
package be.cyvarix.app2bizz.activities.reusable;

import android.os.Bundle;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.components.custom.imageviews.TouchImageView;

import org.holoeverywhere.app.Activity;

/**
 * Shows the image at the "url" extra in a dialog, zoomable.
 */
public class ImageDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TouchImageView image = new TouchImageView(this);
		setContentView(image);
		App2biz.loader.displayImage(getIntent().getStringExtra("url"), image);
	}
}
