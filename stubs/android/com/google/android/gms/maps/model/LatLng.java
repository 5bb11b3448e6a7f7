package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API v2 LatLng: a point in degrees.
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Unlike the real LatLng, latitude is not clamped and longitude is not wrapped.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
