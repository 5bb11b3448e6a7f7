/*
 * Binds one stored post to the views of a post layout: it finds the child views, loads the post
 * and its liked flag from the local database and preferences, then fills the title, date,
 * thumbnail, web content and like and comment counters. Call recupComponents before anything that
 * touches a view, and set adaptForSimpleNewsLayout before it, because that flag is read there, in
 * setContent and in the details click. HTML passes through checkForMovie, which cuts out an
 * embedded video and points the movie button at its link, and full content also passes through
 * addImage. Likes go through a background task whose success updates the counter, the saved flag
 * and the icon.
 */
package be.cyvarix.app2bizz.components.custom.container;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.comments.CommentsAddActivity;
import be.cyvarix.app2bizz.activities.comments.CommentsListActivity;
import be.cyvarix.app2bizz.activities.posts.PostSingleActivity;
import be.cyvarix.app2bizz.components.DashBoardListView;
import be.cyvarix.app2bizz.components.custom.LoadingWebView;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Category;
import be.cyvarix.app2bizz.model.classes.Comment;
import be.cyvarix.app2bizz.model.classes.Like;
import be.cyvarix.app2bizz.model.classes.Post;
import be.cyvarix.app2bizz.tasks.web.post.PostLikeTask;
import be.cyvarix.app2bizz.tools.DateUtils;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class SinglePost 
{
	/**
	 * Loaded from the preferences key "post#"+postId in setPostId and saved under the same key
	 * after a successful like; while true it blocks another like request.
	 */
	private Boolean alreadyLiked = false;
	/**
	 * When true and the post does not ask for full HTML, the summary is shown instead of the full
	 * content.
	 */
	private Boolean shouldResize = false ;
	private Post post;
	private String postId;
	/**
	 * Link of the last video found by checkForMovie; the movie button's listener reads it when
	 * clicked, so it reflects the most recent parse.
	 */
	private String src;
	public LoadingWebView content;
	private TextView date, title, likeLink, commentLink, likeCount, commentCount;
	private ArrayList<Post> mPostsForViewPager;
	private ImageView likeIcon, commentIcon;
	private ImageView thumbImage;
	private Button movie;
	private View parent;
	/**
	 * Stays -1 until setPositionInList is called; it is sent to the details screen in the
	 * simple-news layout.
	 */
	private int positionInList = -1;
	private boolean mVisibleInDashboard;
	private LinearLayout mScrollRoot;
    /**
     * When true, the details click leaves the post list out of the intent.
     */
    private boolean mLoadAllPostsFromDb;

	/**
	 * Keeps only the root view; the child views are looked up later by recupComponents.
	 */
	public SinglePost(View parent)
	{
		super();
		this.parent = parent;
	}
	
	public void setShouldTryToResize(Boolean need)
	{
		shouldResize = need ;
	}
	
	public void onPostClicked() 
	{
		
	}
	
	public View getParent()
	{
		return parent ;
	}
	
	/**
	 * Blanks the web view, then reloads either the summary or the full content through
	 * checkForMovie, making the same choice as the non-simple branch of setContent but without the
	 * header image.
	 */
	public void resizeContent()
	{
		content.clearView();
		content.loadDataWithBaseURL("","text/html", "UTF-8");
		content.clearView();
		
		if(shouldResize && !post.show_full_html)
		{
			String html = post.summary;
			if(html!=null)
			{
				html = checkForMovie(html);
				content.loadDataWithBaseURL(AppUtils.getFormattedHtml(html), "text/html", "UTF-8");
			}
		}
		else 
		{
			String html = post.content;
			if(html!=null)
			{
				html = checkForMovie(html);
				content.loadDataWithBaseURL(AppUtils.getFormattedHtml(html), "text/html", "UTF-8");
			}
		}
		
		content.getSettings().setLoadWithOverviewMode(true);
		content.getSettings().setJavaScriptEnabled(true) ;
		content.setDefaultTextEncodingName("utf-8");
		// The details listener is skipped when the view lives in PostSingleActivity, so tapping
		// the content there does not open that screen again; the check compares class simple
		// names.
		if(!content.getContext().getClass().getSimpleName().equals(PostSingleActivity.class.getSimpleName()))
		{
			content.setOnClickListener(getDetailsClickListener());
		}
	}
	
	public void recupComponents()
	{
		if(parent == null)
		{
			System.out.println("Post parent is null");
		}

		movie = (Button)parent.findViewById(R.id.post_video);
		if(movie == null)
		{
			System.out.println("Movie null");
		}
		title = (TextView)parent.findViewById(R.id.post_title);
		if(title == null)
		{
			System.out.println("Title null");
		}
		content = (LoadingWebView)parent.findViewById(R.id.content_web);
        // showLoader is taken from adaptForSimpleNewsLayout here, so that field must be set before
        // this call.
        content.showLoader = !adaptForSimpleNewsLayout;
		date = (TextView)parent.findViewById(R.id.post_date);
		thumbImage = (ImageView)parent.findViewById(R.id.post_image);
		likeLink = (TextView)parent.findViewById(R.id.post_like_link);
		commentLink = (TextView)parent.findViewById(R.id.post_comment_link);
		likeIcon = (ImageView)parent.findViewById(R.id.post_like_count_icon);
		commentIcon = (ImageView)parent.findViewById(R.id.post_comment_count_icon);
		likeCount = (TextView)parent.findViewById(R.id.post_like_count_texte);
		commentCount = (TextView)parent.findViewById(R.id.post_comment_count_text);
		mScrollRoot = (LinearLayout)parent.findViewById(R.id.postScrollRoot);
	}
	
	public void setPositionInList(int pos)
	{
		positionInList = pos ;
	}
	
	/**
	 * Looks up the first post with this id whose deleted_at is null; if none matches or the query
	 * fails, the post held before is kept. A null id changes only postId.
	 */
	public void setPostId(String id)
	{
		postId = id;
		if(postId != null)
		{
			alreadyLiked = SharedPreferencesManager.get("post#"+postId, Boolean.class);
			try 
			{
				List<Post> posts = App2biz.dbh.getDao(Post.class).queryBuilder().where().eq("id", postId).and().isNull("deleted_at").query();
				if(posts!=null && posts.size()>0)
				{
					post = posts.get(0);
				}
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setPostsForViewPager(ArrayList<Post> posts)
	{
		this.mPostsForViewPager = posts ;
	}
	
	/**
	 * Counts the post's comments in the local database and shows the number; the icon is tinted
	 * with the navigation bar title colour when at least one comment exists and left untinted
	 * otherwise.
	 */
	public void setCommentCount(Post post)
	{
		if (post!=null && post.id!=null && post.id.length() > 0) 
		{
			ArrayList<Comment> comments = App2biz.dbh.findAllBy(Comment.class, "post_id", post.id);
			
			if(comments != null && commentCount != null) {
				commentCount.setText(String.valueOf(comments.size()));
			}
			if(comments.size() > 0)
			{
				// mutate gives this drawable its own state, so the tint does not spread to other
				// views that use the same resource.
				Drawable coloredDrawable = parent.getContext().getResources().getDrawable(R.drawable.comment_icon).mutate();

				if(AppUtils.isNavigationBarTitleTextColorPresent())
				{
					coloredDrawable.setColorFilter(Color.parseColor(App2biz.style.navigation_bar_title_text_color), PorterDuff.Mode.SRC_IN);
				}
				commentIcon.setImageDrawable(coloredDrawable);
			}
			else
			{
				Drawable normalDrawable = parent.getContext().getResources().getDrawable(R.drawable.comment_icon).mutate();
				normalDrawable.clearColorFilter();
				commentIcon.setImageDrawable(normalDrawable);
			}
	    }
	}
	
	/**
	 * Updates only the count text; the icon passed in is not changed.
	 */
	public void setCommentCount(Post post, ImageView commentIcon)
	{
		if (post!=null && post.id!=null && post.id.length() > 0) 
		{
			ArrayList<Comment> comments = App2biz.dbh.findAllBy(Comment.class, "post_id", post.id);
			
			if(comments != null && commentCount != null) 
			{
				commentCount.setText(String.valueOf(comments.size()));
			}
			
	    }
	}
	
	/**
	 * Same pattern as setCommentCount, applied to likes and the like icon.
	 */
	public void setLikeCount(Post post)
	{
		if (post!=null && post.id!=null && post.id.length() > 0) 
		{
			
			ArrayList<Like> likes = App2biz.dbh.findAllBy(Like.class, "post_id", post.id);
			
			if(likes != null && likeCount != null) 
			{
				likeCount.setText(String.valueOf(likes.size()));
			}
			
			if(likes.size() > 0)
			{
				Drawable d = parent.getContext().getResources().getDrawable(R.drawable.like_icon).mutate();
	
				if(AppUtils.isNavigationBarTitleTextColorPresent())
				{
					d.setColorFilter(Color.parseColor(App2biz.style.navigation_bar_title_text_color),PorterDuff.Mode.SRC_IN);
				}
				
				likeIcon.setImageDrawable(d);
			}
			else
			{
				// This branch clears the filter on the drawable as returned, without calling
				// mutate.
				Drawable d = parent.getContext().getResources().getDrawable(R.drawable.like_icon);
				d.setColorFilter(null);
				likeIcon.setImageDrawable(d); 
			}
	    }
	}
	
	/**
	 * Picks the HTML to show. The simple-news layout uses the summary as it is; otherwise the
	 * summary is used when shouldResize is on and the post does not want full HTML, and else the
	 * full content with an image prepended.
	 */
	public void setContent(Post post)
	{
		content.clearView();
		// Loading empty data between two clears leaves nothing of the previous page before the new
		// HTML is loaded.
		content.loadDataWithBaseURL("","text/html", null);
		content.clearView();
        if(adaptForSimpleNewsLayout){
            content.loadDataWithBaseURL(AppUtils.getFormattedHtml(post.summary), "text/html", null);
        }else{
            if(shouldResize && !post.show_full_html)
            {
                String html = post.summary;

                if(html!=null)
                {
                    html = checkForMovie(html);

                    content.loadDataWithBaseURL(AppUtils.getFormattedHtml(html), "text/html", null);
                }
            }
            else
            {
                String html = null;

                if(post!=null && post.content!=null)
                {
                    html = post.content;
                }
               if(html == null)
                {
                    // pas de contenu html, le post peut avoir uniquement une image
                    html = "";
                }
                Log.d("Posts", "html = " + html);
                Log.d("Posts", "html != null = " + html);

                html = checkForMovie(html);
                html = addImage(html,post);

                content.loadDataWithBaseURL(AppUtils.getFormattedHtml(html), "text/html", null);
            }
        }
		content.getSettings().setLoadWithOverviewMode(true);
        content.getSettings().setJavaScriptEnabled(true) ;
		if(!content.getContext().getClass().getSimpleName().equals(PostSingleActivity.class.getSimpleName()))
		{
			content.setOnClickListener(getDetailsClickListener());
		}
	}

    private String addImage(String html, Post postSimpleNews)
    {
        String returnS = html;
        Log.d("Posts", "addImage = " + html);
        if(postSimpleNews.small_image != null)
        {
            Log.d("Posts", "smallImage != null = " + html);
            String smallImage = postSimpleNews.small_image;
            String image = "<center><img src=\""+ AppConstants.SERVER_URL.replace("https", "http") + smallImage + "\" style=\"width: 100%\"/></center><br/>";
            returnS = image + html;
        }
        return returnS;
    }

    /**
     * Only HTML that mentions youtube and holds an iframe or object keeps the movie button
     * visible; any other input hides it. The first iframe and the first object are cut from the
     * returned HTML, and their links are stored in src; when both exist, the object's link wins
     * because it is read second. Example: <p>a</p><iframe src="youtube/v"></iframe> returns
     * <p>a</p> and sets src to youtube/v.
     */
    private String checkForMovie(String html)
	{
		String returnS = html ;
		
		if(html != null && html.contains("youtube"))
		{
			if(html.contains("<iframe") || html.contains("<object"))
			{
				if(html.contains("<iframe"))
				{
					// Takes the text from the first <iframe up to the first </iframe> and adds the
					// closing tag back, so the replace below removes the whole element.
					String iframe = html.substring(html.indexOf("<iframe"), html.indexOf("</iframe>")) + "</iframe>";
					
					String srcTmp = iframe.split("src=\"")[1];
					
					src=srcTmp.split("\"")[0];
					
					returnS = html.replace(iframe, "");
				}
				if(html.contains("<object"))
				{
					String object = html.substring(html.indexOf("<object"), html.indexOf("</object>")) + "</object>";
					String srcTmp = object;
					
					// An object's link is read from a single-quoted src attribute first, then from
					// a double-quoted data attribute; if neither is present, src keeps its earlier
					// value.
					if(srcTmp.contains("src='"))
					{
						srcTmp = srcTmp.split("src='")[1];
						src=srcTmp.split("'")[0];
					}
					else if(srcTmp.contains("data=\""))
					{
						srcTmp = srcTmp.split("data=\"")[1];
						src=srcTmp.split("\"")[0];
					}
					
					// The removal works on returnS, so an iframe already removed above stays
					// removed.
					returnS = returnS.replace(object,"");
				}
				
				// The movie button takes the navigation bar title colour, when the style has one.
				if(AppUtils.isNavigationBarTitleTextColorPresent())
					movie.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
				
				movie.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						// src is read at click time, not when the listener is created.
						parent.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(src)));
					}
				});
				
				movie.setVisibility(View.VISIBLE);
			}
			else
			{
				movie.setVisibility(View.GONE);
			}
		}
		else
		{
			movie.setVisibility(View.GONE);
		}
		
		return returnS;
	}
	
	/**
	 * The literal text "null" counts as no title, and a single space is set instead of empty text.
	 */
	public void setTitle(Post post)
	{
		if (post!=null && post.title != null && !post.title.equals("null") && !post.title.equals("")) 
		{
			title.setText(post.title);
	    }
		else
		{
			title.setText(" ");
		}
		
		if(!title.getContext().getClass().getSimpleName().equals(PostSingleActivity.class.getSimpleName()))
		{
			title.setOnClickListener(getDetailsClickListener());
		}
	}
	
	/**
	 * A liked post gets a disabled, light grey link; otherwise the link is enabled and black.
	 */
	public void setLikeState()
	{
		if(alreadyLiked)
		{
			likeLink.setEnabled(false);
			likeLink.setTextColor(parent.getContext().getResources().getColor(R.color.light_gray));
		}
		else
		{
			likeLink.setEnabled(true);
			likeLink.setTextColor(parent.getContext().getResources().getColor(R.color.Black));
		}
	}
	
	/**
	 * Needs recupComponents and a loaded post first. The movie button is hidden before setContent,
	 * so checkForMovie alone decides whether it shows again.
	 */
	public void init()
	{
		if(movie != null)
		{
			movie.setVisibility(View.GONE);
		}

		setTitle(post);
		setContent(post);
		setLikeCount(post);
		setCommentCount(post);
		
		if(mVisibleInDashboard)
		{
			// In the dashboard the scroll root takes the fixed list item height from
			// DashBoardListView.
			ViewGroup.LayoutParams params = mScrollRoot.getLayoutParams();
			params.height = DashBoardListView.LISTITEM_HEIGHT ;
		}
		
		if(thumbImage!=null)
		{
			setImage() ;
		}
		if(likeLink!=null)likeLink.setOnClickListener(likeClickListener);
		if(likeIcon!=null)likeIcon.setOnClickListener(likeClickListener);
		if(commentLink!=null)commentLink.setOnClickListener(commentClickListener);
		// The comment icon opens the comment list, while the comment link opens the add-comment
		// screen.
		if(commentIcon!=null)commentIcon.setOnClickListener(commentListClickListener);
		
		setLikeState();
		setCommentVisibility();
		date.setText(DateUtils.getDurationString(post.created_at));
	}
	
	/**
	 * Fallback order: the post's small image, else the small image of its non-deleted category,
	 * else the style's default news image; a failed load of either of the first two also falls
	 * back to the default image when one is set.
	 */
	private void setImage()
	{
		if (post.small_image!= null && !post.small_image.equals("")) 
		{
			App2biz.loader.displayImage(AppConstants.SERVER_URL + post.small_image, thumbImage, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					super.onLoadingFailed(imageUri, view, failReason);
					
					if(App2biz.style.news_default_image != null)
					{
						App2biz.loader.displayImage(AppConstants.SERVER_URL+App2biz.style.news_default_image,thumbImage);
					}
				}
			});
		}
		else 
		{
			try 
			{
				List<Category> cats = App2biz.dbh.getDao(Category.class).queryBuilder().where().eq("id", post.category_id).and().isNull("deleted_at").query();
				if(cats!=null && cats.size()>0)
				{
					Category cat = cats.get(0);
					App2biz.loader.displayImage(AppConstants.SERVER_URL + cat.small_image, thumbImage,new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
						{
							super.onLoadingFailed(imageUri, view, failReason);
							
							if(App2biz.style.news_default_image != null)
							{
								App2biz.loader.displayImage(AppConstants.SERVER_URL+App2biz.style.news_default_image,thumbImage);
							}
						}
					});
				}
				else
				{
					if(App2biz.style.news_default_image != null && thumbImage!=null)
					{
						App2biz.loader.displayImage(AppConstants.SERVER_URL+App2biz.style.news_default_image,thumbImage);
					}
				}
			} 
			catch (SQLException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Hides the comment controls only when the app defines a comment visibility setting and
	 * comments are switched off; otherwise their visibility is left as it is.
	 */
	private void setCommentVisibility()
	{
		if(AppUtils.isAppCommentVisibilityPresent())
		{
			if(!App2biz.app.activate_comments)
			{
				commentCount.setVisibility(View.GONE);
				commentLink.setVisibility(View.GONE);
				commentIcon.setVisibility(View.GONE);
			}
		}
	}
	
	public void onAddCommentClicked()
	{
		startCommentActivity();
	}
	
	public void onListCommentsClicked()
	{
		startCommentListActivity();
	}
	
	/**
	 * Sends postId and the device ID to the like task only when this device has not liked the post
	 * yet; the context of parent must be an Activity for the toast cast.
	 */
	public void onLikeClicked()
	{
		if(!alreadyLiked)
		{
			getPostLikeTask().execute(postId, AppUtils.deviceID(parent.getContext()));
		}
		else
		{
			AppUtils.showToastInfo((Activity)parent.getContext(), parent.getContext().getResources().getString(R.string.already_liked));
		}
	}
	
	private void startCommentActivity() 
	{
		Intent i = new Intent(parent.getContext(), CommentsAddActivity.class);
		i.putExtra(parent.getContext().getString(R.string._intent_id), post.id);
		i.putExtra(parent.getContext().getString(R.string._intent_type), "post");
		parent.getContext().startActivity(i);
	}

	/**
	 * Comments are fetched by post_id, sorted on created_at, and handed to the list screen inside
	 * the intent.
	 */
	protected void startCommentListActivity() 
	{
		ArrayList<Comment> comments = App2biz.dbh.findAllBy(Comment.class, "post_id", post.id,"created_at",false);

		Activity act = (Activity) parent.getContext() ;
		
		Intent intent = new Intent(act,CommentsListActivity.class);
		intent.putExtra(act.getString(R.string._intent_type), "post");
		intent.putExtra(act.getString(R.string._intent_id), post.id);
		intent.putExtra(act.getString(R.string._intent_liste), comments);
		act.startActivity(intent);
	}
	
	/**
	 * Shows a progress dialog while the like request runs and dismisses it on either outcome.
	 */
	private PostLikeTask getPostLikeTask()
	{
		return new PostLikeTask()
		{
			ProgressDialog p;
			
			@Override
			protected void onPreExecute() 
			{
				p = ProgressDialog.show(parent.getContext(), "", parent.getContext().getString(R.string.publication_en_cours));
			}
			
			@Override
			protected void onPostExecute(Like result) 
			{
				// A failed request (null) likes nothing: the post stays open to a later like.
				if(result == null)
				{
					p.dismiss();
					return;
				}
				// Adds one to the count on screen rather than reading the database again, so "3"
				// becomes "4"; the text must parse as an integer.
				likeCount.setText(""+(Integer.valueOf(likeCount.getText().toString()) + 1));
				alreadyLiked = true;
				// Saved under the key that setPostId reads, so the liked state persists when the
				// view is rebuilt.
				SharedPreferencesManager.insert("post#"+postId, alreadyLiked);
				setLikeState();
				
				// Scales the icon to 1.5 times around its centre over 300 ms, then reverses once,
				// for 600 ms in all; the tinted icon is set when the animation starts.
				ScaleAnimation anim = new ScaleAnimation(1, 1.5f, 1, 1.5f, likeIcon.getWidth()/2,likeIcon.getHeight()/2);
				anim.setDuration(300);
				anim.setRepeatCount(1);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) 
					{
						Drawable d = parent.getContext().getResources().getDrawable(R.drawable.like_icon).mutate();

						if(AppUtils.isNavigationBarTitleTextColorPresent())
						{
							d.setColorFilter(Color.parseColor(App2biz.style.navigation_bar_title_text_color),PorterDuff.Mode.SRC_IN);
						}
						
						likeIcon.setImageDrawable(d);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {}
				});
				likeIcon.startAnimation(anim);
				
				AppUtils.showToastInfo((Activity)parent.getContext(), parent.getContext().getString(R.string.vous_aimez_ce_post));
				p.dismiss();
			}
		};
	}
	
	
	/*
	 * 
	 * EVENTS ON CLICKED
	 * 
	 */
	private View.OnClickListener commentClickListener = new View.OnClickListener() 
	{					
		@Override
		public void onClick(View v) 
		{
			onAddCommentClicked();
		}
	};
	
	private View.OnClickListener commentListClickListener = new View.OnClickListener() 
	{					
		@Override
		public void onClick(View v) 
		{
			onListCommentsClicked();
		}
	};
	
	private View.OnClickListener likeClickListener = new View.OnClickListener() 
	{					
		@Override
		public void onClick(View v) 
		{
			onLikeClicked();
		}
	};
	
	
	/**
	 * Opens PostSingleActivity for the post. In the simple-news layout it also sets the viewpager
	 * flag and sends positionInList, plus the post list unless posts are loaded from the database.
	 */
	private View.OnClickListener getDetailsClickListener() 
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(parent.getContext(), PostSingleActivity.class);
				intent.putExtra(parent.getContext().getString(R.string._intent_post_id), post.id);
                if(adaptForSimpleNewsLayout){
                    intent.putExtra("viewpager", true);
                    intent.putExtra("position", positionInList);
                    if(!mLoadAllPostsFromDb){
                        intent.putExtra("posts", mPostsForViewPager);
                    }
                }
				parent.getContext().startActivity(intent);
			}
		};
	}

	public void hideTitle()
	{
		title.setVisibility(View.GONE);
	}

	public boolean isVisibleInDashboard() 
	{
		return mVisibleInDashboard;
	}
	
	public void setVisibleInDashboard(boolean mVisibleInDashboard) 
	{
		this.mVisibleInDashboard = mVisibleInDashboard;
	}

	/**
	 * Hides each like and comment control and, when it exists, the container with id
	 * LinearLayout1.
	 */
	public void hideBottomBar()
	{
		commentCount.setVisibility(View.GONE);
		commentLink.setVisibility(View.GONE);
		commentIcon.setVisibility(View.GONE);
		likeCount.setVisibility(View.GONE);
		likeIcon.setVisibility(View.GONE);
		likeLink.setVisibility(View.GONE);
		View bottomBar = parent.findViewById(R.id.LinearLayout1);
		if(bottomBar!=null)
		{
			bottomBar.setVisibility(View.GONE);
		}
	}
	
	public void showDate(boolean show)
	{
		if(date != null)
		{
			// INVISIBLE keeps the date's space in the layout, unlike GONE.
			date.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

    public void setLoadAllPostsFromDb(boolean loadAllPostsFromDb) {
        this.mLoadAllPostsFromDb = loadAllPostsFromDb;
    }

    /**
     * Public flag read by recupComponents, setContent and the details listener.
     */
    public boolean adaptForSimpleNewsLayout;

}
