package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK (hosted crash reporting): breadcrumbs are only logged.
 */
public class Crashlytics {

	/**
	 * Only writes the message to logcat; the real SDK keeps it for the next crash report.
	 */
	public static void log(String msg) {
		Log.i("Crashlytics", msg);
	}
}
