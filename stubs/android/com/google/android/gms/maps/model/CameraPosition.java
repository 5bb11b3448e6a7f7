package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API v2 CameraPosition: the point the camera is aimed at.
 */
public final class CameraPosition {

	public final LatLng target;

	public CameraPosition(LatLng target) {
		this.target = target;
	}
}
