/*
 * A form row with a title, a subtitle and a tappable action icon, inflated from form_field_layout
 * the first time it is attached to a window. The setters only store values in fields.
 * onAttachedToWindow copies them into the views, so a change made while the row is attached shows
 * only after the next attach. Taps on the icon area go to the OnActionClickListener, which starts
 * as a no-op.
 */
package be.cyvarix.app2bizz.components.custom.forms;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.dieterennews.R;

import org.holoeverywhere.widget.LinearLayout;

public class FormFieldV2 extends LinearLayout{
	
	private String titleS = "";
	private String subTitleS = "";
	private Drawable actionDrawable;
	
	private TextView title;
	private TextView subTitle;
	private ImageView actionIcon;
	private LinearLayout actionIconLayout;
	
	private boolean subTitleVisibility = true;
	/**
	 * Defaults to false, unlike the other two flags, so the title is hidden unless
	 * setTitleVisible(true) is called before attach.
	 */
	private boolean titleVisible;
	private boolean actionVisibility = true;
	
	/**
	 * The no-op default means taps do nothing until a listener is set.
	 */
	private OnActionClickListener actionClickListener = new OnActionClickListener() {

		@Override
		public void onClick(View view) {
		}
	};

	public FormFieldV2(Context context) {
		super(context);
	}
	
	public FormFieldV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FormFieldV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// title is null only before the first inflate, so a re-attached row keeps its views and is
		// only refreshed with current values.
		if(title == null)
			inflater.inflate(R.layout.form_field_layout, this);
		
		recupComponents();
		initializeComponents();
 
	}
	
	private void recupComponents() {
		// These lookups search the inflated children and need all four ids in form_field_layout; a
		// missing one leaves a null field that initializeComponents dereferences.
		title = (TextView) findViewById(R.id.form_field_title);
		subTitle = (TextView) findViewById(R.id.form_field_subtitle);
		actionIcon = (ImageView) findViewById(R.id.form_field_actionIcon_image);
		actionIconLayout = (LinearLayout) findViewById(R.id.form_field_actionIcon_layout);
		
	}
	
	private void initializeComponents() {
		title.setText(getTitle());
		subTitle.setText(getSubTitle());
		actionIcon.setImageDrawable(getActionDrawable());
		
		if (subTitleVisibility) {
			subTitle.setVisibility(View.VISIBLE);
		} else {
			subTitle.setVisibility(View.GONE);
		}
		
		if (actionVisibility) {
			actionIconLayout.setVisibility(View.VISIBLE);
		} else {
			actionIconLayout.setVisibility(View.GONE);
		}
		
		if (!titleVisible) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
		}
		
		// Reads actionClickListener at tap time, so a listener set after attach still takes
		// effect, and the null check tolerates setOnActionClickListener(null).
		actionIconLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (actionClickListener != null)
					actionClickListener.onClick(v);
			}
		});
		
	}

	/**
	 * @return Retourne le titre de l'objet.
	 */
	public String getTitle() {
		return titleS;
	}

	/**
	 * Pour modifier le titre
	 * @param titleS 
	 */
	public void setTitle(String titleS) {
		this.titleS = titleS;
	}

	/**
	 * @return Retourne le sous-titre de l'objet.
	 */
	public String getSubTitle() {
		return subTitleS;
	}

	/**
	 * Modifie le sous-titre
	 * @param subTitleS
	 */
	public void setSubTitle(String subTitleS) {
		this.subTitleS = subTitleS;
	}
	
	/**
	 * Set le drawable à afficher dans l'action.
	 * @param actionIconU
	 */
	public void setActionIcon(Drawable actionIconU) {
		setActionDrawable(actionIconU);
	}

	/**
	 * Retourne le drawable de l'action.
	 * @return
	 */
	public Drawable getActionDrawable() {
		return actionDrawable;
	}

	/**
	 * Modifie le drawable de l'action.
	 * @param actionDrawable
	 */
	public void setActionDrawable(Drawable actionDrawable) {
		this.actionDrawable = actionDrawable;
	}

	public boolean isSubTitleVisibility() {
		return subTitleVisibility;
	}

	public void setSubTitleVisibility(boolean subTitleVisibility) {
		this.subTitleVisibility = subTitleVisibility;
	}

	public boolean isActionVisibility() {
		return actionVisibility;
	}

	public void setActionVisibility(boolean actionVisibility) {
		this.actionVisibility = actionVisibility;
	}
	
	public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
		actionClickListener = onActionClickListener;
	}
	
	public boolean isTitleVisible() {
		return titleVisible;
	}

	public void setTitleVisible(boolean visible) {
		titleVisible = visible;
	}

}
