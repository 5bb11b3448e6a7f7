/*
 * A ViewPager subclass with only the two standard constructors, so it pages exactly like ViewPager
 * and can also be declared in XML layouts.
 */
package be.cyvarix.app2bizz.components.libs.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's pager type; only the standard slide transition is used, so it pages like ViewPager.
 */
public class JazzyViewPager extends ViewPager {

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
