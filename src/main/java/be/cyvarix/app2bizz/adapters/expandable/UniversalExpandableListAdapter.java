/*
 * Feeds an expandable list from a caller-owned list of Section objects: each section is a group
 * whose children are its items. Group and child views are inflated from the two layouts only when
 * no recycled view is passed. Every call hands the view to onGroupViewCreated or
 * onElementViewCreated to bind, so subclasses must fully reset recycled views. Positions double as
 * ids.
 */
package be.cyvarix.app2bizz.adapters.expandable;

import java.util.ArrayList;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.BaseExpandableListAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expandable list over the caller's sections: one headerLayout per section, one rowLayout per item.
 */
public abstract class UniversalExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private int mHeaderLayoutId, mRowLayoutId;
	/**
	 * Held by reference, not copied; after changing it, call notifyDataSetChanged so counts and
	 * views are fetched again.
	 */
	private ArrayList<Section> mSections;

	public UniversalExpandableListAdapter(Context context, int headerLayout, int rowLayout, ArrayList<Section> sections) {
		mContext = context;
		mHeaderLayoutId = headerLayout;
		mRowLayoutId = rowLayout;
		mSections = sections;
	}

	public abstract void onGroupViewCreated(Section item, int groupPosition, boolean isExpanded, View view);

	public abstract void onElementViewCreated(Object item, int groupPosition, int childPosition, boolean isLastElement, View view);

	@Override
	public int getGroupCount() {
		return mSections.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mSections.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mSections.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mSections.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in each group, so only the pair of group and child position
		// identifies a row.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are plain positions and change when sections or items move.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.inflate(mContext, mHeaderLayoutId, parent, false);
		}
		// Called on every bind, new or recycled, with the current expanded state, so a header can
		// show whether it is open.
		onGroupViewCreated(mSections.get(groupPosition), groupPosition, isExpanded, convertView);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.inflate(mContext, mRowLayoutId, parent, false);
		}
		// The last-child flag is passed on so the row can differ for the final item of its group.
		onElementViewCreated(getChild(groupPosition, childPosition), groupPosition, childPosition, isLastChild, convertView);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, which the list needs before it reports child clicks.
		return true;
	}
}
