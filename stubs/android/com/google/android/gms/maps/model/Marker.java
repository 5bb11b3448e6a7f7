package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API v2 Marker: a marker added to a GoogleMap, with its id ("m0", "m1"...).
 */
public final class Marker {

	private final String mId;

	public Marker(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
