/*
 * Shows the contacts of one user group as an expandable list, with one heading per sector. The
 * group arrives through the fragment arguments. onCreate queries its contacts and sorts them into
 * sections before any view exists, so onActivityCreated can bind the adapter and expand every
 * heading. The adapter holds mSections by reference, so the list is cleared and refilled in place
 * when refreshWithContacts or reset rebuild it. Tapping a contact opens its details screen with
 * the contact and the group attached.
 */
package be.cyvarix.app2bizz.activities.participants;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.contacts.ContactDetailsActivity;
import be.cyvarix.app2bizz.adapters.expandable.Section;
import be.cyvarix.app2bizz.adapters.expandable.UniversalExpandableListAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.UserGroup;

import java.sql.SQLException;
import java.util.ArrayList;

import org.holoeverywhere.widget.ExpandableListView;

public class ParticipantsListFragment extends Fragment implements ExpandableListView.OnChildClickListener
{
	private UserGroup mUserGroup;
	private ArrayList<Contact> mContacts;
	private UniversalExpandableListAdapter mAdapter;
	private ExpandableListView mListView;
	private ArrayList<Section> mSections;
	
	/**
	 * The group travels as a Serializable under the "group" key, which onCreate reads back.
	 */
	public static ParticipantsListFragment newInstance(UserGroup group)
	{
		ParticipantsListFragment frag = new ParticipantsListFragment();
		Bundle b = new Bundle();
		b.putSerializable("group", group);
		frag.setArguments(b);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b != null)
		{
			mUserGroup = (UserGroup)b.getSerializable("group");
		}
		
		// Loading and grouping run before the view exists, so the sections are ready when
		// onActivityCreated builds the adapter.
		loadAllContactsFromGroup();
		initSections();
	}
	
	private void loadAllContactsFromGroup()
	{
		// With no group, mContacts is left untouched and stays null on first use, so initSections
		// then builds nothing.
		if(mUserGroup != null)
		{
			if(mContacts == null)
				mContacts = new ArrayList<Contact>();
			else
				mContacts.clear();
			try {
				// Filters on the group's id and orders by sector, then index, then fullName.
				// Contacts of one sector therefore come out next to each other. If the query
				// throws, the list stays empty because it was already cleared.
				mContacts.addAll(App2biz.dbh.getDao(Contact.class).queryBuilder().orderBy("sector",true).orderBy("index", true).orderBy("fullName", true).where().eq("group_id", mUserGroup.id).query());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	private void initSections()
	{
		if(mContacts != null)
		{
			if(mSections == null)
				mSections = new ArrayList<Section>();
			else
				mSections.clear();
			// Sections appear in the order their sector is first met, each filled in query order.
			// For example, sectors A, A, B give [A with 2 contacts, B with 1].
			for(Contact c : mContacts)
			{
				if(c.sector == null)
					c.sector = "";
				if(mSections.size() == 0)
				{
					Section s = new Section(c.sector);
					s.getItems().add(c);
					mSections.add(s);
				}
				else
				{
					boolean found = false;
					for(Section s : mSections)
					{
						if(s.getName().equals(c.sector))
						{
							s.getItems().add(c);
							found = true;
							break;
						}
					}
					if(!found){
						Section s = new Section(c.sector);
						s.getItems().add(c);
						mSections.add(s);
					}
				}
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.events_list_fragment, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mListView = (ExpandableListView)view.findViewById(R.id.expandableListViewEvents);
		mListView.setOnChildClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		createOrUpdateAdapter();
		
		expandGroupSections();
	}

	private void expandGroupSections()
	{
		// Runs position from 1 to getGroupCount and expands position-1, which covers indices 0 to
		// count-1.
		for(int position = 1; position <= mAdapter.getGroupCount(); position++)
			mListView.expandGroup(position-1);
	}
	private void createOrUpdateAdapter()
	{
		if(mAdapter == null)
		{
			// This list instance is the one the adapter keeps. initSections later refills it
			// rather than replacing it, so notifyDataSetChanged sees the new sections.
			if(mSections == null)
				mSections = new ArrayList<Section>();
			mAdapter = new UniversalExpandableListAdapter(getActivity(), R.layout.activity_list_header, R.layout.participants_list_row, mSections)
			{

				@Override
				public void onGroupViewCreated(Section item, int groupPosition, boolean isExpanded, View vue)
				{
					TextView title = (TextView)vue.findViewById(R.id.university_details_name);
					title.setText(item.getName());
					
					ImageView img = (ImageView)vue.findViewById(R.id.university_details_puce);
					// The no-sector section hides its bullet. Other headings tint it with the
					// style colour only when one is configured.
					if(item.getName().equals(""))
					{
						img.setVisibility(View.GONE);
					}
					else
					{
						img.setVisibility(View.VISIBLE);
						if(AppUtils.isNavigationTextColorPresent())
						{
							img.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
						}
					}
				}

				@Override
				public void onElementViewCreated(Object item, int groupPosition, int childPosition, boolean isLastElement, View vue)
				{
					// The contact is looked up again through mSections by position, rather than
					// through the item argument.
					Section s = mSections.get(groupPosition);
					Contact contact = (Contact)s.getItems().get(childPosition);
					if(contact.small_image != null)
					{
						ImageView img = (ImageView)vue.findViewById(R.id.contact_row_image);
						App2biz.loader.displayImage(AppConstants.SERVER_URL+contact.small_image, img);
					}
					TextView txt = (TextView)vue.findViewById(R.id.contact_row_name);
					String firstName = contact.firstname;
					String lastName = contact.lastname;
					StringBuilder builder = new StringBuilder();
					// Builds "lastname firstname", with a null part left out. For example, a null
					// last name and "Ann" give " Ann".
					if(lastName == null)
						lastName = "";
					txt.setText(builder.append(lastName).append(firstName!= null ? " "+firstName:"")
							.toString());
				}
			};
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);
		ArrayList<Object> contacts = mSections.get(groupPosition).getItems();
		Contact c = (Contact)contacts.get(childPosition);
		
	 	// The contact goes under a key taken from a string resource. The "participant" flag tells
	 	// the details screen it came from this list.
	 	intent.putExtra(getString(R.string.contact), c);
		intent.putExtra("group", mUserGroup);
		intent.putExtra("participant", true);
		startActivity(intent);
		
		// Returning true marks the click as handled.
		return true;
	}

	public void refreshWithContacts(ArrayList<Contact> contacts)
	{
		// On first use the caller's list itself is kept; after that its items are copied into the
		// existing list. Building the adapter needs mListView, so this must come after
		// onViewCreated.
		if(mContacts == null)
			mContacts = contacts;
		else
		{
			mContacts.clear();
			mContacts.addAll(contacts);
		}
		initSections();
		createOrUpdateAdapter();
		expandGroupSections();
	}

	public void reset()
	{
		// Reloads from the database but, unlike refreshWithContacts, does not re-expand the
		// headings.
		loadAllContactsFromGroup();
    	initSections();
		createOrUpdateAdapter();
	}
}
