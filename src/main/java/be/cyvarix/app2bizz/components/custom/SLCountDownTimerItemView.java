/*
 * Builds one countdown unit as a vertical stack: a large bold number above a single-line
 * description. changeTime is the only path that updates the number. A value of -1 hides the whole
 * item with GONE and keeps the previous time. Any other value makes the item visible and stores
 * and shows the number. The number's text size depends on the App2biz XLARGE and LARGE screen
 * flags.
 */
package be.cyvarix.app2bizz.components.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.dieterennews.R;

import org.holoeverywhere.widget.TextView;

public class SLCountDownTimerItemView extends LinearLayout {

	public int getTime() {
		return time;
	}

	public void changeTime(int time) {
		// -1 means hidden, so time keeps its earlier value and getTime returns that value.
		if(time==-1) {
			// Visibility is set only when it differs, which avoids a needless layout request on
			// every tick.
			if(getVisibility()!=View.GONE) setVisibility(View.GONE);
		}
		else {
			if(getVisibility()!=View.VISIBLE) setVisibility(View.VISIBLE);
			this.time = time;
			timeTextView.setText(String.valueOf(time).trim());

		}


	}

	public SLCountDownTimerItemView(Context ctx, String description,int time) {
		super(ctx);
		this.time=time;
		// init must run before changeTime and the description text, because it creates the two
		// TextViews that they write to.
		init(ctx);
		changeTime(time);
		itemDescriptionTextView.setText(description);
	}

	private TextView itemDescriptionTextView;
	private TextView timeTextView;
	private int time;

	private Context _context;

	public SLCountDownTimerItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public SLCountDownTimerItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init(context);
	}

	private void init(Context c) {
		this.setOrientation(LinearLayout.VERTICAL);
		//Pour le layout	
		LayoutParams p=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// A right margin of timeritems_spacing separates this item from the next one in a
		// horizontal row.
		p.setMargins(0,0,(int)c.getResources().getDimension(R.dimen.timeritems_spacing),0);
		p.gravity=Gravity.CENTER_HORIZONTAL;
		setLayoutParams(p);
		setGravity(Gravity.CENTER_HORIZONTAL);




		timeTextView=new TextView(c);
		// This single LayoutParams object is shared by both TextViews, so changing it would change
		// both.
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER_HORIZONTAL;
		timeTextView.setLayoutParams(params);
		timeTextView.setGravity(Gravity.CENTER);
		if(App2biz.IS_XLARGE) timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,50);
		else if(App2biz.IS_LARGE) timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
		else timeTextView.setTextAppearance(c,org.holoeverywhere.R.style.Holo_TextAppearance_Large);
		timeTextView.setTypeface(null,Typeface.BOLD);
		addView(timeTextView);


		itemDescriptionTextView=new TextView(c);
		itemDescriptionTextView.setLayoutParams(params);
		// Setting both maxLines and lines to 1 keeps every description to one row, so items of
		// different text length stay the same height.
		itemDescriptionTextView.setMaxLines(1);
		itemDescriptionTextView.setLines(1);
		itemDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		itemDescriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(itemDescriptionTextView);
	}

	public void setTextesColor(int color) {
		itemDescriptionTextView.setTextColor(color);
		timeTextView.setTextColor(color);
	}

}
