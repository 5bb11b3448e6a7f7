/*
 * Shows a month calendar in which every day covered by a visible, non-deleted event is
 * highlighted, and lists the events of a tapped day. onViewCreated attaches a CaldroidFragment as
 * a child fragment and measures the screen diagonal. It then loads the events on a background
 * thread and marks their days, and only after that installs the date listener and refreshes the
 * calendar. A tapped day runs its own query: large screens show the result in an embedded
 * EventsListFragment, and smaller ones open EventsEmptyActivity.
 */
package be.cyvarix.app2bizz.activities.events;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Event;
import be.cyvarix.app2bizz.tools.DateUtils;

import com.caldroid.CaldroidFragment;
import com.caldroid.CaldroidListener;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class AgendaFragment extends Fragment {
	
	public CaldroidFragment calendarFragment;
	private ArrayList<Event> mEvents;
	
	/**
	 * Screen diagonal in inches, computed once in onViewCreated. It decides whether the day list
	 * is embedded here or opened in a new activity.
	 */
	private double _inches;
	public AgendaFragment(){
	}
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	 
	  }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.events_agenda_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);

	    calendarFragment = new CaldroidFragment();

	    Bundle b = new Bundle();
	    b.putBoolean("fitAllMonths", false);

	    calendarFragment.setArguments(b);

	    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
	    ft.replace(R.id.caldroidFragment, calendarFragment);
	    ft.commit();
	    _inches = getInchScreenSize();

	    new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					QueryBuilder queryBuilder = App2biz.dbh.getDao(Event.class).queryBuilder();
					queryBuilder.where().isNull("deleted_at").and().eq("visible", true);
					queryBuilder.orderBy("begin_at", true);
					mEvents = (ArrayList<Event>) queryBuilder.query();
				} catch (SQLException e) {e.printStackTrace();}
					// This runs even after a query error, when mEvents may still be null, and
					// setEvents skips a null or empty list.
					setEvents( mEvents );
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// The listener is set only after loading, so taps made before then reach no
				// listener from this fragment. refreshView then redraws the calendar with the
				// backgrounds set by setEvents.
				setCalendarListener();
				
				
				
				try {
					calendarFragment.refreshView();
				}catch(Exception exc) {
					exc.printStackTrace();
				}
				
			}
		}.execute();
	    
	}
	private void setCalendarListener() {
		// Setup listener
		final CaldroidListener listener = new CaldroidListener() {
			
			@Override
			public void onSelectDate(Date date, View view) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				// The day window runs from the selected date to 23:59 on the same day. Dates are
				// stored as "yyyy-MM-dd'T'HH:mm:ss'Z'" strings in UTC, so the day's bounds are written
				// the same way and the comparisons below run on that text.
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				String selectedDateString = DateUtils.dateToString(date);
				String endOfDay = DateUtils.dateToString(cal.getTime());
				
				ArrayList<Event> selectedEvents;
				try {
					QueryBuilder queryBuilder = App2biz.dbh.getDao(Event.class).queryBuilder();
					// Keeps events that either span the day's start (begin at or before it and end
					// at or after it) or begin and end within the day. For example, an event from
					// the previous evening to noon today matches the first branch, and one from
					// 10:00 to 12:00 today matches the second.
					Where where = queryBuilder.where();
					//Select not deleted and visible
					where.and(where.isNull("deleted_at"), where.eq("visible", true),
					//select events starting before the selected date and ending after it
		            where.or(where.and(where.le("begin_at", selectedDateString), where.ge("end_at", selectedDateString)),
		            //or select events starting and ending within the selected day
		            where.and(where.ge("begin_at", selectedDateString), where.lt("end_at", endOfDay))));
		            queryBuilder.orderBy("begin_at", true);
		            selectedEvents = (ArrayList<Event>) queryBuilder.query();
		        } catch (SQLException e) {
					e.printStackTrace();
					// On a query error, nothing is shown for the tapped day.
					return;
				}
				if(selectedEvents == null) {
					selectedEvents = new ArrayList<Event>();
				}
				// At 4.7 inches or more, the list replaces main_agenda_container inside this
				// fragment. Smaller screens get a new activity. Both paths pass the events and
				// keepOldEvents set to true.
				if (_inches >= 4.7){
					System.out.println("Plus grand que Large");
					EventsListFragment frag = new  EventsListFragment();
					Bundle b = new Bundle();
					b.putSerializable("events", selectedEvents);
					frag.keepOldEvents = true;
					frag.setArguments(b);
					
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.replace(R.id.main_agenda_container, frag);
					ft.commit();
					System.out.println("-----\nSelectedevents = "+selectedEvents.toString());
				}
				else {
					System.out.println("Moins grand que large");
					Intent intent = new Intent(AgendaFragment.this.getActivity(),EventsEmptyActivity.class);
					intent.putExtra("events", selectedEvents);
					intent.putExtra("keepOldEvents", true);
					AgendaFragment.this.startActivity(intent);

				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				super.onChangeMonth(month, year);
			}
			
			
		};

		calendarFragment.setCaldroidListener(listener);
	}
	
	private void setEvents(ArrayList<Event> events) {
		this.mEvents = events;
		if( mEvents != null && mEvents.size() > 0)
			for( Event e : mEvents ) {
				//set background of dates between begin & end of event
				Date startDate = e.getDate(e.begin_at);
				// The long division truncates before Math.ceil, so wholeDays is the count of whole
				// days between begin and end: 30 hours gives 1. The loop then marks wholeDays + 1
				// consecutive dates from the start, here the start day and the next one. A result
				// of 0 marks only the start day.
				float wholeDays = (float) Math.ceil((e.getDate(e.end_at).getTime() - startDate.getTime())/android.text.format.DateUtils.DAY_IN_MILLIS);
				if(wholeDays == 0) {
					calendarFragment.setBackgroundResourceForDate(com.caldroid.R.color.caldroid_holo_blue_light, startDate);
				}
				else {
					for(int i = 0; i < wholeDays+1; i++) {
						calendarFragment.setBackgroundResourceForDate(com.caldroid.R.color.caldroid_holo_blue_light, startDate);
						Calendar c = Calendar.getInstance();  
						c.setTime(startDate); 
						c.add(Calendar.DATE, 1);
						startDate = c.getTime();
					}
				}
			}
	}
	
	/**
	 * Computes the diagonal from the physical pixel density on each axis. For example, 1080 by
	 * 1920 pixels at 440 dpi gives 2.45 by 4.36 inches and a diagonal of about 5.0 inches.
	 */
	private double getInchScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width1 = dm.widthPixels;
		int height1 = dm.heightPixels;
		float dens = dm.xdpi;
		float dens2 = dm.ydpi;
		float wi = width1 / dens;

		float hi = height1 / dens2;

		return Math.sqrt(wi * wi + hi * hi);
	}
}
