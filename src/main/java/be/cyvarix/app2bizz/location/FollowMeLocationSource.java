/*
 * Tracks the device location by picking a provider that matches a Criteria among the enabled ones,
 * seeding a cached fix from last-known readings and then listening for updates, keeping whichever
 * fix is better. The constructor chooses the provider and seeds the cache only when the
 * LocationManager service was obtained. activate starts updates through this listener and
 * deactivate stops them. The lastKnownLocation field is shared: getLastKnownLocation overwrites it
 * with any reading it finds, while onLocationChanged replaces it only when isBetterLocation
 * approves.
 */
package be.cyvarix.app2bizz.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import be.cyvarix.app2bizz.dieterennews.R;

import java.util.List;

public class FollowMeLocationSource implements LocationListener {

	public static final int MAX_NEAR_ME_METERS = 100;
	public static final int DEFAULT_NEAR_ME_METERS = 50;

	/**
	 * Milliseconds (120000), compared against differences of Location.getTime values.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	public static final boolean SHOULD_SHOW_SETTINGS = false;
	public static final boolean SHOULD_SHOW_TOAST = false;

	private final Criteria criteria = new Criteria();
	private String bestAvailableProvider;
	private LocationManager locationManager;

	/**
	 * Minimum interval in milliseconds and minimum distance in meters between updates, both passed
	 * to requestLocationUpdates.
	 */
	private final int minTime = 10000;
	private final int minDistance = 10;

	
	private Location lastKnownLocation;
	
	private Context mContext;


	public FollowMeLocationSource(Context context) {
		this(context, 
				Criteria.ACCURACY_FINE, 
				Criteria.POWER_LOW, 
				false, 
				false, 
				false, 
				true);
		
	}
	
	public FollowMeLocationSource(Context context,
							int accuracy,
							int power,
							boolean altitudeRequired, 
							boolean bearingRequired,
							boolean speedRequired,
							boolean costAllowed) {
		
		mContext = context;
		locationManager = (LocationManager) mContext.getApplicationContext().
							getSystemService(Context.LOCATION_SERVICE);

		criteria.setAccuracy(accuracy);
		criteria.setPowerRequirement(power);
		criteria.setAltitudeRequired(altitudeRequired);
		criteria.setBearingRequired(bearingRequired);
		criteria.setSpeedRequired(speedRequired);
		criteria.setCostAllowed(costAllowed);
		if (locationManager != null) {
			getBestAvailableProvider();
			getLastKnownLocation();
		}
	}

	public String getBestAvailableProvider() {
		// With enabledOnly set to true this returns null when no enabled provider fits the
		// criteria; the cached name is what both activate methods register with.
		bestAvailableProvider = locationManager.getBestProvider(criteria, true);
		return bestAvailableProvider;
	}

	public Location getLastKnownLocation() {
		// The provider is chosen again on every call, so if none is enabled the cached fix is
		// returned unchanged, possibly null.
		if (getBestAvailableProvider() != null) {
			Location presumedLast =	locationManager.getLastKnownLocation(
										getBestAvailableProvider());
			if (presumedLast == null) {
				// Falls back to any enabled provider; a null result leaves the previous cached fix
				// in place.
				presumedLast = searchAnyLastLocation();
				if (presumedLast != null) {
					lastKnownLocation = presumedLast;
				}
			} else {
				lastKnownLocation = presumedLast;
			}
		}
		return lastKnownLocation;
	}

	public Location searchAnyLastLocation() {
		List<String> providers = locationManager.getProviders(true);
		Location l = null;
		// Walks the provider list from its end and stops at the first non-null fix; an empty list
		// or no stored fixes yields null.
		for (int i=providers.size()-1; i>=0; i--) {
			l = locationManager.getLastKnownLocation(providers.get(i));
			if (l != null) {
				break;
			}
		}
		return l;
	}

	/**
	 * Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 * @return true if the new Location should replace the current fix
	 */
	public boolean isBetterLocation(Location location, Location currentBestLocation) {
	    boolean result;
		if (currentBestLocation == null) {
	        // A new location is always better than no location
	        result = true;
	    } else {

		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    // Example: a new fix at 300000 ms against a current one at 100000 ms gives a delta of
		    // 200000, beyond 120000, so it wins without any accuracy check.
		    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		    boolean isNewer = timeDelta > 0;
		
		    if (isSignificantlyNewer) {
		        result = true;
		    } else if (isSignificantlyOlder) {
		        result = false;
		    } else {
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			    boolean isLessAccurate = accuracyDelta > 0;
			    boolean isMoreAccurate = accuracyDelta < 0;
			    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider = isSameProvider(location.getProvider(),
			            currentBestLocation.getProvider());
			
			    // Determine location quality using a combination of timeliness and accuracy
			    if (isMoreAccurate) {
			        result = true;
			    } else if (isNewer && !isLessAccurate) {
			        result = true;
			    } else {
			    	// A newer but less accurate fix is accepted only when the loss stays within
			    	// 200 meters and both fixes come from the same provider.
			    	result = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
			    }
		    }
	    }
	    return result;
    }
	
    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
    	boolean result;
        // Two null providers count as equal, while a null and a non-null one do not.
        if (provider1 == null) {
  	      result = provider2 == null;
        } else {
        	result =  provider1.equals(provider2);
        }
        return result;
    }
	
	
	public void activate(Activity activity, boolean shouldShowToast, boolean shouldShowSettingIfNone) {
		if (getBestAvailableProvider() != null) {
			// Registers this object as the listener, so fixes then arrive through
			// onLocationChanged.
			locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
		} else {
			// The toast and the settings screen appear only when no provider could be chosen.
			if (shouldShowToast) {
				Toast.makeText(mContext, R.string.no_location_providers,
						Toast.LENGTH_SHORT).show();
			}
			if (shouldShowSettingIfNone) {
				enableLocationSettings(activity);
			}
		}
	}

	public void activate() {
		if (getBestAvailableProvider() != null) {
			locationManager.requestLocationUpdates(bestAvailableProvider, minTime, minDistance, this);
		}
	}

	public void deactivate() {
		// Unregisters this listener; without it, updates keep arriving after the caller stops.
		locationManager.removeUpdates(this);
	}

	public boolean providerEnabled() {
		// Requires both a chosen provider and that provider still being enabled.
		return getBestAvailableProvider() != null && locationManager.isProviderEnabled(bestAvailableProvider);
	}


	public void enableLocationSettings(Activity activity) {
		Intent settingsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(settingsIntent);
	}


	/*
	 * LocationListener implementation
	 */

	@Override
	public void onLocationChanged(Location location) {

		// The cache changes only when the incoming fix beats it, so a stale but accurate fix can
		// survive nearby, less accurate readings.
		if (isBetterLocation(location, lastKnownLocation)) {
			lastKnownLocation = location;
		}

	}

	/**
	 * Provider changes are ignored; the provider is only chosen again on the next activate or
	 * lookup.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
