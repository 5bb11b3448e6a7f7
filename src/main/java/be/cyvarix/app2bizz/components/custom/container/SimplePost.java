/*
 * Binds one Post to a row layout used in lists and the dashboard. The constructor looks up the
 * child views at once; setPostId then loads the post from the database, and init fills the row
 * from it, so setPostId must come first. The image follows a fallback chain: the post's small
 * image, then its category's small image, then the style's default news image. Tapping the row
 * either opens PostSingleActivity with the post id, list position and optionally the ids of
 * sibling posts for paging, or plays the YouTube video when the post is a movie.
 */
package be.cyvarix.app2bizz.components.custom.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.posts.PostSingleActivity;
import be.cyvarix.app2bizz.components.DashBoardListView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Post;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class SimplePost{

	private String postId;
	private Post post;
	private View parent;
	private TextView titleTextView;
	private ImageView imageView;
	private LinearLayout mScrollRoot;
	private View youtubeLayout;
	private TextView youtubeDurationTextView;
	private boolean mVisibleInDashboard;
	public boolean adaptForSimpleNewsLayout;
	private boolean mLoadAllPostsFromDb;
	private ArrayList<Post> mPostsForViewPager;
	/**
	 * Stays -1 until setPositionInList is called, and that value is what the detail screen
	 * receives as "position".
	 */
	private int positionInList = -1;

	public SimplePost(View v) {
		parent = v;
		recupComponents();
	}

	public View getParent() {
		return parent;
	}

	public void recupComponents() {
		if(parent == null) 
			System.out.println("Post parent is null");
		else {
			mScrollRoot = (LinearLayout) parent.findViewById(R.id.postScrollRoot);
			titleTextView = (TextView) parent.findViewById(R.id.post_title);
			imageView = (ImageView) parent.findViewById(R.id.post_image);
			youtubeLayout = parent.findViewById(R.id.youtube_layout);
			youtubeDurationTextView = (TextView) parent.findViewById(R.id.youtube_duration);
			// The click listener is skipped when the row sits inside PostSingleActivity itself,
			// judged by comparing the context's simple class name, so tapping a row on the detail
			// screen does not open it again.
			if(!mScrollRoot.getContext().getClass().getSimpleName().equals(PostSingleActivity.class.getSimpleName()))
				mScrollRoot.setOnClickListener(getDetailsClickListener());
		}
	}
	
	public void setPositionInList(int pos) {
		this.positionInList = pos;
	}

	public void setPostId(String id) {
		postId = id;
		if(postId != null) {
			try {
				// Soft-deleted rows, those with a non-null deleted_at, are excluded. If no row
				// matches, post keeps its previous value, and a SQLException is printed and
				// swallowed.
				List<Post> posts = App2biz.dbh.getDao(Post.class).queryBuilder()
						.where().eq("id", postId).and().isNull("deleted_at").query();
				if(posts != null && posts.size() > 0)
					post = posts.get(0);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setPostsForViewPager(ArrayList<Post> posts) {
		mPostsForViewPager = posts;
	}

	public void setContent(Post p) {
		setTitle(p);
		// isMovie checks the field post rather than the argument p; init passes post, so layout
		// and click behaviour agree.
		if(isMovie()) {
			youtubeLayout.setVisibility(View.VISIBLE);
			youtubeDurationTextView.setText(p.youtube_time);
		} else {
			youtubeLayout.setVisibility(View.GONE);
		}
		
		// Featured posts take their colours from the app style; any exception while reading or
		// parsing them, such as a null or malformed colour string, falls back to black text on
		// white.
		if (p.featured) {
			try {
				titleTextView.setTextColor(Color.parseColor(App2biz.style.featured_post_text_color));
				titleTextView.setBackgroundColor(Color.parseColor(App2biz.style.featured_post_background_color));
			} catch (Exception e) {
				titleTextView.setTextColor(Color.BLACK);
				titleTextView.setBackgroundColor(Color.WHITE);
			}
		} else {
			titleTextView.setTextColor(Color.BLACK);
			titleTextView.setBackgroundColor(Color.WHITE);
		}
	}
	
	public void setTitle(Post p) {
		if(p != null) {
			// A title that is null, blank or the literal text "null" counts as missing, and the
			// post content is shown instead with marquee truncation.
			if(p.title == null || p.title.equals("null") || p.title.trim().equals("")) {
				titleTextView.setText(p.content);
				titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			} else 
				titleTextView.setText(p.title);
		}
	}

	public void init() {
		setContent(post);
		if(mVisibleInDashboard) {
			ViewGroup.LayoutParams params = mScrollRoot.getLayoutParams();
			// The existing LayoutParams object is changed in place to the fixed dashboard item
			// height.
			params.height = DashBoardListView.LISTITEM_HEIGHT;
		}
		setImage();
	}

	private void setImage() {
		if (post.small_image != null && !post.small_image.equals("")) {
			App2biz.loader.displayImage(AppConstants.SERVER_URL + post.small_image, imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					if (App2biz.style.news_default_image != null)
						App2biz.loader.displayImage(AppConstants.SERVER_URL + App2biz.style.news_default_image, imageView);
				}
			});
		} else {
			try {
				// The category is looked up by post.category_id, again ignoring soft-deleted rows.
				List<Category> cats = App2biz.dbh.getDao(Category.class).queryBuilder()
						.where().eq("id", post.category_id).and().isNull("deleted_at").query();
				if(cats != null && cats.size() > 0) {
					final Category cat = cats.get(0);
					App2biz.loader.displayImage(AppConstants.SERVER_URL + cat.small_image, imageView,
							new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							if (App2biz.style.news_default_image != null)
								App2biz.loader.displayImage(AppConstants.SERVER_URL + App2biz.style.news_default_image, imageView);
						}
					});
				} else {
					// With no usable category, the default image is shown only when both it and
					// the image view exist.
					if(App2biz.style.news_default_image != null && imageView != null)
						App2biz.loader.displayImage(AppConstants.SERVER_URL + App2biz.style.news_default_image, imageView);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private OnClickListener getDetailsClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Movie posts go straight to YouTube playback and never open the detail screen.
				if(!isMovie()) {
					Intent intent = new Intent(parent.getContext(), PostSingleActivity.class);
					intent.putExtra(parent.getContext().getString(R.string._intent_post_id), post.id);
					intent.putExtra("viewpager", true);
					intent.putExtra("position", positionInList);
					// When all posts are loaded from the database, no id list is passed; otherwise
					// the ids of mPostsForViewPager are sent so the detail pager can page through
					// them.
					if(!mLoadAllPostsFromDb)
						intent.putExtra("posts", AppUtils.idsFromModels(mPostsForViewPager));
					parent.getContext().startActivity(intent);
				} else {
					AppUtils.playVideoYoutube((Activity) parent.getContext(), post.youtube_url);
				}
			}
		};
	}

	public void setVisibleInDashboard(boolean mVisibleInDashboard) {
		this.mVisibleInDashboard = mVisibleInDashboard;
	}

	public void setLoadAllPostsFromDb(boolean loadAll) {
		mLoadAllPostsFromDb = loadAll;		
	}
	
	public boolean isMovie() {
		// Both youtube_time and youtube_url must pass AppUtils.isStringValid; a post with only one
		// of them is treated as a normal post.
		return AppUtils.isStringValid(post.youtube_time) && AppUtils.isStringValid(post.youtube_url);
	}
}
