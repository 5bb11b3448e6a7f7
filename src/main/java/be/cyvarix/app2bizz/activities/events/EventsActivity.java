/*
 * Hosts two event views in a swipeable pager with a matching tab bar: page 0 is the event list and
 * page 1 the calendar. onCreate builds the pager adapter and the tabs, and the tab listener moves
 * the pager to the chosen tab. The tab titles are set in the same order as the pages.
 */
package be.cyvarix.app2bizz.activities.events;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.dieterennews.R;

import java.util.ArrayList;

public class EventsActivity extends App2BizzSherlockActivity implements
		UnderlinedTabbar.onTabChangedListener, UnderlinedTabbar.onTabCreatedListener {

	private ViewPager mViewPager;
	private int mSelectedPosition = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		UnderlinedTabbar tabs = (UnderlinedTabbar) findViewById(R.id.tabs);

		mViewPager = (ViewPager) findViewById(R.id.events_viewpager);

		FixedFragmentStatePagerAdapter pagerAdapter = new FixedFragmentStatePagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// A new fragment is created for each position requested, and the state pager
				// adapter decides when to ask.
				return (position == 0) ? new EventsListFragment()
						: new AgendaFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		};

		mViewPager.setAdapter(pagerAdapter);

		if (AppUtils.isNavigationTextColorPresent()) {
			// The underline takes the navigation bar title colour, but only when a navigation text
			// colour is set.
			tabs.underlineColor = Color.parseColor(App2biz.style.navigation_bar_title_text_color);
		}
		tabs.setOnTabChangedListener(this);
		tabs.setOnTabCreatedListener(this);
		
		String listeStr = getString(R.string.liste);
		// Upper-cases only the first character of the localized string, so "liste" becomes
		// "Liste".
		listeStr = listeStr.substring(0, 1).toUpperCase()
				+ listeStr.substring(1);

		ArrayList<String> tabTitles = new ArrayList<String>();
		tabTitles.add(listeStr);

		tabTitles.add(getString(R.string.calendar));

		tabs.setTabs(tabTitles);
	}

	@Override
	public void onTabChanged(int position, Tab tab, Object obj,
			ViewGroup container) {
		// Moves the pager only when a tab other than the page shown is selected; a swipe moves the
		// pager without a tab change.
		if (mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
			mSelectedPosition = position;
		}
	}
	@Override
	public void onTabCreated(int position, Tab tab, Object obj,
			ViewGroup container) {

		// Each tab's title is set again from its position: 1 is the calendar, and every other
		// position gets the capitalized list label, matching the order given to setTabs.
		TextView title = (TextView) tab.findViewById(R.id.tab_button);
		String listeStr = getString(R.string.liste);
		
	title
				.setText((position == 1) ? getString(R.string.calendar)
						: listeStr.substring(0, 1).toUpperCase()
								+ listeStr.substring(1));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.events_activity;
	}

	@Override
	protected void recupComponents() {

	}

	@Override
	protected void initializeComponents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getResources().getString(R.string.agenda));
	}

	
}
