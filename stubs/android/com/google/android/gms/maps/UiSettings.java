package com.google.android.gms.maps;

/**
 * Stand-in for the Maps API v2 UiSettings: keeps the zoom controls setting.
 */
public class UiSettings {

	private boolean mZoomControlsEnabled = true;

	/**
	 * The setting is only stored; no zoom controls are drawn.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}
}
