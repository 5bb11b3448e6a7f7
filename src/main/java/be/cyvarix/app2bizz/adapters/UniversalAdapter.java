/*
 * Drives a list view from a caller-owned list with the view-holder pattern. getView inflates a row
 * only when no recycled view is given and runs onNewViewCreated once to look up the row's
 * children. The children go into a ViewHolder that is stored as the view tag. On every call it
 * runs onViewLoaded with the item, so subclasses rebind recycled rows. The list is held by
 * reference, so changes to it show after notifyDataSetChanged.
 */
package be.cyvarix.app2bizz.adapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.LayoutInflater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter over the caller's own list: inflates rowLayout, lets onNewViewCreated fill the row's
 * ViewHolder once, then calls onViewLoaded on every bind.
 */
public class UniversalAdapter extends BaseAdapter {

	private Context mContext;
	private int mLayoutId;
	/**
	 * Read on each getCount and getItem call; a null list counts as empty.
	 */
	private List<?> mItems;

	public UniversalAdapter(Context context, int rowLayout, List<?> items) {
		mContext = context;
		mLayoutId = rowLayout;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.inflate(mContext, mLayoutId, parent, false);
			holder = new ViewHolder();
			onNewViewCreated(holder, convertView);
			// The tag keeps the holder with the recycled view, so the findViewById lookups run
			// once per inflated row instead of on every bind.
			convertView.setTag(holder);
		} else {
			// A convertView is assumed to be a row this adapter inflated, with a ViewHolder as its
			// tag.
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so it must set every view state it uses, or values
		// left from another item remain.
		onViewLoaded(getItem(position), position, holder, convertView);
		return convertView;
	}

	/** Called once per inflated row, to register its views in the holder. */
	public void onNewViewCreated(ViewHolder holder, View convertView) {
	}

	/** Called each time a row shows item. */
	public void onViewLoaded(Object item, int position, ViewHolder holder, View convertView) {
	}

	/** Views of one row, found once and read back by key or by registration order. */
	public static class ViewHolder {
		/**
		 * Registration order gives the index for getView(int): the first recupView call is index
		 * 0.
		 */
		private ArrayList<View> mViews = new ArrayList<View>();
		private HashMap<String, View> mViewsByKey = new HashMap<String, View>();

		@SuppressWarnings("unchecked")
		public <T extends View> T recupView(View parent, int id, String key) {
			// Null when the id is not in parent; the null is still recorded at its index and key.
			View v = parent.findViewById(id);
			mViews.add(v);
			// A repeated key replaces the earlier view in the map, but the list keeps both
			// entries.
			mViewsByKey.put(key, v);
			return (T) v;
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T getView(int index) {
			return (T) mViews.get(index);
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T getView(String key) {
			return (T) mViewsByKey.get(key);
		}
	}
}
