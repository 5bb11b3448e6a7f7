package be.cyvarix.app2bizz.activities.albums;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.comments.CommentsAddActivity;
import be.cyvarix.app2bizz.activities.comments.CommentsListActivity;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.adapters.CustomPagerAdapter;
import be.cyvarix.app2bizz.components.custom.imageviews.TouchImageView;
import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Comment;
import be.cyvarix.app2bizz.model.classes.Like;
import be.cyvarix.app2bizz.model.classes.Photo;
import be.cyvarix.app2bizz.tasks.web.post.PhotoLikeTask;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Pager of one album's photos, with like and comment controls on each page.
 */
@SuppressLint("NewApi")
public class PhotoActivity extends App2BizzSherlockActivity{
	
	private JazzyViewPager pager;
	
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	private int currentPosition = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.album_details_layout;
	}

	@Override
	protected void recupComponents() {
		pager = (JazzyViewPager) findViewById(R.id.album_details_pager);
	}

	@Override
	protected void initializeComponents() {
		// The album id arrives as a string. The filter and order must match AlbumActivity's query
		// so the passed position indexes the same photo.
		String albumId = getIntent().getStringExtra(getString(R.string.album_id));
		try {
			photos = (ArrayList<Photo>) App2biz.dbh.getDao(Photo.class).queryBuilder().orderBy("position", true).where()
									.eq("visible", true).and().eq("album_id", albumId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		pager.setAdapter(getPagerAdapter());
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);
		
		// The position is only stored here. It is applied in onResume, after the adapter is
		// rebuilt.
		if(getIntent().hasExtra(getResources().getString(R.string._intent_position)))
			currentPosition = getIntent().getIntExtra(getString(R.string._intent_position), 0);
			
	}

	/**
	 * Create and initialize the pager adapter.
	 * @return CustomPagerAdapter
	 */
	private CustomPagerAdapter getPagerAdapter(){
		return new CustomPagerAdapter(R.layout.photos_layout, photos, pager) {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onPageCreated(ViewGroup container, View v, int position, Object object) {			
				Photo p = (Photo) object;
				// Null pages are left untouched.
				if(p != null){
					
					/** GET ALL DATA FROM SQLITE **/
					ArrayList<Like> likes = App2biz.dbh.findAllBy(Like.class, "photo_id", p.id);
					ArrayList<Comment> comments = App2biz.dbh.findAllBy(Comment.class, "photo_id", p.id);
					boolean alreadyLiked = getAlreadyLiked(p);
				
					/** GET COMPONENTS VIEW **/
					TouchImageView photoView = (TouchImageView) v.findViewById(R.id.photo_image);
					TextView likeLink = (TextView) v.findViewById(R.id.post_like_link);
					TextView commentLink = (TextView) v.findViewById(R.id.post_comment_link);
					ImageView likeIcon = (ImageView) v.findViewById(R.id.post_like_count_icon);
					ImageView commentIcon = (ImageView) v.findViewById(R.id.post_comment_count_icon);
					TextView likeCount = (TextView) v.findViewById(R.id.post_like_count_texte);
					TextView commentCount = (TextView) v.findViewById(R.id.post_comment_count_text);
					
					/** SET Components Content **/
					if(photoView != null && p.image != null)
						App2biz.loader.displayImage(AppConstants.SERVER_URL + p.image, photoView);					
					
					setCommentCountText(commentCount, comments);
					colorCommentIcon(commentIcon, comments);
					
					setLikeCountText(likeCount, likes);
					colorLikeIcon(likeIcon, likes);
					
					// Like state comes from shared preferences, not from the like table.
					setLikeState(alreadyLiked, likeLink);
					
					/** SET Comportements **/
					likeLink.setOnClickListener(getOnLikeClicked(p, likeIcon, likeCount, likeLink));
					// Icon and link share the same like behaviour.
					likeIcon.setOnClickListener(getOnLikeClicked(p, likeIcon, likeCount, likeLink));
					// The comment controls change only when the visibility setting exists.
					// Otherwise they keep their layout defaults.
					if(AppUtils.isAppCommentVisibilityPresent()){
						if(App2biz.app.activate_comments){
							commentIcon.setVisibility(View.VISIBLE);
							commentLink.setVisibility(View.VISIBLE);
							commentCount.setVisibility(View.VISIBLE);
							commentIcon.setOnClickListener(getOnListCommentClicked(p));
							commentLink.setOnClickListener(getOnAddCommentClicked(p));
						}else{
							commentIcon.setVisibility(View.GONE);
							commentLink.setVisibility(View.GONE);
							commentCount.setVisibility(View.GONE);
						}
					}
				}
			}
		};
	}	
	
	/**
	 * Listener on click on Add Comment text
	 * @param p
	 * @return OnClickListener
	 */
	private View.OnClickListener getOnAddCommentClicked(final Photo p){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoActivity.this, CommentsAddActivity.class);
				// Comment screens receive the photo id with type "album".
				intent.putExtra(getString(R.string._intent_id), p.id);
				intent.putExtra(getString(R.string._intent_type), "album");
				startActivity(intent);
			}
		};
	}


	/**
	 * Listener on click on comment icon
	 * @param p
	 * @return OnClickListener
	 */
	private View.OnClickListener getOnListCommentClicked(final Photo p){
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Comments are passed newest first.
				ArrayList<Comment> comments = App2biz.dbh.findAllBy(Comment.class, "photo_id", p.id, "created_at", false);
				Intent intent = new Intent(PhotoActivity.this, CommentsListActivity.class);
				intent.putExtra(getString(R.string._intent_type), "album");
				intent.putExtra(getString(R.string._intent_id), p.id);
				intent.putExtra(getString(R.string._intent_liste), comments);
				startActivity(intent);
			}
		};
	}
	
	/**
	 * Listener on Like icon or like text click
	 * @param p
	 * @param likeIcon
	 * @param likeCount
	 * @param likeLink
	 * @return OnClickListener
	 */
	private View.OnClickListener getOnLikeClicked(final Photo p, final ImageView likeIcon, final TextView likeCount, final TextView likeLink){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The task gets the photo id and this device's id. A second like only shows a
				// toast.
				if( ! getAlreadyLiked(p))
					getPhotoLikeTask(p, likeCount, likeIcon, likeLink).execute(new String[]{p.id, AppUtils.deviceID(PhotoActivity.this)});
				else
					AppUtils.showToastInfo(PhotoActivity.this, getResources().getString(R.string.already_liked));
				
			}
		};
	}
	
	/**
	 * Set the comment count
	 * @param commentCount
	 * @param comments
	 */
	private void setCommentCountText(TextView commentCount, ArrayList<Comment> comments){
		// Nothing happens when the view or the list is missing.
		if(commentCount != null && comments != null)
			commentCount.setText(""+comments.size());
	}

	/**
	 * Set the likes count
	 * @param likeCount
	 * @param likes
	 */
	private void setLikeCountText(TextView likeCount, ArrayList<Like> likes){
		if(likeCount != null && likes != null)
			likeCount.setText(""+likes.size());
	}
	
	/**
	 * Color the comment icon depending on navbar title color
	 * @param commentIcon ->	the icon
	 * @param comments -> the app comments
	 */
	private void colorCommentIcon(ImageView commentIcon, ArrayList<Comment> comments){
		// The icon is tinted only when there is at least one comment. mutate() keeps the filter
		// off other users of the same drawable.
		if(comments.size() > 0){
			Drawable coloredDrawable = getResources().getDrawable(R.drawable.comment_icon).mutate();
			if(AppUtils.isNavigationBarTitleTextColorPresent()){
				coloredDrawable.setColorFilter(Color.parseColor(App2biz.style.navigation_bar_title_text_color), PorterDuff.Mode.SRC_IN);
			}
			commentIcon.setImageDrawable(coloredDrawable);
		}else{
			Drawable normalDrawable = getResources().getDrawable(R.drawable.comment_icon).mutate();
			normalDrawable.clearColorFilter();
			commentIcon.setImageDrawable(normalDrawable);
		}
			
	}
	
	/**
	 * Color the like icon depending on navbar title color
	 * @param likeIcon ->	the icon
	 * @param likes -> the app likes
	 */
	private void colorLikeIcon(ImageView likeIcon, ArrayList<Like> likes){
		if(likes.size() > 0){
			Drawable d = getResources().getDrawable(R.drawable.like_icon).mutate();
			if(AppUtils.isNavigationBarTitleTextColorPresent()){					
				d.setColorFilter(Color.parseColor(App2biz.style.navigation_bar_title_text_color),PorterDuff.Mode.SRC_IN);
			}
			likeIcon.setImageDrawable(d);
		}else{
			Drawable d = getResources().getDrawable(R.drawable.like_icon);
			d.setColorFilter(null);
			likeIcon.setImageDrawable(d);
		}
	}
	
	/**
	 * AysncTask de WebService post like
	 * @param photo
	 * @param likeCount
	 * @param likeIcon
	 * @param likeLink
	 * @return PhotoLikeTask
	 */
	private PhotoLikeTask getPhotoLikeTask(final Photo photo, final TextView likeCount, final ImageView likeIcon, final TextView likeLink){
		return new PhotoLikeTask(){
			ProgressDialog p;
			@Override
			protected void onPreExecute() {
				// The dialog is dismissed in onPostExecute.
				p = ProgressDialog.show(PhotoActivity.this, "", getString(R.string.publication_en_cours));
			}
			@Override
			protected void onPostExecute(Like result) {
				// A failed like shows an error and leaves the link enabled for another try.
				if(result == null){
					p.dismiss();
					AppUtils.showToastError(PhotoActivity.this);
					return;
				}
				// The photo is marked as liked before setLikeState reads the flag back, so the
				// link ends up disabled.
				SharedPreferencesManager.insert("photo#" + photo.id, true);
				likeIcon.startAnimation(getScaleAnimation(likeIcon));
				AppUtils.showToastInfo(PhotoActivity.this, getString(R.string.vous_aimez_ce_post));
				p.dismiss();	
				// Counts and the icon are re-read from the database after the like.
				ArrayList<Like> likes = App2biz.dbh.findAllBy(Like.class, "photo_id", photo.id);
				colorLikeIcon(likeIcon, likes);
				setLikeCountText(likeCount, likes);
				setLikeState(getAlreadyLiked(photo), likeLink);
			}
		};
	}
	
	//Animate the like icon
	public ScaleAnimation getScaleAnimation(final ImageView likeIcon){
		// Grows the icon to 1.5x around its centre. The pivot is in pixels, e.g. (24, 24) for a 48
		// px icon. The animation lasts 300 ms.
		ScaleAnimation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, (likeIcon.getWidth()/ 2), (likeIcon.getHeight()/ 2));
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {					
			@Override
			public void onAnimationStart(Animation animation1) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation1) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation1) {
				ScaleAnimation anim = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, (likeIcon.getWidth()/ 2), (likeIcon.getHeight()/ 2));
				anim.setDuration(300);
				likeIcon.startAnimation(anim);
			}
		});
		return anim;
	}

	/**
	 * Set the like state (enable or disable)
 	 * @param alreadyLiked
	 * @param likeLink
	 */
	public void setLikeState(boolean alreadyLiked, TextView likeLink) {
		// Once liked, the link is disabled and grayed. Otherwise it is enabled and black.
		if(alreadyLiked){
			likeLink.setEnabled(false);
			likeLink.setTextColor(getResources().getColor(R.color.light_gray));
		}else{
			likeLink.setEnabled(true);
			likeLink.setTextColor(getResources().getColor(R.color.Black));
		}		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getString(R.string.photo));
		// The adapter is rebuilt on every resume so counts and like state refresh after returning
		// from the comment screens. The pager then moves to currentPosition, set from the intent
		// and then to the photo shown when the screen was left.
		pager.setAdapter(getPagerAdapter());
		pager.setCurrentItem(currentPosition);
	}

	@Override
	protected void onPause() {
		currentPosition = pager.getCurrentItem();
		super.onPause();
	}
	
	/**
	 * Fonction qui repond à la question "Est-ce que l'utilisateur à déjà liké la photo" ?
	 * @param p -> La photo
	 * @return true --> Si déjà liké
	 */
	private boolean getAlreadyLiked(Photo p){
		// The key is "photo#" plus the photo id, the same key written after a successful like.
		return  SharedPreferencesManager.get("photo#" + p.id, Boolean.class);
	}
	
}
