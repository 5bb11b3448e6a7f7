/*
 * Both touch hooks of the pager are overridden to refuse events, so the pager never reacts to a
 * drag itself.
 */
package be.cyvarix.app2bizz.components.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import be.cyvarix.app2bizz.components.libs.jazzyviewpager.JazzyViewPager;

/**
 * Pager that ignores swipes: pages change only through setCurrentItem; touches go to the pages.
 */
public class NonSwipableJazzyViewPager extends JazzyViewPager {

	public NonSwipableJazzyViewPager(Context context) {
		super(context);
	}

	public NonSwipableJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false never steals a gesture from a child, so buttons or lists inside a page
		// still work.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the pager itself are not consumed and pass back up to its parent.
		return false;
	}
}
