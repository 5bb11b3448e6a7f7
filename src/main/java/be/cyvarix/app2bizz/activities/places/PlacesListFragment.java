/*
 * Lists places handed over in the fragment arguments, sorted by distance and trimmed to the host's
 * distance filter once the view exists, and opens PlacesDetailsActivity for the tapped row.
 * mPlaces is the single list shared by the adapter, the click listener and
 * refreshDataWithArrayList, so rows, clicks and refreshes all index the same data by position. The
 * host activity is cast to PlacesActivity to read the filter.
 */
package be.cyvarix.app2bizz.activities.places;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Place;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.ListFragment;

public class PlacesListFragment extends ListFragment {

	private ArrayList<Place> mModels;
	private ArrayList<Place> mPlaces;
	private ArrayList<Place> mSavedTempModels;

	/**
	 * The list travels as a Serializable argument, so it is available again when the fragment is
	 * recreated.
	 */
	public static PlacesListFragment newInstance(ArrayList<Place> models) {
		PlacesListFragment frag = new PlacesListFragment();
		Bundle b = new Bundle();
		b.putSerializable("models", models);
		frag.setArguments(b);
		
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		mModels = new ArrayList<Place>();
		mPlaces = new ArrayList<Place>();
		if(b != null) {
			// Copying into a new mPlaces keeps the sort and the later removals from reordering or
			// shrinking the list object held in the arguments.
			mPlaces.addAll((ArrayList<Place>)b.getSerializable("models"));
			Collections.sort(mPlaces, new ITKit.DistanceComparator("distance"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The adapter and click listener are installed even with no place, so a later refresh shows.
		if(isAdded() && mPlaces != null)  {
			if(getActivity() != null) {
				// The filter is in kilometres and Place.distance in metres. With a filter of 5 the
				// cutoff is 5000, so a place at 7200 is dropped, one at 4800 stays, and places
				// with a null distance are always kept.
				int distanceFilter = ((PlacesActivity)getActivity()).getDistanceFilter();
				ArrayList<Place> pl = new ArrayList<Place>();
				for(Place p : mPlaces) {
					if(p.distance != null && p.distance > distanceFilter * 1000) {
						pl.add(p);
					}
				}
				// Removal happens after the loop because removing while iterating would throw
				// ConcurrentModificationException. refreshDataWithArrayList replaces the list
				// without repeating this step.
				mPlaces.removeAll(pl);
			}
			setListAdapter(getModelsListAdapter(mPlaces));
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getSupportActivity(), PlacesDetailsActivity.class);
					// position indexes mPlaces directly, which is the same list the adapter was
					// built on, so the tapped row and the sent Place match.
					intent.putExtra("place", mPlaces.get(position));
					startActivity(intent);
				}
			});
		}
	}

	private UniversalAdapter getModelsListAdapter(ArrayList<Place> places) {
		return new UniversalAdapter(getSupportActivity(), R.layout.places_list_row, places) {
			@Override
			public void onNewViewCreated(UniversalAdapter.ViewHolder holder, View convertView) {
				super.onNewViewCreated(holder, convertView);
				// The views are registered in order and read back by index 0 to 3 in onViewLoaded,
				// so changing this order breaks the casts there.
				holder.recupView(convertView, R.id.place_row_name, "title");
				holder.recupView(convertView, R.id.place_row_distance, "distance");
				holder.recupView(convertView, R.id.place_row_image, "image");
				holder.recupView(convertView, R.id.place_row_category, "cat");
			}
			@Override
			public void onViewLoaded(Object obj, int position, UniversalAdapter.ViewHolder holder, View convertView) {
				super.onViewLoaded(obj, position, holder, convertView);

				Place p = mPlaces.get(position);
				if(p != null) {
					TextView title = (TextView) holder.getView(0);
					TextView distance = (TextView) holder.getView(1);
					ImageView image = (ImageView) holder.getView(2);
					
					// A place's segment label, when present, replaces its title in the list.
					title.setText(p.segment != null ? p.segment : p.title);
					if(p.distance != null) {
						// Distances under 1000 show whole metres, e.g. 850 gives "850m". Larger
						// ones show kilometres with one decimal, e.g. 2345 gives "2.3km".
						if(p.distance < 1000) {
							distance.setText(String.format("%.0fm", p.distance));
						} else {
							distance.setText(String.format("%.1fkm", p.distance/1000));
						}
					}
					if(p.category_id != null) {
						Category c = null;
						try {
							// The category is looked up by id each time a row is bound; on
							// SQLException or no match the category label is cleared.
							List<Category> cats = App2biz.dbh.getDao(Category.class).queryForEq("id", p.category_id);
							if(cats != null && cats.size() > 0) {
								c = cats.get(0);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
						if(c != null) {
							((TextView)holder.getView(3)).setText(c.name);
						} else {
							((TextView)holder.getView(3)).setText("");
						}
						// The thumbnail URL is the server base plus the place's small_image path,
						// and it is loaded only inside the category branch.
						App2biz.loader.displayImage(AppConstants.SERVER_URL+p.small_image, image);
					}
				}
			}
		};
	}
	
	/**
	 * A null list is ignored. Otherwise the same mPlaces instance is cleared and refilled, and
	 * notifying the adapter redraws rows from the new contents, with each place also printed to
	 * standard output.
	 */
	public void refreshDataWithArrayList(ArrayList<Place> list) {
		if(list != null) {
			if(mPlaces == null) {
				mPlaces = new ArrayList<Place>();
			}
			mPlaces.clear();
			mPlaces.addAll(list);
			
			for(Place p : mPlaces) {
				System.out.println(p.toString());
			}
			
			// Before onViewCreated there is no adapter yet, so the new list is only stored and
			// will be filtered and shown when the view is built.
			if(getListAdapter() != null) {
				((UniversalAdapter)getListAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * This only redraws the rows from mPlaces as they stand; the distance argument is not read
	 * here.
	 */
	public void sortByDistance(int distance) {
		((UniversalAdapter)getListAdapter()).notifyDataSetChanged();
	}
}
