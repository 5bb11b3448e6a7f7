package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API v2 BitmapDescriptor: the drawable resource of a marker icon.
 */
public final class BitmapDescriptor {

	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
