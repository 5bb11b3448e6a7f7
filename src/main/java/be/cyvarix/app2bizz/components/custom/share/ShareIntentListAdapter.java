/*
 * ArrayAdapter whose rows come from one layout. getView reuses the recycled row when there is one,
 * otherwise it inflates rowLayout. It always hands the row, its position and the whole array to
 * onRowInflated to bind.
 */
package be.cyvarix.app2bizz.components.custom.share;

import org.holoeverywhere.LayoutInflater;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * List adapter over an array (e.g. the ResolveInfos of a share dialog): each row is rowLayout,
 * filled by onRowInflated.
 */
public abstract class ShareIntentListAdapter extends ArrayAdapter<Object> {

	private int mLayoutId;
	/**
	 * The same array given to ArrayAdapter, passed whole to onRowInflated so a row can be bound
	 * from items[position].
	 */
	private Object[] mItems;

	public ShareIntentListAdapter(Context context, int rowLayout, Object[] items) {
		super(context, rowLayout, items);
		mLayoutId = rowLayout;
		mItems = items;
	}

	public abstract void onRowInflated(int position, View row, Object[] items);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.inflate(getContext(), mLayoutId, parent, false);
		// Called for recycled rows too, so the subclass must reset every view it sets.
		onRowInflated(position, row, mItems);
		return row;
	}
}
