/*
 * Shows one post, either alone or as one page of a swipeable pager over a list of posts. The
 * intent must carry a post id. recupComponents resolves the post list, checks that the post exists
 * and is not soft-deleted, and only then creates the SinglePost controller. getLayoutId reads the
 * "viewpager" extra and picks the matching layout, and initializeComponents uses that mode to fill
 * the single view or install PostsPagerAdapter at the requested position. A missing id, list or
 * post closes the activity.
 */
package be.cyvarix.app2bizz.activities.posts;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.components.custom.container.SinglePost;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Post;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.widget.ViewPager;

public class PostSingleActivity extends App2BizzSherlockActivity {
	
	private String postId;
	private SinglePost singlePost;
	/**
	 * Set in getLayoutId and read by initializeComponents and onResume, so the layout choice and
	 * the view mode agree.
	 */
	private boolean showAsViewPager;
	
	private ViewPager mViewPager;
	private int mPositionInPager = 0;
	private ArrayList<Post> mPosts;
	
	@Override
	protected void recupComponents() {
		if(getIntent().hasExtra(getString(R.string._intent_post_id))) {
			postId = getIntent().getStringExtra(getString(R.string._intent_post_id));
		} else {
			AppUtils.showToastError(this);
			finish();
		}
		
		mPositionInPager = getIntent().getIntExtra("position",0);
		if(getIntent().hasExtra("posts")) {
			try {
				// The "posts" extra is first read as a list of ids resolved through the database;
				// if that throws, the same extra is used as a list of Post objects.
				mPosts = AppUtils.modelsFromIds(Post.class, (ArrayList<String>) getIntent().getSerializableExtra("posts"));
			} catch (Exception e) {
				mPosts = (ArrayList<Post>) getIntent().getSerializableExtra("posts");
			}
		} else {
			try {
				// Without the extra the pager covers all posts; a database failure leaves mPosts
				// null and the activity finishes below.
				mPosts = Post.loadAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if(mPosts == null) {
			finish();
		}
		else {
			if(postId != null) {
				
				try {
					// Matches the id only among rows whose deleted_at is null, so a soft-deleted
					// post closes the activity.
					List<Post> selectedPost = App2biz.dbh.getDao(Post.class).queryBuilder()
							.where()
							.eq("id", postId).and().isNull("deleted_at").query();
					if(selectedPost != null && selectedPost.size() > 0) {
						Post post = selectedPost.get(0);
						if(post == null) {
							finish();
							return;
						}
					} else {
						finish();
						return;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				// A non-null singlePost is what initializeComponents and onResume test before
				// touching the view.
				singlePost = new SinglePost(findViewById(R.id.layout_post_single_all));
				
			} else {
				AppUtils.showToastError(this, getString(R.string._no_news_found));
				finish();
			}
		}
		
	}

	@Override
	protected void initializeComponents() {
		if(singlePost != null) {
			if(!showAsViewPager) {
				singlePost.recupComponents();
				singlePost.setPostId(postId);
				singlePost.init();
			} else {
				mViewPager = (ViewPager) findViewById(R.id.post_viewpager);
				mViewPager.setAdapter(new PostsPagerAdapter());
				// The pager covers mPosts, so the page shown first comes from the "position"
				// extra, not from the post id passed.
				mViewPager.setCurrentItem(mPositionInPager);
			}
		} else {
			Log.d("Posts", "SinglePost = null");
			AppUtils.showToastError(this);
		}
		
	}

	@Override
	protected int getLayoutId() {
		showAsViewPager = getIntent().getBooleanExtra("viewpager", false);
		return !showAsViewPager ? R.layout.post_single : R.layout.post_single_viewpager;
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		if (singlePost != null){
			if(!showAsViewPager) {
				// Reloads the post on every resume in single mode; pager pages are built by the
				// adapter instead.
				singlePost.init();
			}
		}
		if (getIntent().hasExtra(getString(R.string._intent_title)))
			AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
	}

	
	/**
	 * Builds an independent SinglePost for each page from a freshly inflated post_single layout.
	 */
	public class PostsPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return mPosts.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			Post p = mPosts.get(position);

			SinglePost aPost = new SinglePost(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.post_single, null, false).findViewById(R.id.layout_post_single_all));
			aPost.recupComponents();
			aPost.setPostId(p.id);
			aPost.init();
			container.addView(aPost.getParent(), 0);
			// The added view is itself the page key, which is why isViewFromObject compares by
			// identity and destroyItem removes it directly.
			return aPost.getParent();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
	}

}
