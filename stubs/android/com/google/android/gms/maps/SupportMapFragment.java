package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for Google Play services' SupportMapFragment (Maps Android API v2, a hosted map renderer):
 * its view lists the markers of its GoogleMap.
 */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		mMap = new GoogleMap(view);
		return view;
	}

	/** The map of the current view, null before the view exists. */
	public GoogleMap getMap() {
		return mMap;
	}
}
