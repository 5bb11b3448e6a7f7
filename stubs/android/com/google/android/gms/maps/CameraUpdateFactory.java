package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Maps API v2 CameraUpdateFactory (the one factory method the app calls; the padding has
 * no effect on the stand-in map).
 */
public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds);
	}

	private CameraUpdateFactory() {
	}
}
