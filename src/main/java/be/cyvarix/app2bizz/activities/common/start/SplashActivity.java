/*
 * Serves as the launch screen: it always runs DownloadAllTask, then sends the user on to the
 * dashboard or the login screen. When the download finishes, the style is reloaded and the
 * analytics tracker is set up before routing, because the next screens read both. Any push_url
 * extra from the launching intent is forwarded, and the splash closes itself so that going back
 * skips it.
 */
package be.cyvarix.app2bizz.activities.common.start;

import android.content.Intent;
import android.os.AsyncTask;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.LoginActivity;
import be.cyvarix.app2bizz.activities.common.MainActivity;
import be.cyvarix.app2bizz.tasks.web.download.DownloadAllTask;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Le lanceur : le splash pendant la première synchronisation, puis le dashboard.
 */
public class SplashActivity extends StartBaseActivity {

	@Override
	protected void initializeComponents() {
		super.initializeComponents();
		// a strip of splash images for the background animator to scroll through
		for (int i = 0; i < 10; i++)
			repeatBackground();
	}

	@Override
	protected AsyncTask<Object, Object, Object> getTask() {
		return new DownloadAllTask(this) {
			@Override
			protected void onPostExecute(Object object) {
				super.onPostExecute(object);
				AppUtils.recupStyles();
				// page views go to the analytics account of the app row
				App2biz.mGaTracker = App2biz.app != null && AppUtils.isStringValid(App2biz.app.analytics_id)
						? GoogleAnalytics.getInstance(SplashActivity.this).getTracker(App2biz.app.analytics_id) : null;
				startRightIntent();
			}
		};
	}

	@Override
	protected Boolean needToRunTask() {
		return true;
	}

	@Override
	protected void startRightIntent() {
		Intent intent = new Intent(this, MainActivity.class);
		// an app that needs a login goes to the login screen while no token is stored
		if (App2biz.app != null && Boolean.TRUE.equals(App2biz.app.need_login) && AppUtils.getUrlToken(this).length() == 0)
			intent = new Intent(this, LoginActivity.class);
		// Forwarded even when null; MainActivity opens the pushed screen only when the extra is
		// present.
		intent.putExtra("push_url", getIntent().getStringExtra("push_url"));
		startActivity(intent);
		// Finishing keeps the splash off the back stack.
		finish();
	}

	@Override
	protected void startRightIntentForPresentDirectMenuAndReload() {
		// Routes at once without waiting for data, and leaves the sync to MainActivity, which runs
		// DownloadAllTask itself while this flag is set.
		App2biz.RELOAD_DATA_IN_BACKGROUND = true;
		startRightIntent();
	}
}
