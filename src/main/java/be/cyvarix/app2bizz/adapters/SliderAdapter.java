/*
 * Lets subclasses build and react to the slides of a JazzyViewPager. For each page passed to
 * onPageCreated, a click listener is attached that reports that page's own item, then
 * onSlideCreated lets the subclass bind the view.
 */
package be.cyvarix.app2bizz.adapters;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;

/**
 * Pager of clickable slides, each one an R.layout.slider_element (the ids SliderElement reads).
 */
public abstract class SliderAdapter extends CustomPagerAdapter {

	public SliderAdapter(JazzyViewPager pager, List<?> items) {
		super(R.layout.slider_element, items, pager);
	}

	public abstract void onSlideCreated(ViewGroup container, View slide, int position, Object item);

	public abstract void onSlideClicked(View view, Object item);

	@Override
	public void onPageCreated(ViewGroup container, View page, int position, final Object item) {
		// The listener captures this page's item, so a click always reports the item the page was
		// created for, even after other pages are built.
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSlideClicked(v, item);
			}
		});
		onSlideCreated(container, page, position, item);
	}
}
