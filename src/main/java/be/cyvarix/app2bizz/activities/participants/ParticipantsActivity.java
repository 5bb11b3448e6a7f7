/*
 * Shows contacts by user group, with one pager page and one tab per group. initializeComponents
 * loads the groups not deleted, ordered by index and then by name, into mUserGroups once. It then
 * builds both the pager adapter and the tab titles from that list, so a tab position and a page
 * position name the same group. Tab clicks move the pager and swipes select the tab. The
 * action-bar search queries the current group's contacts by name and pushes the result into that
 * page's fragment, and collapsing the search resets it.
 */
package be.cyvarix.app2bizz.activities.participants;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.custom.tabbar.Tab;
import be.cyvarix.app2bizz.components.custom.tabbar.UnderlinedTabbar;
import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.UserGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;

public class ParticipantsActivity extends App2BizzSherlockActivity implements UnderlinedTabbar.onTabChangedListener,
		UnderlinedTabbar.onTabCreatedListener, ViewPager.OnPageChangeListener {

	private JazzyViewPager mViewPager;
	private UnderlinedTabbar mTabBar;
	/**
	 * Stays null if the query fails; the pager count is then zero and no tab titles are set.
	 * Fragments, tab titles and search all index into this list by pager position.
	 */
	private ArrayList<UserGroup> mUserGroups;

	private FixedFragmentStatePagerAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.participants_activity;
	}

	@Override
	protected void recupComponents() {
		mTabBar = (UnderlinedTabbar) findViewById(R.id.tabs);
		mViewPager = (JazzyViewPager) findViewById(R.id.swipeyPager);
	}

	@Override
	protected void initializeComponents() {
		// The tab underline follows the navigation bar title colour when the style has one.
		if (AppUtils.isNavigationTextColorPresent()) mTabBar.underlineColor = Color.parseColor(App2biz.style.navigation_bar_title_text_color);
		// Queried only while null, so a later call keeps the groups already loaded.
		if (mUserGroups == null) {
			try {
				mUserGroups = (ArrayList<UserGroup>) App2biz.dbh.getDao(UserGroup.class).queryBuilder().orderBy("index", true).orderBy("name", true).where().isNull("deleted_at").query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		initViewPager();
		initTabs();
	}

	private void initViewPager() {
		// Each page fragment is built from its group on demand; the search code later reaches the
		// live fragment through getFragmentAtIndex.
		mAdapter = new FixedFragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mUserGroups == null ? 0 : mUserGroups.size();
			}

			@Override
			public Fragment getItem(int position) {
				return ParticipantsListFragment.newInstance(mUserGroups.get(position));
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Listeners are set even with no groups, but setTabs is only called when there is at least one
	 * title.
	 */
	private void initTabs() {
		mTabBar.setOnTabChangedListener(this);
		mTabBar.setOnTabCreatedListener(this);
		if (mUserGroups != null && mUserGroups.size() > 0) {
			ArrayList<String> titles = new ArrayList<String>();
			for (UserGroup g : mUserGroups) {
				titles.add(g.name);
			}
			mTabBar.setTabs(titles);
		}
	}

	@Override
	public void onTabChanged(int position, Tab tab, Object obj, ViewGroup container) {
		// Keeps the pager in step with the tab bar; onPageSelected does the reverse.
		mViewPager.setCurrentItem(position);
	}

	@Override
	public void onTabCreated(int position, Tab tab, Object obj, ViewGroup container) {
		TextView title = (TextView) tab.findViewById(R.id.tab_button);
		// Reads by position in the same order that the titles were passed to setTabs.
		title.setText(mUserGroups.get(position).name);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// unused
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mTabBar.setSelectedItem(position, mTabBar.root);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		setSearchActionBar(menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void setSearchActionBar(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_search, menu);
		final EditText editsearch = (EditText) menu.findItem(R.id.actionSearch).getActionView();
		editsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String search = editsearch.getText().toString();
				// With no group (none stored, or the query failed) there is no page to search.
				if (mUserGroups == null || mUserGroups.size() == 0) return;
				UserGroup group = mUserGroups.get(mViewPager.getCurrentItem());
				try {
					// The text is wrapped in % on both sides and bound through a SelectArg rather
					// than written into the SQL. Typing "an" matches "Dan Smith" in the current
					// group, with results sorted by fullName. Empty text gives "%%", which matches
					// every contact of the group that has a fullName.
					ArrayList<Contact> contacts = (ArrayList<Contact>) App2biz.dbh.getDao(Contact.class).queryBuilder().orderBy("fullName", true).where().like("fullName", new SelectArg("%" + search + "%")).and()
							.eq("group_id", group.id).query();
					if (contacts != null) {
						// The current page's fragment may not exist, so a null result skips the
						// refresh.
						ParticipantsListFragment frag = (ParticipantsListFragment) mAdapter.getFragmentAtIndex(mViewPager.getCurrentItem());
						if (frag != null) {
							frag.refreshWithContacts(contacts);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		MenuItem menuSearch = menu.findItem(R.id.actionSearch);
		menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Clearing the text fires onTextChanged with an empty search; reset then restores
				// the fragment's usual list.
				editsearch.setText("");
				editsearch.clearFocus();
				ParticipantsListFragment frag = (ParticipantsListFragment) mAdapter.getFragmentAtIndex(mViewPager.getCurrentItem());
				if (frag != null) {
					frag.reset();
				}
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				editsearch.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED opens the keyboard when the search field expands.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				return true;
			}
		});
	}
}
