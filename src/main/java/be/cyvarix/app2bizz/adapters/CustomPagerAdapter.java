/*
 * Builds one pager page per list item by inflating a given layout and passing it to onPageCreated,
 * which subclasses fill. Each page view is also its own key, so instantiateItem, destroyItem and
 * isViewFromObject agree on identity.
 */
package be.cyvarix.app2bizz.adapters;

import java.util.List;

import org.holoeverywhere.LayoutInflater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;

/**
 * One page per item: inflates pageLayout with the pager's context and hands it to onPageCreated.
 */
public abstract class CustomPagerAdapter extends PagerAdapter {

	private int mLayoutId;
	private List<?> mItems;
	private JazzyViewPager mPager;

	public CustomPagerAdapter(int pageLayout, List<?> items, JazzyViewPager pager) {
		mLayoutId = pageLayout;
		mItems = items;
		mPager = pager;
	}

	public abstract void onPageCreated(ViewGroup container, View page, int position, Object item);

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflating with the pager's context gives pages the pager's theme; attach is false
		// because the view is added just below.
		View page = LayoutInflater.inflate(mPager.getContext(), mLayoutId, container, false);
		container.addView(page);
		// The page is already in the container when the subclass fills it.
		onPageCreated(container, page, position, mItems.get(position));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}
}
