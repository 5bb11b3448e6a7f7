/*
 * A form group header that inflates form_header_layout on first attach and copies the stored title
 * into its TextView on every attach. setTitle only stores the string, so it takes effect on the
 * next attach.
 */
package be.cyvarix.app2bizz.components.custom.forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import be.cyvarix.app2bizz.dieterennews.R;

import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class FormGroupHeaderV2 extends LinearLayout {

	/**
	 * Starts null; TextView.setText(null) shows an empty label.
	 */
	private String titleS;
	private TextView title;

	public FormGroupHeaderV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FormGroupHeaderV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FormGroupHeaderV2(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflate is skipped on re-attach, so the header's children are never duplicated.
		if(title == null)
			inflater.inflate(R.layout.form_header_layout, this);

		title = (TextView) findViewById(R.id.form_header_title);
		
		title.setText(getTitle());
		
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

}
