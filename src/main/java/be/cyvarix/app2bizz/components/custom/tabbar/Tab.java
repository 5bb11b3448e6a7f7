/*
 * A FrameLayout whose only content is the given layout, inflated straight into it with
 * attachToRoot true, so the tab is the layout's parent.
 */
package be.cyvarix.app2bizz.components.custom.tabbar;

import org.holoeverywhere.LayoutInflater;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One tab of a Tabbar, holding its inflated tab layout.
 */
public class Tab extends FrameLayout {

	public Tab(Context context, int layoutId) {
		super(context);
		LayoutInflater.inflate(context, layoutId, this, true);
	}
}
