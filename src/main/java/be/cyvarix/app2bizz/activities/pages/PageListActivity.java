/*
 * Lists pages and opens the chosen one in PageSingleActivity. recupComponents picks the source: a
 * serialized list passed in the intent, the pages of the intent's category id, or else the
 * non-shared pages, with both database cases ordered by created_at. initializeComponents then
 * drops hidden or incomplete pages. With exactly one page left, it opens that page straight away
 * instead of building the list.
 */
package be.cyvarix.app2bizz.activities.pages;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Page;

import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

public class PageListActivity extends App2BizzSherlockActivity {

	private ListView liste;
	/**
	 * The click listener reads this by position, so it has to stay the same list, in the same
	 * order, that the adapter shows.
	 */
	private ArrayList<Page> pages = new ArrayList<Page>();

	@Override
	protected void recupComponents() {
		if (getIntent().hasExtra(getString(R.string._intent_liste))) {
			pages = (ArrayList<Page>) getIntent().getSerializableExtra(
					getString(R.string._intent_liste));
		}
		else if (getIntent().hasExtra(getString(R.string._intent_category_id))) {
			pages = App2biz.dbh.findAllBy(Page.class,
					"category_id",
					getIntent().getStringExtra(getString(R.string._intent_category_id)),
					"created_at", false);
		}
		else pages = App2biz.dbh.findAllBy(Page.class, "is_shared", false,
				"created_at", false);
		liste = (ListView) findViewById(android.R.id.list);
	}

	/**
	 * Pages to drop are collected first and removed after the loop, so indices don't shift
	 * mid-scan. A page goes when it is not visible or lacks a title or content. The list is
	 * changed in place, so the field sees the result.
	 */
	private void checkPages(ArrayList<Page> pages) {
		if (pages != null && pages.size() > 0) {
			ArrayList<Page> tempPages = new ArrayList<Page>();
			for (int i = 0; i < pages.size(); i++) {
				Page page = pages.get(i);
				if (!page.visible || page.title == null
						|| page.content == null) {
					tempPages.add(page);
				}
			}
			pages.removeAll(tempPages);
		}
	}

	@Override
	protected void initializeComponents() {
		checkPages(this.pages);
		// With one page, no adapter is set and PageSingleActivity starts at once; this activity is
		// not finished and stays beneath it.
		if (pages.size() == 1) {
			AppUtils.Trace("Skipping " + this.getClass().getSimpleName());
			Page p = pages.get(0);
			startPageActivity(p);
		}
		else {
			createAdapter(this.pages);
			liste.setDivider(getResources().getDrawable(R.drawable.list_divider));
			liste.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	private void createAdapter(final ArrayList<Page> pages) {
		// A null list shows an error toast instead of the list.
		if (pages == null) AppUtils.showToastError(this);
		else {
			UniversalAdapter adapter = new UniversalAdapter(this, R.layout.page_list_cell, pages) {
				@Override
				public void onViewLoaded(Object obj, int position, ViewHolder holder, View convertView) {
					Page page = ((Page) obj);
					TextView title = holder.getView("title");
					if (page != null && page.title != null && title != null) {
						title.setText(page.title);
					}
				}

				@Override
				public void onNewViewCreated(ViewHolder holder, View convertView) {
					if (convertView != null) {
						holder.<TextView> recupView(convertView,
								R.id.page_list_cell_title, "title");
					}

				}

			};
			if (liste != null) {
				liste.setAdapter(adapter);
				liste.setOnItemClickListener(getPageClickListener());
			}
		}
	}

	private AdapterView.OnItemClickListener getPageClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the same filtered list that was handed to the adapter, so positions
				// match.
				Page p = pages.get(position);
				startPageActivity(p);
			}
		};
	}

	private void startPageActivity(Page p) {
		Intent intent = new Intent(this, PageSingleActivity.class);
		// Only the id is passed; PageSingleActivity loads the page itself.
		intent.putExtra(getString(R.string._intent_page_id), p.id);
		startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.page_list_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().hasExtra(getString(R.string._intent_title))) {
			AppUtils.customizeActionBar(this,
					getIntent().getStringExtra(getString(R.string._intent_title)));
		}
	}
}
