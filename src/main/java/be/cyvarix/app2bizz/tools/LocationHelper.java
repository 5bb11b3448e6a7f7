/*
 * Finds the device location through LocationManager; subclasses override onConnected to act once a
 * fix is available.
 */
package be.cyvarix.app2bizz.tools;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Device location from the LocationManager. connect(), called on the UI thread, calls onConnected() as soon
 * as a location is known: at once when the system has a last known fix, else on the UI thread when the best
 * enabled provider gives its first fix. getLastLocation() then gives the newest known fix.
 */
public class LocationHelper {

	private LocationManager mLocationManager;

	public LocationHelper(Context context) {
		// Keeps the application context, not the caller's, so the helper does not hold on to an
		// activity.
		mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect(Context context) {
		if (getLastLocation() != null) {
			onConnected();
			return;
		}
		// Empty Criteria and enabledOnly true pick any enabled provider; with none enabled the
		// result is null, no update is requested, and onConnected is never called.
		String provider = mLocationManager.getBestProvider(new Criteria(), true);
		if (provider != null) {
			mLocationManager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					onConnected();
				}
			}, context.getMainLooper());
		}
	}

	/** Called on the UI thread once a location is known. */
	public void onConnected() {
	}

	/** The newest last known fix of the enabled providers, or null. */
	public Location getLastLocation() {
		Location last = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			// Keeps the fix with the largest getTime, so the newest fix across all providers wins.
			if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
		}
		return last;
	}
}
