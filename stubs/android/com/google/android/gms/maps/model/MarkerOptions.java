package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API v2 MarkerOptions: title and icon of a marker to add.
 */
public final class MarkerOptions {

	private String mTitle;
	private BitmapDescriptor mIcon;

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	/** The list view of the stand-in map does not place markers: the position is not kept. */
	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
