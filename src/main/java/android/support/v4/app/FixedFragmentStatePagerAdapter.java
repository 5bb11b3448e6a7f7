/*
 * Lets callers reach the fragment currently alive at a pager position: instantiateItem records
 * each fragment the superclass creates or restores under its position, and destroyItem drops that
 * entry, so getFragmentAtIndex answers only for pages the pager still holds.
 */
package android.support.v4.app;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that keeps the live fragment of each position, for getFragmentAtIndex.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private final SparseArray<Fragment> mLiveFragments = new SparseArray<Fragment>();

	public FixedFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mLiveFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is removed before the superclass call, so the map never holds a fragment that
		// is being torn down.
		mLiveFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	/** The fragment shown at position, or null while that page is not instantiated. */
	public Fragment getFragmentAtIndex(int position) {
		return mLiveFragments.get(position);
	}
}
