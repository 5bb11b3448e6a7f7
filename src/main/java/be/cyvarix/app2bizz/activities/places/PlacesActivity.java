/*
 * Lists places from the database on two pager pages, a list and a map, filtered by category and by
 * a radius in kilometres. initializeComponents loads every place not marked deleted and stores
 * each one's distance from the user's last known location. It then groups the places by category
 * into mHashmap and builds both tab bars and the pager. Choosing a category tab sends that
 * category's places to both pages. The list page also gets the radius filter and a sort by
 * distance; the map page gets neither. A seek bar in a drop-down popup on the action bar sets the
 * radius and reapplies it to the list page.
 */
package be.cyvarix.app2bizz.activities.places;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.custom.NonSwipableJazzyViewPager;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Place;
import be.cyvarix.app2bizz.tools.LocationHelper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.holoeverywhere.widget.SeekBar;
import org.holoeverywhere.widget.TextView;

public class PlacesActivity extends App2BizzSherlockActivity implements ViewPager.OnPageChangeListener
{
	private NonSwipableJazzyViewPager 		mViewPager;
	private FixedFragmentStatePagerAdapter 	mAdapter;
	private UnderlinedTabbar 		mCategoriesTabBar;
	private UnderlinedTabbar 		mListMapTabbar;
	/**
	 * The titles are static, so every instance shares them; each call to initializeComponents
	 * reassigns them.
	 */
	private static String[] 				TABS_TITLES;
	/**
	 * Key 0 maps to the full mAllPlaces list. Any other key is a category id mapped to that
	 * category's places.
	 */
	private HashMap<Integer, ArrayList<Place>> mHashmap;
	private ArrayList<Place> mAllPlaces;
	private ArrayList<Category> mCategories;
	private LocationHelper mLocationHelper;
	/**
	 * Radius in kilometres. It is both the seek bar's starting value and maximum, and the cutoff
	 * removeByDistance compares against after converting it to metres.
	 */
	private int mCurrentDistance = 100;
	
