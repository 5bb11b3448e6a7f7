/*
 * Puts a marker on a Google map for each Place that has coordinates and fits the camera to all of
 * them. Tapping a marker's info window opens PlacesDetailsActivity for that place. mHashmapPlaces
 * links marker ids to places and is shared between marker creation and onInfoWindowClick, so it is
 * rebuilt whenever the markers are redrawn. setupMap draws the initial places once the view
 * exists, and refreshWithPlaces swaps in a new set.
 */
package be.cyvarix.app2bizz.activities.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Place;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class PlacesMapFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener {

	private ArrayList<Place> mPlaces;
	private GoogleMap mMap;
	private ArrayList<Marker> mMarkers;
	private HashMap<String, Place> mHashmapPlaces;
	
	public static PlacesMapFragment newInstance(ArrayList<Place> places) {
		PlacesMapFragment frag = new PlacesMapFragment();
		Bundle b = new Bundle();
		b.putSerializable("places", places);
		frag.setArguments(b);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mPlaces = new ArrayList<Place>();
		mHashmapPlaces = new HashMap<String, Place>();
		Bundle b = getArguments();
		mMarkers = new ArrayList<Marker>();
		if(b != null) {
			// The list is copied, so later clear and addAll calls in refreshWithPlaces never touch
			// the caller's list.
			mPlaces.addAll((ArrayList<Place>)b.getSerializable("places"));
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupMap();
	}
	
	private void setupMap() {
		// getMap returns null when the map is not available yet; in that case nothing is drawn and
		// the places wait for a refresh.
		mMap = getMap();
		if(mMap != null) {
			mMap.clear();
			mMap.setOnInfoWindowClickListener(this);
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			if(mPlaces != null && mPlaces.size() > 0) {
				for(Place p : mPlaces) {
					// Places without both coordinates get no marker and do not widen the camera
					// bounds.
					if(p.latitude != null && p.longitude != null) {
						mMap.getUiSettings().setZoomControlsEnabled(false);
						LatLng pos = new LatLng(p.latitude.floatValue(), p.longitude.floatValue());
						builder.include(pos);
						Marker m = mMap.addMarker(new MarkerOptions().title(p.title).position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map)));
						// Marker ids are the lookup key onInfoWindowClick uses to find the place
						// behind a tapped info window.
						mHashmapPlaces.put(m.getId(), p);
					}
				}
				
				// newLatLngBounds with 30 px padding needs a laid-out map, so the fit is deferred
				// to the first camera-change callback instead of running now.
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			        @Override
			        public void onCameraChange(CameraPosition cameraPosition) {
			            // Move camera.
			        	mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));
			            // Remove listener to prevent position reset on camera move.
			            mMap.setOnCameraChangeListener(null);
			        }
			    });
			}
		}
	}
	
	/**
	 * The new places must be non-null, since addAll rejects null. The old marker ids become
	 * meaningless once the map is cleared, so the id map is emptied first. The info-window
	 * listener set in setupMap stays in place.
	 */
	public void refreshWithPlaces(ArrayList<Place> places) {
		mPlaces.clear();
		mPlaces.addAll(places);
		
		mHashmapPlaces.clear();
		
		mMap = getMap();
		if(mMap != null) {
			mMap.clear();
			final LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			if(mPlaces != null && mPlaces.size() > 0) {
				for(Place p : mPlaces) {
					if(p.latitude != null && p.longitude != null) {
						mMap.getUiSettings().setZoomControlsEnabled(false);
						LatLng pos = new LatLng(p.latitude.floatValue(), p.longitude.floatValue());
						builder.include(pos);
						Marker m = mMap.addMarker(new MarkerOptions().title(p.title).position(pos).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map)));
						mHashmapPlaces.put(m.getId(), p);
						// The camera is animated after each marker to the bounds collected so far;
						// the last call covers every placed marker.
						mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 30));
					}
				}
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker m) {
		// A marker with no entry yields a null place, which is still passed on as the "place"
		// extra.
		Place p = mHashmapPlaces.get(m.getId());
		Intent intent = new Intent(getActivity(), PlacesDetailsActivity.class);
		intent.putExtra("place", p);
		startActivity(intent);
	}
}
