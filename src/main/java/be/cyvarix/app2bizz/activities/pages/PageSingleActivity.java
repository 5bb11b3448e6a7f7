/*
 * Shows one page's HTML content in a LoadingWebView. recupComponents loads the page by the id in
 * the intent, and finishes with a toast when the id, the page or the view is missing.
 * initializeComponents then applies the page's background colour and loads its formatted content.
 * For the action bar title, an intent title wins over the page's own title.
 */
package be.cyvarix.app2bizz.activities.pages;

import android.graphics.Color;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.custom.LoadingWebView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Page;

import org.holoeverywhere.widget.Toast;

public class PageSingleActivity extends App2BizzSherlockActivity {

	LoadingWebView web;
	Page page;

	@Override
	protected int getLayoutId() {
		return R.layout.page_single;
	}

	@Override
	protected void initializeComponents() {
		if (web != null && page != null) {
			System.out.println("Page background color = " + page.background_color);
			System.out.println("Page content = " + page.content);
			// A value without '#', or one Color.parseColor cannot read (a lone "#", the short "#fff"
			// form), leaves the default background.
			if (page.background_color != null && page.background_color.contains("#")
					&& page.background_color.length() > 1) {
				try {
					web.setBackgroundColor(Color.parseColor(page.background_color));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			if (page.content != null) {
				// The content passes through AppUtils.getFormattedHtml with a null second argument
				// and is loaded as UTF-8 text/html data.
				web.loadData(
						AppUtils.getFormattedHtml(page.content, null),
						"text/html", "UTF-8");
			}
		}
	}

	@Override
	protected void recupComponents() {
		if (getIntent().hasExtra(getString(R.string._intent_page_id))) {
			page = App2biz.dbh.findById(Page.class,
					getIntent().getStringExtra(getString(R.string._intent_page_id)));
		}
		web = (LoadingWebView) findViewById(R.id.page_webview);
		// The extra is checked again because page stays null without it, which leads to the same
		// toast and finish.
		if (page == null || web == null
				|| !getIntent().hasExtra(getString(R.string._intent_page_id))) {
			Toast.makeText(this, R.string.aucune_page_trouv_e, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getIntent().hasExtra(getString(R.string._intent_title))) {
			AppUtils.customizeActionBar(this,
					getIntent().getStringExtra(getString(R.string._intent_title)));
		}
		else if (page != null && page.title != null) {
			AppUtils.customizeActionBar(this, page.title);
		}
	}
}
