package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the Google Analytics v2 tracker (hosted analytics service): page views are only logged.
 */
public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Only logs; nothing is sent to Analytics.
	 */
	public void sendView(String screenName) {
		Log.d("Tracker", trackingId + " view: " + screenName);
	}
}
