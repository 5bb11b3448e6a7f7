/*
 * Shows a list of posts, taken either from a serialized list in the launching intent or from every
 * post in the database. recupComponents picks the source and records which one in
 * loadAllPostsFromDb. initializeComponents reads the style flag that chooses between a compact and
 * a full row layout. onResume builds the adapter once, styles the compact variant and scrolls back
 * to the last row bound, while each bound row is handed to a SimplePost or SinglePost controller
 * given the post id and the source flag.
 */
package be.cyvarix.app2bizz.activities.posts;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.components.custom.container.SimplePost;
import be.cyvarix.app2bizz.components.custom.container.SinglePost;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Post;

import java.sql.SQLException;
import java.util.ArrayList;

import org.holoeverywhere.widget.ListView;

public class PostListActivity extends App2BizzSherlockActivity {
	
	ListView listeView;

	private boolean loadAllPostsFromDb;
	private boolean adaptSimpleLayoutForNews;

	/**
	 * Starts empty, so a failed database load leaves an empty list rather than null.
	 */
	ArrayList<Post> posts = new ArrayList<Post>();

	/**
	 * Position of the most recently bound row, -1 until any row is bound; onResume scrolls back to
	 * it.
	 */
	int postPosition = -1;

	@Override
	protected void recupComponents() {
		listeView = (ListView) findViewById(R.id.post_liste);
		// Without the list extra every post is loaded, and the flag tells row controllers the list
		// came from the database.
		if (!getIntent().hasExtra(getString(R.string._intent_liste))) {
			try {
				posts = Post.loadAll();
				loadAllPostsFromDb = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			posts = (ArrayList<Post>) getIntent().getSerializableExtra(
					getString(R.string._intent_liste));
			loadAllPostsFromDb = false;
		}
	}
	
	@Override
	protected void initializeComponents() {
		adaptSimpleLayoutForNews = App2biz.style.simple_posts_listing;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The adapter is created only on the first resume, so later resumes keep the existing rows
		// and scroll state.
		if (listeView.getAdapter() == null)	createAdapter(posts);

		if (getIntent().hasExtra(getString(R.string._intent_title)))
			AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
		if (postPosition != -1)	listeView.smoothScrollToPosition(postPosition);

		if(adaptSimpleLayoutForNews) {
			int padding = ITKit.toDP(PostListActivity.this, 8);
			listeView.setDivider(new ColorDrawable(Color.parseColor("#B8B8B8")));
			// The divider is 1.2 times the padding, truncated: a padding of 16 px gives 19 px.
			listeView.setDividerHeight((int) (padding*1.2));
			listeView.setBackgroundColor(Color.parseColor("#B8B8B8"));
			listeView.setPadding(padding, padding, padding, padding);
			// Lets rows scroll under the padding instead of being clipped at its edge.
			listeView.setClipToPadding(false);
			AppUtils.customizeBackground(PostListActivity.this, (FrameLayout)findViewById(R.id.layout_post_list), "#B8B8B8", "#B8B8B8");
		}
	}

	private void createAdapter(ArrayList<Post> liste) {

		// The row layout is fixed when the adapter is created, so the style flag must already be
		// read by the first onResume.
		listeView.setAdapter(new UniversalAdapter(PostListActivity.this, adaptSimpleLayoutForNews ? R.layout.post_simple : R.layout.post_single, liste) {
			@Override
			public void onViewLoaded(Object item, final int position, ViewHolder holder, View v) {
				if (item instanceof Post) {
					final Post post = (Post) item;

					if (!adaptSimpleLayoutForNews) {
						SinglePost singlePost = new SinglePost(v) {
							@Override
							public void onAddCommentClicked() {
								super.onAddCommentClicked();
							}
						};
						singlePost.setPostId(post.id);
						singlePost.adaptForSimpleNewsLayout = adaptSimpleLayoutForNews;
						singlePost.recupComponents();
						singlePost.showDate(false);
						singlePost.setShouldTryToResize(!App2biz.style.simple_posts_listing);
						singlePost.setLoadAllPostsFromDb(loadAllPostsFromDb);
						singlePost.init();
					} else {
						SimplePost simplePost = new SimplePost(v);
						simplePost.setPostId(post.id);
						simplePost.setPositionInList(position);
						// The compact row gets the whole list and its own index as well as its
						// post id.
						simplePost.setPostsForViewPager(posts);
						simplePost.setLoadAllPostsFromDb(loadAllPostsFromDb);
						simplePost.init();
					}

					// Overwritten on every bind, so it ends as the last position drawn, not
					// necessarily a row the user touched.
					postPosition = position;
				}
			}

			@Override
			public void onNewViewCreated(ViewHolder holder, View v) {

			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.post_list_layout;
	}

}
