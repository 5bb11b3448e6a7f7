/*
 * Lists events and opens the details of the one tapped. onCreate chooses the data: the events
 * argument when present, otherwise the stored visible and undeleted events by start date. Unless
 * keepOldEvents is set, it then drops events that have ended. onCreateView builds a bare ListView,
 * and onViewCreated binds the same list to it, so row positions match mEvents for the tap handler.
 */
package be.cyvarix.app2bizz.activities.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.model.classes.Event;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

/**
 * List of the events passed under "events", else of the visible ones stored; ended events are left out unless keepOldEvents.
 * A tap opens the event's details.
 */
public class EventsListFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Read only in onCreate, so it has to be set before the fragment is attached.
	 */
	public boolean keepOldEvents;
	private ArrayList<Event> mEvents;

	public EventsListFragment() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null && b.containsKey("events")) {
			mEvents = (ArrayList<Event>) b.getSerializable("events");
		} else {
			try {
				mEvents = new ArrayList<Event>(App2biz.dbh.getDao(Event.class).queryBuilder().orderBy("begin_at", true)
						.where().isNull("deleted_at").and().eq("visible", true).query());
			} catch (SQLException e) {
				e.printStackTrace();
				mEvents = new ArrayList<Event>();
			}
		}
		if (!keepOldEvents) {
			Date now = new Date();
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the list.
			for (Iterator<Event> it = mEvents.iterator(); it.hasNext();) {
				Event e = it.next();
				// An event ends before now when its end_at date is earlier; one ending later today
				// is kept.
				if (e.getDate(e.end_at).before(now))
					it.remove();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		// The id lets onViewCreated find the list again within the returned view.
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(new UniversalAdapter(getActivity(), android.R.layout.simple_list_item_2, mEvents) {
			@Override
			public void onViewLoaded(Object item, int position, ViewHolder holder, View convertView) {
				Event e = (Event) item;
				((TextView) convertView.findViewById(android.R.id.text1)).setText(e.title);
				((TextView) convertView.findViewById(android.R.id.text2)).setText(e.displayDate(e.begin_at, getActivity()));
			}
		});
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The event is passed as a serialized extra, so the details screen gets a copy.
		startActivity(new Intent(getActivity(), EventDetailsActivity.class).putExtra("event", mEvents.get(position)));
	}
}
