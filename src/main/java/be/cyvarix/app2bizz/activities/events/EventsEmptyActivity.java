/*
 * Hosts a single EventsListFragment and passes it the events extra as its argument. It copies
 * keepOldEvents onto the fragment's field, so the fragment keeps or drops ended events as the
 * caller asked.
 */
package be.cyvarix.app2bizz.activities.events;

import android.os.Bundle;

import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;

/**
 * Screen holding one EventsListFragment, with the "events" and "keepOldEvents" extras (the events of a day on small screens).
 */
public class EventsEmptyActivity extends App2BizzSherlockActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.events_empty_activity;
	}

	@Override
	protected void recupComponents() {
	}

	@Override
	protected void initializeComponents() {
		EventsListFragment frag = new EventsListFragment();
		Bundle b = new Bundle();
		b.putSerializable("events", getIntent().getSerializableExtra("events"));
		frag.setArguments(b);
		// Set before the commit, because the fragment reads the field in its own onCreate.
		frag.keepOldEvents = getIntent().getBooleanExtra("keepOldEvents", false);
		getSupportFragmentManager().beginTransaction().replace(R.id.events_empty_container, frag).commit();
	}
}
