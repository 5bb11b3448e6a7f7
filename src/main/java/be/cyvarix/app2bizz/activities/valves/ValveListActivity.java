/*
 * Displays the stored posts that are visible and have a post type, newest first, and opens
 * ValvesAddActivity from an add action. initializeComponents sets up the list, an optional
 * dismissible HTML header and the adapter. onResume then refills the one posts list in place from
 * the database and notifies the adapter, so each return to the screen shows current data. Rows are
 * bound by SimplePost or SinglePost depending on adaptSimpleLayoutForNews, which
 * initializeComponents sets to true.
 */
package be.cyvarix.app2bizz.activities.valves;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.components.custom.container.SimplePost;
import be.cyvarix.app2bizz.components.custom.container.SinglePost;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.sql.SQLException;
import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

public class ValveListActivity extends App2BizzSherlockActivity {

	ListView liste;

	private boolean adaptSimpleLayoutForNews;

	private UniversalAdapter mAdapter;

	/**
	 * Created once and only cleared and refilled, so the adapter, which is given this list, sees
	 * every refill.
	 */
	private ArrayList<Post> posts = new ArrayList<Post>();

	@Override
	protected int getLayoutId() {
		return R.layout.post_list_layout;
	}

	@Override
	protected void recupComponents() {
		liste = (ListView) findViewById(R.id.post_liste);
	}

	@Override
	protected void initializeComponents() {
		adaptSimpleLayoutForNews = true;
		
		
		String explanation = App2biz.app.valve_explanation;
		
		// The header appears only when the app has explanation text and the user has not dismissed
		// it before.
		if (explanation != null && explanation.length() > 0 && !SharedPreferencesManager.get("hideInfos", Boolean.class).booleanValue()) {
			
			View v = LayoutInflater.from(this).inflate(R.layout.view_header_valves, null);
			final LinearLayout headerRoot = (LinearLayout) v.findViewById(R.id.headerRoot);
			ImageButton b = (ImageButton) v.findViewById(R.id.closeButton);
			
			WebView webView = (WebView)v.findViewById(R.id.valveWebView);
			
			
			String html = AppUtils.getFormattedHtml(explanation);
			
			// With a null base URL the HTML is loaded as inline UTF-8 text, and setting a
			// WebViewClient keeps followed links inside this WebView.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			webView.setWebViewClient(new WebViewClient());   
			
			
			b.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides the header now and records the choice, so the condition above skips
					// the header on later launches.
					headerRoot.setVisibility(View.GONE);
	    			SharedPreferencesManager.insert("hideInfos", true);
				}
			});
			
			liste.addHeaderView(v);
		}
		
		
		if (adaptSimpleLayoutForNews) {
			liste.setDivider(new ColorDrawable(Color.BLACK));
			liste.setDividerHeight(ITKit.toDP(this, 1));
		}

		createAdapter();
	}
	
	private void createAdapter() {
		AppUtils.Trace(posts);
		mAdapter = new UniversalAdapter(this,
				adaptSimpleLayoutForNews ? R.layout.post_simple
						: R.layout.post_single, posts) {

			@Override
			public void onViewLoaded(Object obj, int position, ViewHolder h,
					View v) {
				Post post = (Post) obj;

				if (obj instanceof Post) {

					if (!adaptSimpleLayoutForNews) {
						SinglePost singlePost = new SinglePost(v);
						singlePost.setPostId(post.id);
						singlePost.adaptForSimpleNewsLayout = adaptSimpleLayoutForNews;
						singlePost.recupComponents();
						singlePost.setShouldTryToResize(!App2biz.style.simple_posts_listing);

						if (adaptSimpleLayoutForNews) {
							singlePost.setPositionInList(position);
							singlePost.setPostsForViewPager(posts);
						}

						singlePost.init();
						
						singlePost.hideTitle();
					} else {
						// In the simple layout each row is given its position and the whole posts
						// list along with its post id before init.
						SimplePost simplePost = new SimplePost(v);
						simplePost.setPostId(post.id);

						simplePost.setPositionInList(position);
						simplePost.setPostsForViewPager(posts);
						simplePost.init();
					}
				}
			}

			@Override
			public void onNewViewCreated(ViewHolder h, View v) {

				
			}
		};
		
		liste.setAdapter(mAdapter);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.ajouter).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		// Id 0 is the add action created in onCreateOptionsMenu; any other item goes to the base
		// class.
		case 0:
			startAddActivity();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	private void startAddActivity() {
		Intent intent = new Intent(this, ValvesAddActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			posts.clear();
			// Posts with a null post_type or a false visible flag are skipped, and created_at is
			// sorted descending. If the query throws, the list stays empty after the clear.
			posts.addAll(App2biz.dbh.getDao(Post.class).queryBuilder()
					.orderBy("created_at", false).where()
					.isNotNull("post_type").and().eq("visible", true).query());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// The adapter is normally built in initializeComponents; it is created here only if that
		// has not happened.
		if (mAdapter != null) 
			mAdapter.notifyDataSetChanged();
		else
			createAdapter();
	}

}
