/*
 * Shows the locally stored contacts in an expandable list grouped by the first letter of each last
 * name, with a tappable letter index beside it and a search field behind an action-bar button.
 * recupComponents fills contacts from the database and builds the screen, then, when a network is
 * available, runs a download and rebuilds from the database once it finishes. contacts is the list
 * being shown, saveContacts is the full snapshot that searches filter from, and sections is
 * derived from contacts. The adapter, the child-click handler and the letter index all read
 * sections by position. So contacts must be filled before initializeComponents runs.
 */
package be.cyvarix.app2bizz.activities.contacts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.expandable.Section;
import be.cyvarix.app2bizz.adapters.expandable.UniversalExpandableListAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.tasks.web.download.DownloadContactsTask;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.holoeverywhere.widget.ExpandableListView;
import org.holoeverywhere.widget.ProgressBar;

public class ContactListActivity extends App2BizzSherlockActivity implements View.OnClickListener{

	private ExpandableListView mExpandList;
	/**
	 * Rows currently shown; getLettersForContact sorts it in place, and a search rebuilds it from
	 * saveContacts.
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Unfiltered copy taken after each database load; every search filters from it, so narrowing a
	 * query never loses contacts.
	 */
	private ArrayList<Contact> saveContacts = new ArrayList<Contact>();

	/**
	 * One Section per initial letter, in alphabetical order; a section's index here is its group
	 * position in the list and its place in the letter index.
	 */
	private ArrayList<Section> sections = new ArrayList<Section>();
	private LinearLayout indexeur;
	private EditText searchField;
	/**
	 * Kept so executeHideAnim can restore the search title; the field only becomes visible through
	 * that menu item, which stores it first.
	 */
	private MenuItem item;
	/**
	 * True while the query is non-empty, so a finished download filters the new rows again instead
	 * of showing them all.
	 */
	private boolean mIsSearching;
	private ProgressBar mProgressbar;
	
	@Override
	protected int getLayoutId() {
		return R.layout.contact_list_layout;
	}

