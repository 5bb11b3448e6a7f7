package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for the Maps API v2 GoogleMap: keeps its markers (one row of the map view each; a tap on a row
 * stands for a tap on its info window), its camera and listeners. Camera changes are reported after the
 * move, on the UI thread, as the real map does once drawn.
 */
public class GoogleMap {

	private final ViewGroup mView;
	private final UiSettings mUiSettings = new UiSettings();
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	private CameraPosition mCamera;
	private int mMarkerCount;

	GoogleMap(ViewGroup view) {
		mView = view;
		moveTo(new CameraPosition(new LatLng(0, 0)));
	}

	public void clear() {
		mView.removeAllViews();
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker("m" + mMarkerCount++);
		TextView row = new TextView(mView.getContext());
		row.setText(options.getTitle());
		// Needs an icon: without one, getIcon() is null and this line throws, whereas the real map
		// draws its default marker.
		row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null) mInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		mView.addView(row);
		return marker;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps straight to the centre of the bounds with no zoom or animation, whereas the real
		// map animates until the bounds fit the view.
		moveTo(new CameraPosition(update.bounds.getCenter()));
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	private void moveTo(CameraPosition position) {
		mCamera = position;
		mView.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null) mCameraChangeListener.onCameraChange(mCamera);
			}
		});
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}
}
