package be.cyvarix.app2bizz.activities.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.SliderAdapter;
import be.cyvarix.app2bizz.comparators.AppActivityByDateComparator;
import be.cyvarix.app2bizz.components.custom.container.SliderElement;
import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.exceptions.InvalidFilterException;
import be.cyvarix.app2bizz.model.classes.AppActivity;
import be.cyvarix.app2bizz.tools.DateUtils;

import com.crashlytics.android.Crashlytics;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class ActivitiesActivity extends App2BizzSherlockActivity {

	private ArrayList<AppActivity> appActivities;
	private JazzyViewPager viewPager;
	private Button todayButton;
	private Button weekendButton;
	private Button monthButton;
	private Button newButton;
	private Button originalButton;
	private Button nearmeButton;
	private LocationManager mLocationManager;
	private TextView privileges;
	private Button mActivateLocationButton;

	/**
	 * The empty list stays in place if the query in recupComponents throws SQLException, so the
	 * slider and the filters then see no activities instead of null.
	 */
	public ActivitiesActivity() {
		this.appActivities = new ArrayList<AppActivity>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void customize() {
		super.customize();
	}

	protected void recupComponents() {
		this.viewPager = (JazzyViewPager) this.findViewById(R.id.viewPager);
		this.todayButton = (Button) this.findViewById(R.id.today_button);
		this.weekendButton = (Button) this.findViewById(R.id.weekend_button);
		this.monthButton = (Button) this.findViewById(R.id.month_bouton);
		this.newButton = (Button) this.findViewById(R.id.new_button);
		this.originalButton = (Button) this.findViewById(R.id.original_button);
		this.nearmeButton = (Button) this.findViewById(R.id.nearme_button);
		this.privileges = (TextView) findViewById(R.id.all_privileges);
		this.mActivateLocationButton = (Button) findViewById(R.id.activateLocationButton);

		// preparing for nearme-filter
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		try {
			// Loads only visible activities whose end_at is at or after the current time,
			// written in UTC, with the same pattern the filters use to parse begin_at and end_at.
			this.appActivities = (ArrayList<AppActivity>) App2biz.dbh
					.getDao(AppActivity.class).queryBuilder()
					.orderBy("end_at", false).where().eq("visible", true)
					.and()
					.rawComparison("end_at", ">=", DateUtils.dateToString(new Date())).query();

			// This NullPointerException is not caught by the SQLException handler below, so it
			// leaves recupComponents after the error toast.
			if (this.appActivities == null) {
				AppUtils.showToastError(this);
				throw new NullPointerException(
						"Impossible de récupérer les activités");
			}

			// The comparator's order replaces the end_at descending order from the query.
			Collections.sort(this.appActivities,
					new AppActivityByDateComparator());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void initializeComponents() {
		if (this.viewPager != null) {
			this.viewPager.setAdapter(getSliderAdapter());
		}
		// getSliderAdapter must run before this line because it passes this field to the adapter;
		// the field is not read again afterwards.
		this.viewPager = null;

		// checkButtons never returns false; a missing button throws instead. originalButton and
		// privileges are checked later, inside assignButtonsClickListeners.
		if (checkButtons() == false) {
			return;
		}

		styleButtons();
		assignButtonsClickListeners();
		// Must come last because styling and listener assignment both read these fields.
		// privileges and mActivateLocationButton are kept, and onResume still uses the latter.
		releaseButtons();
	}

	private void releaseButtons() {
		this.todayButton = null;
		this.weekendButton = null;
		this.monthButton = null;
		this.newButton = null;
		this.originalButton = null;
		this.nearmeButton = null;
	}

	/**
	 * Styles the buttons in a fixed order. A missing button stops the rest, leaves the earlier
	 * ones styled and shows a toast instead of crashing.
	 */
	private void styleButtons() {
		try {
			if (AppUtils.isNavigationTextColorPresent()) {
				int backgroundColor = Color.WHITE;
				int textColor = Color.BLACK;
				if (todayButton == null) {
					throw new NullPointerException("todayButton is null");
				}
				this.todayButton.setBackgroundColor(backgroundColor);
				this.todayButton.setTextColor(textColor);

				if (weekendButton == null) {
					throw new NullPointerException("weekendButton is null");
				}
				this.weekendButton.setBackgroundColor(backgroundColor);
				this.weekendButton.setTextColor(textColor);

				if (monthButton == null) {
					throw new NullPointerException("monthButton is null");
				}
				this.monthButton.setBackgroundColor(backgroundColor);
				this.monthButton.setTextColor(textColor);

				if (newButton == null) {
					throw new NullPointerException("newButton is null");
				}
				this.newButton.setBackgroundColor(backgroundColor);
				this.newButton.setTextColor(textColor);

				if (originalButton == null) {
					throw new NullPointerException("originalButton is null");
				}
				this.originalButton.setBackgroundColor(backgroundColor);
				this.originalButton.setTextColor(textColor);

				if (nearmeButton == null) {
					throw new NullPointerException("nearmeButton is null");
				}
				this.nearmeButton.setBackgroundColor(backgroundColor);
				this.nearmeButton.setTextColor(textColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Impossible de colorer les boutons");
			Toast.makeText(this, "Impossible de colorer les boutons",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Assign the buttons click listeners.
	 */
	private void assignButtonsClickListeners() {
		// As in styleButtons, a missing view stops assignment for the views after it, and the
		// error is only logged and shown as a toast.
		try {
			if (this.todayButton == null) {
				throw new NullPointerException("todayButton is null");
			}
			this.todayButton.setOnClickListener(getListClickListener("today"));

			if (this.weekendButton == null) {
				throw new NullPointerException("weekendButton is null");
			}
			this.weekendButton
					.setOnClickListener(getListClickListener("weekend"));

			if (this.monthButton == null) {
				throw new NullPointerException("monthButton is null");
			}
			this.monthButton.setOnClickListener(getListClickListener("month"));

			if (this.newButton == null) {
				throw new NullPointerException("newButton is null");
			}
			this.newButton.setOnClickListener(getListClickListener("new"));

			if (this.originalButton == null) {
				throw new NullPointerException("originalButton is null");
			}
			this.originalButton
					.setOnClickListener(getListClickListener("original"));

			if (this.nearmeButton == null) {
				throw new NullPointerException("nearmeButton is null");
			}
			// The near-me button goes through nearMeClickListener, which checks GPS and the last
			// known location before building the list.
			this.nearmeButton.setOnClickListener(nearMeClickListener);

			// all privileges
			if (this.privileges == null) {
				throw new NullPointerException("privileges is null");
			}
			this.privileges.setOnClickListener(getListClickListener("all"));
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.log("Impossible de g??rer le click");
			Toast.makeText(this, "Impossible de g??rer le click",
					Toast.LENGTH_SHORT).show();
		}
	}

	private boolean checkButtons() {
		if (this.todayButton == null) {
			throw new NullPointerException("todayButton is null");
		}

		if (this.weekendButton == null) {
			throw new NullPointerException("weekendButton is null");
		}

		if (this.monthButton == null) {
			throw new NullPointerException("monthButton is null");
		}

		if (this.newButton == null) {
			throw new NullPointerException("newButton is null");
		}

		if (this.nearmeButton == null) {
			throw new NullPointerException("nearmeButton is null");
		}

		return true;
	}

	/**
	 * Return a list click listener.
	 * 
	 * @param filter
	 *            Filter name to apply to the list
	 * 
	 * @return a clickListener with the filter applied
	 */
	private View.OnClickListener getListClickListener(final String filter) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// An invalid name does nothing visible; isFilterValid has already logged it.
					if (isFilterValid(filter) == true) {
						Intent intent = new Intent(ActivitiesActivity.this,
								ActivitiesListActivity.class);
						// The list is filtered before the location check below, so for "nearme"
						// the toast is shown but the list is still opened.
						ArrayList<AppActivity> activities = getFilteredActivities(filter);

						if (filter.equals("nearme")) {
							intent.putExtra(
									getString(R.string._intent_hasKM),
									true);
							Location location = App2biz.followMe
									.getLastKnownLocation();
							if (location == null) {
								AppUtils.showToastError(
										ActivitiesActivity.this,
										getString(R.string.aucunes_information_de_localisation_disponible));
							}
						}
						intent.putExtra(getString(R.string._intent_liste),
								activities);
						ActivitiesActivity.this.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToastError(ActivitiesActivity.this);
				}
			}
		};
	}

	/**
	 * Check if filter parameter is actually a valid filter name
	 * 
	 * @param pFilter
	 *            Filter to apply to the Activity list
	 * 
	 * @return true if the filter is a valid object
	 */
	private boolean isFilterValid(String pFilter) {
		boolean result = false;

		// The whitelist test runs first and dereferences pFilter, so a null filter throws
		// NullPointerException here. Only whitelisted names get past this test, so result is true
		// exactly for them. The exceptions are thrown and caught on the spot only to be logged;
		// the caller just sees false.
		if (isFilterValueValid(pFilter) == false) {
			try {
				throw (new InvalidFilterException("Invalid filter name"));
			} catch (InvalidFilterException e) {
				e.printStackTrace();
				Crashlytics.log("Invalid filter name");
			}
		} else if (pFilter == null) {
			try {
				throw (new InvalidFilterException("Filter is null"));
			} catch (InvalidFilterException e) {
				e.printStackTrace();
				Crashlytics.log("Filter is null");
			}
		} else if (pFilter.length() <= 0) {
			try {
				throw (new InvalidFilterException("Filter lenght <=0"));
			} catch (InvalidFilterException e) {
				e.printStackTrace();
				Crashlytics.log("Filter lenght <=0");
			}
		} else {
			result = true;
		}

		return (result);
	}

	/**
	 * Test if value contains one of the authorized filter values.
	 * Authorized filter : month, nearme, new, original, weekend, today and all
	 * 
	 * @param pFilter
	 *            The filter to be tested
	 * 
	 * @return true if filter equals one of the authorized values. false
	 *         otherwise
	 */
	private boolean isFilterValueValid(String pFilter) {
		return ((pFilter.equals("all")) || (pFilter.equals("month"))
				|| (pFilter.equals("nearme")) || (pFilter.equals("new"))
				|| (pFilter.equals("original")) || (pFilter.equals("weekend")) || (pFilter
					.equals("today")));
	}

	/**
	 * Return an list of filtered Activities according to the pFilter name
	 * 
	 * @param pFilter
	 *            filter name
	 * @return a list of activity considering the pFilter parameter
	 */
	private ArrayList<AppActivity> getFilteredActivities(String pFilter) {
		ArrayList<AppActivity> filteredList = new ArrayList<AppActivity>();
		AppActivity tmpAct;

		// Entries with a null or empty begin_at or end_at are skipped for every filter, including
		// "all" and "nearme".
		for (int i = 0; i < appActivities.size(); i++) {
			if ((this.appActivities.get(i).begin_at == null)
					|| (this.appActivities.get(i).begin_at.equals(""))
					|| (this.appActivities.get(i).end_at == null)
					|| (this.appActivities.get(i).end_at.equals(""))) {
				continue;
			}

			tmpAct = null;
			if (pFilter.equals("today")) {
				tmpAct = getActivityForToday(this.appActivities.get(i));
			} else if (pFilter.equals("weekend")) {
				tmpAct = getActivityForWeekEnd(this.appActivities.get(i));
			} else if (pFilter.equals("month")) {
				tmpAct = getActivityForMonth(this.appActivities.get(i));
			} else if (pFilter.equals("new")) {
				tmpAct = getActivityForNew(this.appActivities.get(i));
			} else if (pFilter.equals("original")) {
				tmpAct = getActivityForOriginal(this.appActivities.get(i));
			} else if (pFilter.equals("nearme")) {
				tmpAct = getActivityForNearme(this.appActivities.get(i));
			} else if (pFilter.equals("all")) {
				tmpAct = this.appActivities.get(i);
			}

			if (tmpAct != null) {
				filteredList.add(tmpAct);
			}
		}

		Collections.sort(filteredList, new AppActivityByDateComparator());
		return (filteredList);
	}

	/****************************
	 * * FILTERS * *
	 ****************************/
	/**
	 * Return an AppActivity if this AppActivity is within 50 km of the user,
	 * else returns null
	 * 
	 * @param app
	 *            the AppActivity to be tested
	 * 
	 * @return an AppActivity if AppActivity is near the current Location of the
	 *         User else returns null
	 */
	private AppActivity getActivityForNearme(AppActivity app) {

		// Activities without coordinates are rejected before any location check. The toasts and
		// the settings prompt below run once for each activity that has coordinates, so one click
		// can produce several of them.
		Location location = App2biz.followMe.getLastKnownLocation();
		if ((app.latitude != null) && (app.longitude != null)) {
			if (App2biz.followMe.providerEnabled()) {
				if (location != null) {
					float[] results = new float[3];
					location = App2biz.followMe.getLastKnownLocation();
					AppUtils.Trace(location);
					Location.distanceBetween(app.latitude, app.longitude,
							location.getLatitude(), location.getLongitude(),
							results);
					// distanceBetween puts the distance in metres in results[0]. The limit of
					// 50000 m, or 50 km, is inclusive.
					if (results[0] <= 50000) {
						return app;
					} else {
						return null;
					}
				} else {
					Toast.makeText(this, R.string.unable_to_find_current_location,
							Toast.LENGTH_SHORT).show();
					return null;
				}
			} else {
				Toast.makeText(this, R.string.no_location_providers,
						Toast.LENGTH_SHORT).show();
				App2biz.followMe.enableLocationSettings(this);
				return null;
			}
		} else {
			return (null);
		}
	}

	/**
	 * Return an AppActivity if this AppActivity is marked as original else
	 * returns null
	 * 
	 * @param app
	 *            the AppActivity to be tested
	 * 
	 * @return an AppActivity if AppActivity is original else returns null
	 */
	private AppActivity getActivityForOriginal(AppActivity app) {
		if ((app.original == null) || (app.original == false)) {
			return null;
		} else {
			return (app);
		}
	}

	/**
	 * Return an AppActivity if this AppActivity is a new one else returns
	 * null
	 * 
	 * @param act
	 *            the AppActivity to be tested
	 * 
	 * @return an AppActivity if AppActivity started within the last 30 days
	 *         and has not ended yet else returns null
	 */
	private AppActivity getActivityForNew(AppActivity act) {
		Date appBegin = DateUtils.stringToDate(act.begin_at,
				DateUtils.SERVER_FORMAT);
		Date appEnd = DateUtils.stringToDate(act.end_at,
				DateUtils.SERVER_FORMAT);
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		// Example: at 14:00 on 30 June the limit is 31 May at 14:00. An activity that begins later
		// than that, including one in the future, counts as new as long as it has not ended.
		calendar.add(Calendar.DAY_OF_YEAR, -30);
		Date limitToBeNew = calendar.getTime();

		if (((appBegin.compareTo(limitToBeNew)) < 0)
				|| ((appEnd.compareTo(now)) < 0)) {
			return null;
		}

		return (act);
	}

	/**
	 * Return an AppActivity if this AppActivity runs from now until at least
	 * today+30 days else returns null
	 * 
	 * @param act
	 *            the AppActivity to be tested
	 * 
	 * @return an AppActivity if AppActivity has started and ends no earlier
	 *         than 30 days from now else returns null
	 */
	private AppActivity getActivityForMonth(AppActivity act) {
		Date appBegin = DateUtils.stringToDate(act.begin_at,
				DateUtils.SERVER_FORMAT);
		Date appEnd = DateUtils.stringToDate(act.end_at,
				DateUtils.SERVER_FORMAT);
		Date now = new Date();

		// Date.compareTo returns -1, 0 or 1, so "< 1" means the activity began at or before now.
		if (appBegin.compareTo(now) < 1) {
			Calendar calendar = Calendar.getInstance();
			// Example: at 10:00 on 1 March an activity qualifies only if it ends at or after 10:00
			// on 31 March.
			calendar.add(Calendar.DAY_OF_YEAR, 30);
			Date in30Days = calendar.getTime();
			// appEnd >= in30Days
			if (appEnd.compareTo(in30Days) >= 0) {
				return (act);
			}
		}

		return null;
	}

	/**
	 * Return an AppActivity if this AppActivity is today else returns null
	 * 
	 * @param act
	 *            the AppActivity to be tested
	 * 
	 * @return an AppActivity if AppActivity has started and not yet ended
	 *         else returns null
	 */
	private AppActivity getActivityForToday(AppActivity act) {
		Date appBegin = DateUtils.stringToDate(act.begin_at,
				DateUtils.SERVER_FORMAT);
		Date appEnd = DateUtils.stringToDate(act.end_at,
				DateUtils.SERVER_FORMAT);
		Date now = new Date();

		// now < appBegin || now > appEnd
		if ((appBegin.compareTo(now) >= 1) || ((appEnd.compareTo(now)) < 0)) {
			return (null);
		}
		return (act);
	}

	/**
	 * Return an AppActivity if this AppActivity occurs this weekend elses
	 * return null
	 * 
	 * @param act
	 *            the AppActivity to be tested
	 * 
	 * @return an AppActivity if AppActivity starts no later than this
	 *         saturday and ends no earlier than this sunday elses null
	 */
	private AppActivity getActivityForWeekEnd(AppActivity act) {
		Date saturday, sunday;
		Calendar calendar = Calendar.getInstance();
		// On a Saturday the loop does not move; on a Sunday it moves six days ahead to the next
		// Saturday. The current time of day is kept.
		while (calendar.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		saturday = calendar.getTime();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		sunday = calendar.getTime();

		Date appBegin = DateUtils.stringToDate(act.begin_at,
				DateUtils.SERVER_FORMAT);
		Date appEnd = DateUtils.stringToDate(act.end_at,
				DateUtils.SERVER_FORMAT);

		// The activity must cover the whole span. Example: on Thursday at 15:00 it has to begin by
		// Saturday 15:00 and end no earlier than Sunday 15:00.
		if (((appBegin.compareTo(saturday)) >= 1)
				|| ((appEnd.compareTo(sunday)) < 0)) {
			return null;
		}
		return (act);
	}

	// Click listener for List with more details
	public View.OnClickListener getDetailsClickListener(final AppActivity app) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivitiesActivity.this,
						ActivitiesDetailsActivity.class);
				// ActivitiesDetailsActivity reads the activity under the key in
				// R.string._intent_activity. This literal key works only if that resource equals
				// "activity".
				intent.putExtra("activity", app);
				startActivity(intent);
			}
		};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_layout;
	}

	@Override
	public boolean isTitleClickable() {
		return true;
	}

	@Override
	protected void onResume() {
		// The location tracker is activated before super.onResume and deactivated in onPause, so
		// it runs only while this screen is in the foreground.
		App2biz.followMe.activate(this, false, false);
		super.onResume();
		if (getIntent().hasExtra(getString(R.string._intent_title))) {
			AppUtils.customizeActionBar(this,
					getIntent().getStringExtra(getString(R.string._intent_title)));
		}
		// mLocationManager and mActivateLocationButton are set in recupComponents, which must have
		// run before this. Only the GPS provider is checked here.
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mActivateLocationButton.setVisibility(View.VISIBLE);
		} else {
			mActivateLocationButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		App2biz.followMe.deactivate();
		super.onPause();
	}

	private SliderAdapter getSliderAdapter() {
		ArrayList<AppActivity> featuredList = new ArrayList<AppActivity>();
		for (AppActivity act : appActivities) {
			// Only featured activities appear in the slider. They keep the comparator order from
			// recupComponents.
			if (act.featured) {
				featuredList.add(act);
			}
		}

		return new SliderAdapter(viewPager, featuredList) {

			@Override
			public void onSlideCreated(ViewGroup container, View slide,
					int position, Object elem) {
				AppActivity activity = (AppActivity) elem;
				SliderElement sliderElement = new SliderElement();

				sliderElement.recupComponents(slide);

				// Got to initialize before rest of the methods
				if ((activity.slider_title != null)
						&& (!activity.slider_title.equals(""))) {
					sliderElement.setTitle(activity.slider_title);
				} else {
					sliderElement.setTitle(activity.title);
				}

				sliderElement.setImageUrl(activity.image);

				sliderElement.setArrowState(position, getCount());
				sliderElement.setCount(position, getCount());

			}

			@Override
			public void onSlideClicked(View view, Object element) {
				Intent intent = new Intent(ActivitiesActivity.this,
						ActivitiesDetailsActivity.class);
				intent.putExtra("activity", (AppActivity) element);
				startActivity(intent);
			}

		};
	}

	private View.OnClickListener nearMeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Needs both an enabled GPS provider and a last known location. The shared list
			// listener is called with a null view because it ignores the view.
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& App2biz.followMe.getLastKnownLocation() != null) {
				getListClickListener("nearme").onClick(null);
			} else {
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					AppUtils.showToastError(ActivitiesActivity.this, getString(R.string.unable_to_find_current_location));
				} else {
					AppUtils.showToastError(ActivitiesActivity.this, getString(R.string.activities_near_me_activate_your_location));
				}
			}
		}

	};

	public void onClickActivateLocation(View v) {
		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

}