	@Override
	protected void recupComponents() {
		indexeur = (LinearLayout)findViewById(R.id.contact_list_indexeur);
		mExpandList = (ExpandableListView) findViewById(R.id.contact_list_liste);
		searchField = (EditText)findViewById(R.id.contact_list_searchfield);
		mProgressbar = (ProgressBar)findViewById(R.id.contact_list_progressbar);
		loadContactsFromDB();
		initializeComponents();
		if(AppUtils.haveNetworkConnection(this)) {
			new DownloadContactsTask() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The spinner only appears when at most one contact was already loaded
					// locally; otherwise the existing list stays visible during the download.
					if(contacts == null || contacts.size() <= 1) {
						mProgressbar.setVisibility(View.VISIBLE);
					}

				}
				@Override
				protected void onPostExecute(ArrayList<Contact> result) {
					// loadContactsFromDB appends with addAll, so the list is cleared first;
					// without this every downloaded row would appear twice. An active search is
					// applied again to the new rows.
					contacts.clear();
					loadContactsFromDB();
					if(mIsSearching) {
						contacts.clear();
						filterContactsForString(searchField.getText());
					}
					initializeComponents();
					mProgressbar.setVisibility(View.GONE);
				}
			}.execute();
		}
	}

	private void loadContactsFromDB() {
		try {
			// Appends, without clearing, every contact that has no deleted_at and has both a first
			// and a last name; callers clear contacts first when a reload must replace it.
			contacts.addAll(App2biz.dbh.getDao(Contact.class).queryBuilder().where().not().like("firstname","").and().isNull("deleted_at").and().isNotNull("firstname").and().isNotNull("lastname").query());
			// ArrayList.clone is shallow: saveContacts is a separate list holding the same Contact
			// objects.
			saveContacts = (ArrayList<Contact>) contacts.clone();
		} catch (SQLException e) {
			e.printStackTrace();		
		}
	}

	@Override
	protected void initializeComponents() {
		// Order matters: the adapter and the index read sections, and expandGroup needs the
		// adapter to be set already.
		createSections();
		createAdapter();
		expandAllSections();
		createIndexeurs();
	}

	private void createAdapter() {
		UniversalExpandableListAdapter adapter = new UniversalExpandableListAdapter(this, R.layout.contact_list_header,R.layout.contact_list_cell,sections) {
			@Override
			public void onGroupViewCreated(Section item, int groupPosition, boolean isExpanded, View vue) {
				TextView title = (TextView)vue.findViewById(R.id.contact_list_header_title);
				title.setText(item.getName());
				if(AppUtils.isNavigationBarTitleTextColorPresent()) {
					title.setTextColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
				}
			}

			@Override
			public void onElementViewCreated(Object item, int groupPosition, int childPosition, boolean isLastElement, View vue) {
				final Contact c = (Contact) item;
				TextView title = (TextView)vue.findViewById(R.id.contact_list_cell_title);
				final ImageView thumb = (ImageView)vue.findViewById(R.id.contact_list_cell_thumb);
				// The placeholder stays until the image loader delivers the picture, and it is put
				// back if loading fails.
				thumb.setImageResource(R.drawable.contact_empty);
				if(c.image != null) {
					// c.image is a path appended to SERVER_URL.
					App2biz.loader.displayImage(AppConstants.SERVER_URL+c.image, thumb, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);

							thumb.setImageResource(R.drawable.contact_empty);
						}
					});
				}
				else {
					thumb.setImageResource(R.drawable.contact_empty);
				}
				if(c.firstname!= null && c.lastname != null) {
					// For example, last name "Dupont" and first name "Marie" show as "DUPONT
					// Marie".
					title.setText(c.lastname.toUpperCase(Locale.FRANCE)+" "+c.firstname);
				}	
			}
		};
		mExpandList.setAdapter(adapter);
		mExpandList.setOnScrollListener(getScrollListener());
		mExpandList.setOnChildClickListener(getChildClickListener());
		mExpandList.setDividerHeight(0);
	}

	private ExpandableListView.OnChildClickListener getChildClickListener() {
		return new ExpandableListView.OnChildClickListener() {


			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// The group position indexes sections directly, so sections must still match what
				// the adapter shows.
				Contact contact = (Contact) sections.get(groupPosition).getItems().get(childPosition);
				Intent intent = new Intent(ContactListActivity.this,ContactDetailsActivity.class);
				intent.putExtra(getString(R.string.contact), contact);
				startActivity(intent);
				return false;
			}
		};
	}

	private AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//When list flings make indexeurs hide with alphaanimation
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// SCROLL_STATE_TOUCH_SCROLL changes nothing, so the index only fades on a
					// fling and reappears when the list stops.
					indexeur.startAnimation(getFadeOutAnimation());
				}
				//When list stop scroll make indexeurs show with alphanimation
				else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					indexeur.startAnimation(getFadeInAnimation());
				}
			}
		};
	}

	private void createSections() {
		sections.clear();
		//Get the first letters for all the contacts
		ArrayList<String> sectionTitles = getLettersForContact(contacts);
		for (String letter : sectionTitles) {
			//Create a section for every letter
			Section section = new Section(letter);
			//Get contact for every letter
			ArrayList<Contact> contactForLetter = getContactsForLetter(contacts, letter);
			//add contacts to the section
			section.getItems().addAll(contactForLetter);
			//add the section to the section list
			sections.add(section);
		}
	}

	private void createIndexeurs() {
		// The index is rebuilt on every refresh; without clearing, letters would pile up after
		// each search or download.
		indexeur.removeAllViews();
		//Create a textview for every section
		for (int i = 0; i < sections.size(); i++) {
			Section s = sections.get(i);
			indexeur.addView(getLetterIndexeur(s.getName()));
			//Separate every section with a line
			if(i != sections.size()-1) {
				indexeur.addView(getSepIndexeur());
			}
		}
	}

	@SuppressWarnings("deprecation")
	private TextView getLetterIndexeur(String letter) {
		TextView t = new TextView(this);
		t.setText(letter);
		t.setTextSize(20);
		t.setTextColor(Color.WHITE);
		t.setPadding(10, 10, 10, 10);
		t.setOnClickListener(this);
		return t;
	}

	@SuppressWarnings("deprecation")
	private ImageView getSepIndexeur()	{
		ColorDrawable sep = new ColorDrawable(Color.WHITE);
		ImageView img = new ImageView(this);
		img.setBackgroundDrawable(sep);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2);
		lp.setMargins(0, 10, 0, 10);
		img.setLayoutParams(lp);
		return img;
	}

	private void expandAllSections() {
		for (int i = 0; i < sections.size(); i++) {
			// Every group is expanded, so the list reads as one continuous alphabetical list.
			mExpandList.expandGroup(i);
		}
	}

	private ArrayList<Contact> getContactsForLetter(ArrayList<Contact> contacts,String letter) {
		ArrayList<Contact> contactsForSection = new ArrayList<Contact>();
		for(Contact c : contacts) {
			//If the first letter for the contact is the letter we want to return then add it to the list
			if(getFirstLetterForContact(c).equals(letter)) {
				// Uses Contact.equals, so an equal contact appearing twice in the list is shown
				// once in its section.
				if(!contactsForSection.contains(c)) {
					contactsForSection.add(c);
				}
				
			}
		}
		return contactsForSection;
	}

	private ArrayList<String> getLettersForContact(ArrayList<Contact> contacts) {
		//Create an arraylist of string for letters
		ArrayList<String> letters = new ArrayList<String>();
		//Sort the contacts for alphabetical order to return only one time the letter for a section
		Collections.sort(contacts, new Comparator<Contact>() {
			public int compare(Contact lhs, Contact rhs) {
				return lhs.lastname != null && rhs.lastname != null ? lhs.lastname.compareToIgnoreCase(rhs.lastname) : 0;
			}
		});
		//Search in all contacts for the first letter of the last names
		for(Contact c : contacts) {
			if(c.lastname != null) {
				// Because the list is sorted case-insensitively, letters come out in order. For
				// example, "adam", "Bert" and "bloch" give "A" then "B".
				if(!letters.contains(getFirstLetterForContact(c))) {
					letters.add(getFirstLetterForContact(c));
				}
			}
		}
		return letters;
	}

	private String getFirstLetterForContact(Contact c) {
		// A contact with an empty last name falls under the "..." section.
		return c.lastname != null && c.lastname.length() > 0 ? c.lastname.substring(0,1).toUpperCase(Locale.FRANCE) : "...";
	}

	private AlphaAnimation getFadeInAnimation() {
		AlphaAnimation anim = new AlphaAnimation(0,1);
		// Fill-after keeps the end alpha, so a faded-out index stays hidden instead of snapping
		// back to full opacity.
		anim.setFillAfter(true);
		anim.setDuration(200);
		return anim;
	}

	private AlphaAnimation getFadeOutAnimation() {
		AlphaAnimation anim = new AlphaAnimation(1,0);
		anim.setFillAfter(true);
		anim.setDuration(200);
		return anim;
	}

	/**
	 * Handles taps on the index letters by finding the section whose name equals the tapped text
	 * and scrolling the list to that group.
	 */
	public void onClick(View view) {
		TextView t = (TextView)view;
		for(int i = 0; i < sections.size();i++) {
			Section s = sections.get(i);
			if(s.getName().equals(t.getText())) {
				mExpandList.setSelectedGroup(i);
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu)  {
		// Id 0 is the id that onOptionsItemSelected matches in its case 0.
		MenuItem item = menu.add(0,0,0,R.string.Rechercher);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_action_search);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			this.item = item;
			// The same button both opens the search field and closes it.
			if(searchField.getVisibility()  == View.GONE) {
				executeShowAnim();
				item.setTitle(R.string.annuler);
			}
			else {
				executeHideAnim();
			}
			searchField.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before,int count) {

				}

				public void beforeTextChanged(CharSequence s, int start, int count,int after) {

				}
				public void afterTextChanged(Editable s) {
					// Everything is cleared first because filterContactsForString only appends.
					// The list is then rebuilt from the matches on every keystroke.
					sections.clear();
					contacts.clear();
					indexeur.removeAllViews();
					filterContactsForString(s);
					initializeComponents();
				}
			});
			return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void filterContactsForString(Editable s) {
		mIsSearching = s.length() > 0;
		for(Contact c : saveContacts) {
			if(c.lastname != null) {
				// Matching ignores case and spaces in the query. For example, last name "Dupont"
				// and first name "Marie" give "DUPONTMARIE", and the query "dupont ma" becomes
				// "DUPONTMA", which is contained, so the contact matches.
				if((c.lastname.toUpperCase()+c.firstname.toUpperCase()).contains(s.toString().toUpperCase().replace(" ", ""))) {
					if(!contacts.contains(c)) {
						contacts.add(c);
					}
				}
			}
		}
	}

	private void executeShowAnim() {
		searchField.setVisibility(View.VISIBLE);
		AlphaAnimation anim = getFadeInAnimation();
		// Lengthens the shared 200 ms fade to 500 ms for the search field only.
		anim.setDuration(500);
		searchField.startAnimation(anim);
	}

	private void executeHideAnim() {
		// Clearing the query lists every contact again.
		searchField.setText("");
		final AlphaAnimation anim = getFadeOutAnimation();
		anim.setDuration(500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}
			public void onAnimationRepeat(Animation animation) {

			}
			public void onAnimationEnd(Animation animation) {
				// The field is hidden only when the fade ends, so the fade stays visible instead
				// of the field vanishing at once.
				searchField.setVisibility(View.GONE);
				item.setTitle(R.string.Rechercher);
			}
		});
		searchField.startAnimation(anim);
	}

	protected void onPause() {
		// Uses the platform fade animations for the transition when leaving this screen.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		// While the search field is open, back closes the search first; a second press leaves the
		// screen.
		if(searchField.getVisibility() == View.GONE) {
			super.onBackPressed();
		}
		else {
			executeHideAnim();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// An optional title passed by the launching intent customises the action bar each time the
		// screen resumes.
		if(getIntent().hasExtra(getString(R.string._intent_title))) {
			AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
		}
	}
}
