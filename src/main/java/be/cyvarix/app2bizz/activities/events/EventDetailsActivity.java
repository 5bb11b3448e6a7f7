/*
 * Shows one event passed in the intent extra "event": its title, start and end dates, and its HTML
 * content with a bundled stylesheet in a web view. recupComponents looks up the views and reads
 * the event. initializeComponents fills the views, or closes the activity when no event was
 * passed. A menu action hands the event to a calendar app to be added there.
 */
package be.cyvarix.app2bizz.activities.events;

import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.custom.LoadingWebView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Event;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;
import java.util.Date;

public class EventDetailsActivity extends App2BizzSherlockActivity {
	/**
	 * Menu item id for the add-to-calendar action. REQUEST_CODE_CALENDAR tags the calendar
	 * activity, whose result is only passed on to super.
	 */
	private static final int ADD_TO_CALENDAR = 12;
	private static final int REQUEST_CODE_CALENDAR = 14;

	private TextView mStartDateTextView;
	private TextView mEndDateTextView;

	private TextView mNameTextView;

	private FrameLayout mColorLayout;

	private LoadingWebView mContentWebView;

	private Event mEvent;

	@Override
	protected int getLayoutId() {
		return R.layout.events_details_activity;
	}

	@Override
	protected void recupComponents() {
		mContentWebView = (LoadingWebView) findViewById(R.id.event_details_content);
		mNameTextView = (TextView) findViewById(R.id.event_details_name);
		mStartDateTextView = (TextView) findViewById(R.id.event_details_start_date);
		mEndDateTextView = (TextView) findViewById(R.id.event_details_end_date);
		mColorLayout = (FrameLayout) findViewById(R.id.event_details_leftcolor);

		mEvent = (Event) getIntent().getSerializableExtra("event");

	}

	@Override
	protected void initializeComponents() {
		if (AppUtils.isNavigationBarTitleTextColorPresent()) {
			mColorLayout.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
		}
		// The CSS from assets is appended after the event content, and the combined text is
		// formatted with black as the colour argument.
		String css = ITKit.readFileFromAssets(this, "css_infos_event");
		if (mEvent == null)
			finish();
		else {
			if (mEvent.content != null) {
				String html = AppUtils.getFormattedHtml(mEvent.content + "\n"
						+ css, "#000000");
				// Made transparent so the layout background shows behind the content.
				mContentWebView.setBackgroundColor(Color.TRANSPARENT);
				mContentWebView.getSettings().setDefaultTextEncodingName("utf-8");

				mContentWebView.loadDataWithBaseURL(html, "text/html", "utf-8");
			}
			mNameTextView.setText(mEvent.title);
			mStartDateTextView.setText(mEvent.displayDate(mEvent.begin_at, this));
			// All-day events have no end time to show, so that field is left empty. A null all_day is not all day.
			if (mEvent.all_day == null || !mEvent.all_day)
				mEndDateTextView.setText(mEvent.displayDate( mEvent.end_at, this));
			else {
				mEndDateTextView.setText("");
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The content is reloaded here with the same CSS that initializeComponents appends.
		if (mEvent != null && mEvent.content != null) {
			String html = AppUtils.getFormattedHtml(mEvent.content + "\n"
					+ ITKit.readFileFromAssets(this, "css_infos_event"), "#000000");

			mContentWebView.loadDataWithBaseURL(html, "text/html", "utf-8");
		}
		AppUtils.customizeActionBar(this, getResources().getString(R.string.events));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, ADD_TO_CALENDAR, Menu.NONE, R.string.addToCalendar)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ADD_TO_CALENDAR) {
			
			Calendar cal = Calendar.getInstance();
			// Both dates are parsed from the event's stored strings. The Calendar only converts
			// each Date to epoch milliseconds for the beginTime and endTime extras.
			Date startdate = mEvent.getDate(mEvent.begin_at);
			Date enddate = mEvent.getDate(mEvent.end_at);
			Intent intent = new Intent(Intent.ACTION_EDIT);
			// ACTION_EDIT with this MIME type asks a calendar app to open its event editor, filled
			// in from the extras below.
			intent.setType("vnd.android.cursor.item/event");
		    cal.setTime(startdate);
			intent.putExtra("beginTime", cal.getTimeInMillis());
			cal.setTime(enddate);
			intent.putExtra("endTime", cal.getTimeInMillis());
			intent.putExtra("allDay", mEvent.all_day);
			intent.putExtra("title", mEvent.title);
			this.startActivityForResult(intent, REQUEST_CODE_CALENDAR);
		}
		// Returns true for every item, so no selection is passed on to the superclass.
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
