package com.caldroid;

import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the early com.caldroid.CaldroidFragment (Caldroid calendar library): hands on to the served
 * com.roomorama.caldroid 3.0.1, reads its old "fitAllMonths" argument and adds setBackgroundResourceForDate.
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

	private final Map<Date, Integer> backgroundResForDates = new HashMap<Date, Integer>();

	/** Background of a day cell from a resource; may be called before the fragment is attached. */
	public synchronized void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundResForDates.put(date, backgroundRes);
	}

	@SuppressWarnings("deprecation")
	@Override
	public synchronized Map<String, Object> getCaldroidData() {
		if (getActivity() != null) {
			for (Map.Entry<Date, Integer> e : backgroundResForDates.entrySet())
				setBackgroundDrawableForDate(getResources().getDrawable(e.getValue()), e.getKey());
			backgroundResForDates.clear();
		}
		return super.getCaldroidData();
	}

	@Override
	protected void retrieveInitialArgs() {
		Bundle args = getArguments();
		if (args != null && args.containsKey("fitAllMonths"))
			args.putBoolean(SIX_WEEKS_IN_CALENDAR, args.getBoolean("fitAllMonths"));
		super.retrieveInitialArgs();
	}
}
