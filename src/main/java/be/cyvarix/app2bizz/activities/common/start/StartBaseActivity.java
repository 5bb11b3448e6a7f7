/*
 * Runs the splash screen that the concrete start screens extend. On creation it clears the local
 * contacts table once, and records that it did so in shared preferences. On each resume it picks
 * one of three paths: go straight to the next screen, run the background task a subclass supplies,
 * or go on when app data is already loaded. While the splash is visible, the logo fades in and a
 * worker thread slides the background one pixel at a time. The volatile visible flag, set by
 * onResume and cleared by onPause, is what stops that thread.
 */
package be.cyvarix.app2bizz.activities.common.start;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Contact;
import be.cyvarix.app2bizz.model.classes.Icon;
import be.cyvarix.app2bizz.tools.SharedPreferencesManager;

import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class StartBaseActivity extends App2BizzSherlockActivity {
	
	
	protected AsyncTask<Object, Object, Object> task;
	protected ImageView logo;
	protected HorizontalScrollView scrollview;
	/**
	 * Written on the UI thread and read by the background scroll loop; volatile so the loop sees
	 * the pause and leaves.
	 */
	protected volatile boolean visible;


	@Override
	protected void recupComponents()
	{
		scrollview=(HorizontalScrollView)findViewById(R.id.splash_scollview);
		logo=(ImageView)findViewById(R.id.splash_logo);
	}

	@Override
	protected void initializeComponents()
	{
		//hide scroll bars
		scrollview.setHorizontalScrollBarEnabled(false);
		scrollview.setVerticalScrollBarEnabled(false);
		//disable scroll
		scrollview.setOnTouchListener(getDisableScrollListener());
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.splash_layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The flag is stored only after clearTable succeeds, so a failed clear is tried again on
		// the next launch.
		if(!SharedPreferencesManager.getContactsReset())
		{
			//empty the contacts table once
			try {
				TableUtils.clearTable(App2biz.dbh.getConnectionSource(),Contact.class);
				SharedPreferencesManager.setContactsReset(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		visible=true;
		// The task is created only when it is executed, at most once per activity instance. Later
		// resumes then only check whether it has finished, so it is never executed twice.
		if(task==null)
		{
			//check if need to do full update
			
			ArrayList<Icon> icons=null;
			try {
				icons=(ArrayList<Icon>)App2biz.dbh.getDao(Icon.class).queryBuilder().where().eq("visible", true).query();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			// Visible icons already stored locally mean the next screen can open at once, with a
			// global flag asking for data to be reloaded in the background; the early return skips
			// the animations.
			if(icons!=null && icons.size()>0)
			{
				App2biz.RELOAD_DATA_IN_BACKGROUND=true;
				startRightIntent();
				return;
			}
			else if(AppUtils.haveNetworkConnection(this) && needToRunTask())
			{
				task=getTask();
				task.execute();
			}
			else if(App2biz.style!=null || App2biz.app!=null)
			{
				startRightIntent();
			}
		}
		else 
		{
			// Covers a task that completed while the activity was paused: the next screen is
			// opened on this resume.
			if(task.getStatus()==AsyncTask.Status.FINISHED)
			{
				startRightIntent();
			}
		}
		
		logo.startAnimation(getAlphaAnimation());
		
		// Each resume starts a new thread; the thread from an earlier resume ends its loop once
		// onPause has cleared visible.
		new Thread(getBackgroundAnimator()).start();
	}
	
	private Runnable getBackgroundAnimator()
	{
		return new Runnable() {
			 
			@Override
			public void run() {
				// Posts a one-pixel scroll to the UI thread, then sleeps 30 ms, so the background
				// drifts about 33 pixels per second.
				if(scrollview!=null)
					while(visible)
					{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								scrollview.smoothScrollBy(1, 0);
							}
						});
						sleepThread(calculateTiming());
					}
			}
		};
	}
	
	private void sleepThread(int duration)
	{
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private int calculateTiming()
	{
		return 30;
	}
	
	protected abstract void startRightIntent();
	protected abstract AsyncTask<Object, Object, Object> getTask();
	protected abstract void startRightIntentForPresentDirectMenuAndReload();
	protected abstract Boolean needToRunTask();
	
	@Override
	protected void onPause() {
		visible=false;
		super.onPause();
	}
	
	AlphaAnimation getAlphaAnimation()
	{
		// Fades from transparent to opaque over 1500 ms, starting after 1000 ms; fill-after keeps
		// the logo opaque once the animation ends.
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
	    anim.setFillAfter(true);
	    anim.setDuration(1500);
	    anim.setStartOffset(1000l);
	    return anim;
	}
	
	protected View.OnTouchListener getDisableScrollListener()
	{
		return new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}
	
	protected void repeatBackground()
	{
		// Each call appends one more splash image, filling its parent, to the repeat layout.
		ImageView temp=new ImageView(this);
		temp.setScaleType(ImageView.ScaleType.CENTER_CROP);
		temp.setBackgroundResource(R.drawable.splash);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		temp.setLayoutParams(lp);
		temp.setAdjustViewBounds(true);
		LinearLayout layout=(LinearLayout)findViewById(R.id.splah_repeat_layout);
		layout.addView(temp);
	}

}