	/**
	 * Index into mCategories, where 0 is the synthetic "all" entry.
	 */
	private int mTabBarIndexSelected = 0;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.places_activity;
	}

	@Override
	protected void recupComponents()
	{
		// initializeComponents uses these views, so they must be looked up before it runs.
		mViewPager = (NonSwipableJazzyViewPager)findViewById(R.id.places_viewpager);
		mCategoriesTabBar = (UnderlinedTabbar)findViewById(R.id.places_tabbar);		
		mListMapTabbar = (UnderlinedTabbar)findViewById(R.id.places_listmap_tabbar);		
	}

	@Override
	protected void initializeComponents()
	{
		// TOP TABBAR
		// GET COLOR FROM NAVIGATION BAR TITLE TEXT COLOR
		if(App2biz.style.navigation_bar_title_text_color != null)
			mCategoriesTabBar.underlineColor = Color.parseColor(App2biz.style.navigation_bar_title_text_color);
		
		// TABBAR (MAP/LIST)
		String list = getString(R.string.liste);
		// Upper-cases only the first character, so the string resource must not be empty.
		String listuppercase = list.substring(0,1).toUpperCase()+list.substring(1);
		TABS_TITLES = new String[]{listuppercase, getString(R.string.map)};

		mHashmap = new HashMap<Integer, ArrayList<Place>>();
		mAllPlaces = new ArrayList<Place>();
		mCategories = new ArrayList<Category>();
		try {
			mAllPlaces.addAll(App2biz.dbh.getDao(Place.class).queryBuilder().where().isNull("deleted_at").query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		mLocationHelper = new LocationHelper(this)
		{
			@Override
			public void onConnected()
			{
				super.onConnected();
				// The location is kept in App2biz.userLocation. Distances are recomputed here only
				// once the pager adapter exists; before that, the direct call in
				// initializeComponents covers it.
				App2biz.userLocation = mLocationHelper.getLastLocation();
				if(mAdapter != null)
				{
					setDistanceToPlaces(mAllPlaces);
				}
			}
		};
		mLocationHelper.connect(this);
		// Uses whatever location App2biz.userLocation already holds. If it is null, no distance is
		// set.
		setDistanceToPlaces(mAllPlaces);
		
		initAndCreateHashMap();
		createTabBars();
		createCategoriesTabBar();
		createViewPagerAdapter();
		
		// Applies the starting 100 km radius to the list page, but only if that fragment already
		// exists.
		filterByDistance(mCurrentDistance);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setHomeButtonEnabled(false);
		ab.setLogo(null);
		
		// Picks the platform's home id on Honeycomb and later, and the ActionBarSherlock id before
		// that. The icon and its parent are then hidden.
		View homeIcon = this.findViewById(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.id.home : com.actionbarsherlock.R.id.abs__home);
        ((View) homeIcon.getParent()).setVisibility(View.GONE);
        homeIcon.setVisibility(View.GONE);
        ab.setDisplayShowTitleEnabled(false);
	}

	private void initAndCreateHashMap()
	{
		// Key 0 holds mAllPlaces itself, so sorting that list below also reorders what key 0
		// returns.
		mHashmap.put(0, mAllPlaces);
		
		Category all = new Category();
		// The "all" entry's id "0" parses to key 0, so selecting it in filterByDistance resolves
		// to every place.
		all.id =String.valueOf(0);
		all.name = getString(R.string.all);
		mCategories.add(all);
		
		Collections.sort(mAllPlaces, new ITKit.DistanceComparator("distance"));
		
		for(Place p:mAllPlaces)
		{
			try
			{
				ArrayList<Category> cats = (ArrayList<Category>)App2biz.dbh.getDao(Category.class).queryBuilder().where().eq("id", p.category_id).query();
				if(cats.size() > 0)
				{
					Category cat = cats.get(0);
					// Duplicate detection depends on Category's equals. Only the part after index
					// 0 is sorted, so "all" stays the first tab.
					if(!mCategories.contains(cat))
					{
						mCategories.add(cat);
						Collections.sort(mCategories.subList(1, mCategories.size()), new ITKit.NameComparator("name", this));
					}
				}
			}
			catch(SQLException e)
			{
				e.printStackTrace();
			}
			// Places with category_id 0 go only into the key 0 list and get no category bucket of
			// their own.
			if(p.category_id != 0)
			{
				if(mHashmap.containsKey(p.category_id))
				{
					ArrayList<Place> placesForCategory = mHashmap.get(p.category_id);
					placesForCategory.add(p);
				}
				else
				{
					ArrayList<Place> placesForCategory = new ArrayList<Place>();
					placesForCategory.add(p);
					mHashmap.put(p.category_id, placesForCategory);
				}
			}
		}
	}
	
	private void createTabBars()
	{
		ArrayList<String> strings = new ArrayList<String>();
		strings.add(TABS_TITLES[0]);
		strings.add(TABS_TITLES[1]);
		mListMapTabbar.setTabs(strings);
		
		if(App2biz.style.navigation_bar_title_text_color != null)
			mListMapTabbar.underlineColor = Color.parseColor(App2biz.style.navigation_bar_title_text_color);
		mListMapTabbar.setOnTabCreatedListener(new UnderlinedTabbar.onTabCreatedListener()
		{
			@Override
			public void onTabCreated(int position, Tab tab, Object obj, ViewGroup container)
			{
				TextView title = (TextView) tab.findViewById(R.id.tab_button);
				String text = (String)obj;
				title.setText(text);
			}
		});
		mListMapTabbar.setOnTabChangedListener(new UnderlinedTabbar.onTabChangedListener()
		{
			@Override
			public void onTabChanged(int position, Tab tab, Object obj, ViewGroup container)
			{
				mViewPager.setCurrentItem(position);
			}
		});
		
		// Hide top tabbar if only 1 category it's foolish to use it
		if(mHashmap.keySet().size() == 1)
			mCategoriesTabBar.setVisibility(View.GONE);
		else
			mCategoriesTabBar.setVisibility(View.VISIBLE);
	}
	
	private void createViewPagerAdapter()
	{
		// VIEW PAGER
		mAdapter = new FixedFragmentStatePagerAdapter(getSupportFragmentManager())
		{
			@Override
			public int getCount()
			{
				return 2;
			}
			@Override
			public Fragment getItem(int position)
			{
				// Both pages receive the same list instance, since key 0 maps to mAllPlaces.
				return position == 0 ? PlacesListFragment.newInstance(mHashmap.get(0)) : PlacesMapFragment.newInstance(mAllPlaces);
			}
			@Override
		    public CharSequence getPageTitle(int position)
			{
				return TABS_TITLES[position];
			}
		};
		
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
	}

	private void createActionbarTabView(ActionBar.Tab t, String text)
	{
		TextView textview = new TextView(this);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		textview.setLayoutParams(p);
		textview.setText(text);
		
		textview.setGravity(Gravity.CENTER);
		t.setCustomView(textview);
	}
	private void createCategoriesTabBar()
	{
		mCategoriesTabBar.setTabs(mCategories);
		mCategoriesTabBar.setOnTabCreatedListener(new UnderlinedTabbar.onTabCreatedListener()
		{
			@Override
			public void onTabCreated(int position, Tab tab, Object obj, ViewGroup container)
			{
				TextView title = (TextView) tab.findViewById(R.id.tab_button);
				Category c = (Category)obj;
				title.setText(c.name);
			}
		});
		mCategoriesTabBar.setOnTabChangedListener(new UnderlinedTabbar.onTabChangedListener()
		{
			@Override
			public void onTabChanged(int position, Tab tab, Object obj, ViewGroup container)
			{
				mTabBarIndexSelected = position;
				ArrayList<Place> places;
				if(position == 0)
				{
					// Position 0 on the category bar is the "all" entry, so it reads mAllPlaces
					// directly.
					places = mAllPlaces;
				}
				else
				{
					Category c = mCategories.get(position);
					places = mHashmap.get(Integer.valueOf(c.id));
				}

				PlacesListFragment f = (PlacesListFragment)mAdapter.getFragmentAtIndex(0);
				if(f != null)
				{
					// removeByDistance returns a new list, so the sort that follows never reorders
					// the lists stored in mHashmap.
					places = removeByDistance(places);
					Collections.sort(places, new ITKit.DistanceComparator("distance"));
					
					f.refreshDataWithArrayList(places);
				}
				PlacesMapFragment frag = (PlacesMapFragment)mAdapter.getFragmentAtIndex(1);
				if(frag != null)
				{
					ArrayList<Place> pl = null;
					
					if(position == 0)
					{
						try
						{
							// For "all", the map page gets a fresh database query rather than
							// mAllPlaces, and no radius filter is applied on either branch.
							pl = (ArrayList<Place>)App2biz.dbh.getDao(Place.class).queryBuilder().where().isNull("deleted_at").query();
						}
						catch(SQLException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						Category cat = mCategories.get(position);
						pl = mHashmap.get(Integer.valueOf(cat.id));
					}
					frag.refreshWithPlaces(pl);
				}
			}
		});
	}
	

	private void setDistanceToPlaces(ArrayList<Place> places)
	{
		if(App2biz.userLocation != null)
		{
			Location placeLoc = new Location("");
			
			for(Place p:places)
			{
				// A place without coordinates keeps no distance, as the map shows it with no marker.
				if(p.latitude == null || p.longitude == null) continue;
				placeLoc.setLatitude(p.latitude.floatValue());
				placeLoc.setLongitude(p.longitude.floatValue());
				float[] distances = new float[1];
				// The place is the start point and the user the end point. The result is in metres
				// and is saved to the database for each place.
				Location.distanceBetween(p.latitude.floatValue(), p.longitude.floatValue(), App2biz.userLocation.getLatitude(), App2biz.userLocation.getLongitude(), distances);
				p.distance = distances[0];
				try
				{
					App2biz.dbh.getDao(Place.class).createOrUpdate(p);
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}
	@Override
	public void onPageSelected(int position)
	{
		mCategoriesTabBar.setSelectedItem(position, mCategoriesTabBar.root);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// The drop-down runs from 0 to the current radius in kilometres.
		SeekBar seekBar = addDropDownSeekBar(this, menu, "Distance");
		seekBar.setMax(mCurrentDistance);
		return true;
	}

	private SeekBar addDropDownSeekBar(Context context, Menu menu, String title)
	{
		final View contentView = LayoutInflater.from(context).inflate(R.layout.drop_down_seek_bar, null);
		SeekBar seekBar = (SeekBar)contentView.findViewById(R.id.drop_down_seek_bar);
		seekBar.setProgress(mCurrentDistance);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// The filter runs only when the user lets go of the thumb, while onProgressChanged
				// updates the label on every move.
				mCurrentDistance = seekBar.getProgress();
				filterByDistance(mCurrentDistance);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2)
			{
				TextView txt = (TextView)contentView.findViewById(R.id.dropdown_distance_text);
				txt.setText(progress+"km");
			}
		});
		final PopupWindow popupWindow = new PopupWindow(context, null, android.R.attr.actionDropDownStyle);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(contentView);
		// The popup is sized to its unconstrained content plus the background's padding. For
		// example, content of 200 by 80 with 8 px padding on each side gives 216 by 96.
		setPopupSize(popupWindow);
		final int paddingTop = getPaddingTop(popupWindow);
		MenuItem menuItem = menu.add("");
		FrameLayout button = createActionButton(context, title);
		menuItem.setActionView(button);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Shifts the popup up by its background's top padding so its content starts right
				// under the button.
				popupWindow.showAsDropDown(v, 0, -paddingTop);
			}
		});
		return seekBar;
	}
	
	private FrameLayout createActionButton(Context context, String title)
	{
		FrameLayout frame = new FrameLayout(context, null, android.R.attr.actionButtonStyle);
		frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView txt = new TextView(this);
		txt.setText("KM?");
		txt.setTextColor(Color.WHITE);
		txt.setTypeface(Typeface.DEFAULT_BOLD);
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgParams.gravity = Gravity.CENTER;
		txt.setLayoutParams(imgParams);
		frame.addView(txt);
		return frame;
	}
	
	private void setPopupSize(PopupWindow popupWindow)
	{
		View contentView = popupWindow.getContentView();
		
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		contentView.measure(unspecified, unspecified);
		
		int width = contentView.getMeasuredWidth();
		int height = contentView.getMeasuredHeight();
		
		Drawable background = popupWindow.getBackground();
		if(background != null) 
		{
			Rect rect = new Rect();
			background.getPadding(rect);
			width += rect.left + rect.right;
			height += rect.top + rect.bottom;
		}
		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
	}

	private int getPaddingTop(PopupWindow popupWindow)
	{
		Drawable background = popupWindow.getBackground();
		int paddingTop;
		if(background == null)
		{
			paddingTop = 0;
		}
		else
		{
			Rect padding = new Rect();
			background.getPadding(padding);
			paddingTop = padding.top;
		}
		return paddingTop;
	}
	
	private ArrayList<Place> removeByDistance(ArrayList<Place> places)
	{
		ArrayList<Place> pl = new ArrayList<Place>();
		for(Place p:places)
		{
			// A place with no distance is kept. Otherwise it is kept only within the radius in
			// metres: with 100 km, 80 000 m is kept and 120 000 m is dropped.
			if(p.distance != null && !(p.distance <= (mCurrentDistance*1000)))	continue;
			pl.add(p);
		}
		return pl;
	}
	
	private void filterByDistance(int distance)
	{
		PlacesListFragment f = (PlacesListFragment)mAdapter.getFragmentAtIndex(0);
		if(f != null)
		{
			// Uses the tab chosen last. The id parses to a mHashmap key, and the list is copied
			// first so filtering leaves the stored lists as they are. Unlike a tab change, no
			// distance sort follows.
			Category c = mCategories.get(mTabBarIndexSelected);
			ArrayList<Place> places = new ArrayList<Place>();
			places.addAll(mHashmap.get(Integer.valueOf(c.id)));
			places = removeByDistance(places);
			f.refreshDataWithArrayList(places);
		}
	}

	public int getDistanceFilter()
	{
		return mCurrentDistance;
	}
	
	public final static int INTENT_SETTINGS = 112;
}
