/*
 * Collects form groups and extra views in two lists and adds them as children only when
 * addAllViews runs. Groups come first, then the extra views, each stretched to full width.
 */
package be.cyvarix.app2bizz.components.custom.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import org.holoeverywhere.widget.LinearLayout;

/**
 * Vertical form: groups and extra views are queued, then laid out in order by addAllViews.
 */
public class FormV2 extends LinearLayout {

	private ArrayList<FormGroupV2> groups = new ArrayList<FormGroupV2>();
	private ArrayList<View> futureViews = new ArrayList<View>();
	/**
	 * Gap in pixels above every group but the first; 0 until set.
	 */
	private int groupVerticalSpacing;

	public FormV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setGroupVerticalSpacing(int spacing) {
		groupVerticalSpacing = spacing;
	}

	public void addGroup(FormGroupV2 group) {
		groups.add(group);
	}

	public void addFutureView(View view) {
		futureViews.add(view);
	}

	/**
	 * Adds the queued groups, spaced by the vertical spacing, then the queued views.
	 */
	public void addAllViews() {
		// Must run once: the queues are not cleared, and a second call would add views that
		// already have this parent, which Android rejects.
		for (int i = 0; i < groups.size(); i++) {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// With three groups and a spacing of 16, the top margins are 0, 16 and 16.
			lp.topMargin = i > 0 ? groupVerticalSpacing : 0;
			addView(groups.get(i), lp);
		}
		for (View v : futureViews) {
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
