/*
 * Robolectric tests of content pages and web tiles, run against a synced stub server. A page list
 * is opened from a package intent, and its tap starts PageSingleActivity, which is then built from
 * that very intent. The test checks that the page's HTML in the LoadingWebView contains the stored
 * content. Another test stores a three-digit hex background colour first and checks that the page
 * still renders. The last opens icon 14 in WebActivity and calls the WebViewClient's
 * shouldOverrideUrlLoading by hand, checking that tel: and mailto: links leave the WebView as
 * intents.
 */
package be.cyvarix.app2bizz.pages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.common.WebActivity;
import be.cyvarix.app2bizz.activities.pages.PageListActivity;
import be.cyvarix.app2bizz.activities.pages.PageSingleActivity;
import be.cyvarix.app2bizz.components.custom.LoadingWebView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Page;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		TestServer.sync();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void pageListShowsItsPagesAndAPageOpensWithItsHtml() throws Exception {
		// The pages package with the list [4] and the title "Le groupe" is expected to list three
		// pages.
		PageListActivity list = Robolectric.buildActivity(PageListActivity.class,
				AppUtils.getIntentForPackage(app, "pages", null, Arrays.asList(4), "Le groupe")).setup().get();
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		assertEquals(3, lv.getAdapter().getCount());

		lv.performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		// Reads the page id from the started intent and loads that page from the database, to know
		// which content the WebView must show.
		Page page = App2biz.dbh.findById(Page.class, open.getStringExtra(app.getString(R.string._intent_page_id)));
		PageSingleActivity single = Robolectric.buildActivity(PageSingleActivity.class, open).setup().get();
		LoadingWebView web = (LoadingWebView) single.findViewById(R.id.page_webview);
		// Data loaded into the WebView is URL-encoded, so it is decoded as UTF-8 before the
		// content is searched for.
		String html = URLDecoder.decode(shadowOf(web.web).getLastLoadData().data, "UTF-8");
		assertTrue(html.contains(page.content));
	}

	@Test
	public void aPageWithAShortHexColourStillOpens() throws Exception {
		Page page = App2biz.dbh.findById(Page.class, "1");
		// "#fff" is the short three-digit hex form; the page must still render its content with it
		// as the background colour.
		page.background_color = "#fff";
		App2biz.dbh.getDao(Page.class).update(page);
		Intent open = new Intent(app, PageSingleActivity.class).putExtra(app.getString(R.string._intent_page_id), "1");
		LoadingWebView web = (LoadingWebView) Robolectric.buildActivity(PageSingleActivity.class, open).setup().get().findViewById(R.id.page_webview);
		assertTrue(URLDecoder.decode(shadowOf(web.web).getLastLoadData().data, "UTF-8").contains(page.content));
	}

	@Test
	public void webTileOpensItsPageAndTelAndMailtoLinksGoOut() {
		Icon tile = App2biz.dbh.findById(Icon.class, 14);
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, AppUtils.getIntentForIcon(app, tile)).setup().get();
		WebView view = (WebView) activity.findViewById(R.id.webview);
		// The web tile loads its own url in the WebView.
		assertEquals(tile.url, shadowOf(view).getLastLoadedUrl());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// A tel: link must become an ACTION_DIAL intent with the same URI, not a load in the
		// WebView.
		client.shouldOverrideUrlLoading(view, "tel:+3281000000");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+3281000000", dial.getDataString());

		// A mailto: link must become a chooser whose wrapped intent carries the address as a
		// one-element EXTRA_EMAIL array.
		client.shouldOverrideUrlLoading(view, "mailto:rh@example.com");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "rh@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
