/*
 * Shows a list of posts as one tile of a dashboard grid. Each constructor runs init, which styles
 * the list from App2biz.style.simple_posts_listing and sets the shared LISTITEM_HEIGHT. It then
 * queries the posts from the database if the list is null, binds them through a UniversalAdapter
 * that builds a SimplePost for each row, and positions the view from its Icon's grid cell. The
 * three standard constructors leave mIcon null and mPosts as an empty list, so those views get
 * zero-size layout params and no rows.
 */
package be.cyvarix.app2bizz.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.ITKit;
import be.cyvarix.app2bizz.adapters.UniversalAdapter;
import be.cyvarix.app2bizz.components.custom.container.SimplePost;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.model.classes.Post;

import java.sql.SQLException;
import java.util.ArrayList;

public class DashBoardListView extends ListView {
	/** Constructors */
	public DashBoardListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DashBoardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DashBoardListView(Context c) {
		super(c);
		init();
	}

	
	private ArrayList<Post> mPosts=new ArrayList<Post>();
	/**
	 * Never read in this class.
	 */
	int postPosition=-1;
	private Icon mIcon;
	private boolean adaptSimpleLayoutForNews;
	/**
	 * Chooses the database query in init; the standard constructors leave it 0, which equals
	 * TYPE_NEWS.
	 */
	public int type;
	public static final int TYPE_NEWS=0;
	public static final int TYPE_VALVES=1;
	/**
	 * Static, so every instance overwrites it in init with its own divider height, and the most
	 * recently built view's value wins.
	 */
	public static int LISTITEM_HEIGHT;

	public DashBoardListView(Context c,Icon icon,ArrayList<Post> posts,int aType) {
		super(c);
		// Assigned before init so the query, adapter and layout see the given icon, posts and
		// type; a null posts list triggers the database load.
		mIcon=icon;mPosts=posts;type=aType;
		init();
	}

	@SuppressLint("NewApi") private void init() {
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.FROYO)
			setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		int dividerHeight;
		if(!App2biz.style.simple_posts_listing) {
			dividerHeight=ITKit.toDP(getContext(), 1);		
			setDivider(new ColorDrawable(getResources().getColor(R.color.Black)));
			setDividerHeight(dividerHeight);
		}
		else {
			int padding=ITKit.toDP(getContext(), 8);
			// The divider is 1.2 times the padding, truncated: if toDP returns 16 for 8, the
			// divider is (int)19.2 = 19.
			dividerHeight=(int)((1.2*padding));
			setDivider(new ColorDrawable(Color.parseColor("#B8B8B8")));
			setDividerHeight(dividerHeight);
			setBackgroundColor(Color.parseColor("#B8B8B8"));
			setPadding(padding, padding, padding, padding);
			setClipToPadding(false);
		}
		// Two cell heights minus the divider between rows; with the plain style this subtracts the
		// 1dp line.
		LISTITEM_HEIGHT=AppConstants.DASHBOARD_CELL_HEIGHT*2-dividerHeight;

		if(mPosts==null) {
			try {
				// News posts have no post_type, while valve posts have post_type "1"; both are
				// visible only and newest first. If the query throws, mPosts stays null and that
				// null is passed to the adapter.
				if(type==TYPE_NEWS) 
					mPosts=(ArrayList<Post>)App2biz.dbh.getDao(Post.class).queryBuilder().orderBy("created_at", false).where().isNull("post_type").and().eq("visible", true).query();
				else 
					mPosts=(ArrayList<Post>)App2biz.dbh.getDao(Post.class).queryBuilder().orderBy("created_at", false).where().eq("post_type", "1").and().eq("visible",true).query();
			} 
			catch (SQLException e) {
				e.printStackTrace();
			}
		}
		createAdapter(mPosts);
		calculateLayoutParams();
	}




	private void createAdapter(ArrayList<Post> liste) {
		UniversalAdapter universalAdapter=new UniversalAdapter(getContext(),R.layout.post_simple, liste)  {
			@Override
			public void onViewLoaded(Object obj, int position,ViewHolder holder,View convertView) {
				Post post=(Post)obj;
				if(obj instanceof Post) {	
					SimplePost singlePost=new SimplePost(convertView);
					singlePost.setPostId(post.id);
					singlePost.adaptForSimpleNewsLayout=true;
					singlePost.recupComponents();
					singlePost.setPositionInList(position);
					// Every row gets the whole mPosts list and its own index, presumably so
					// SimplePost can page through its neighbours.
					singlePost.setPostsForViewPager(mPosts);
					singlePost.init();
				}
			}

			@Override
			public void onNewViewCreated(ViewHolder holder, View convertView) {

			}


		};
		setAdapter(universalAdapter);
	}


	private void calculateLayoutParams() {
		if(mIcon==null) //Vide
			setLayoutParams(new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		else {
			// Decrements the Icon's own Integer in place to turn a 1-based slot into a 0-based
			// one, so running this twice on the same Icon would shift it again.
			if(mIcon.position!=null) mIcon.position--; //On commence à zéro
			int y=mIcon.position==null?0:mIcon.position/AppConstants.COLUMNS;
			// Splits the slot into row and column: with 4 columns, slot 6 becomes 5, giving y =
			// 5/4 = 1 and x = 5-4 = 1.
			int x=mIcon.position==null?0:mIcon.position-AppConstants.COLUMNS*y;

			int h=mIcon.line_size*AppConstants.DASHBOARD_CELL_HEIGHT;
			int w=mIcon.col_size*AppConstants.DASHBOARD_CELL_WIDTH;

			x*=AppConstants.DASHBOARD_CELL_WIDTH;
			y*=AppConstants.DASHBOARD_CELL_HEIGHT;

			setLayoutParams(new AbsoluteLayout.LayoutParams(w,h,x,y));

		}
	}

}
