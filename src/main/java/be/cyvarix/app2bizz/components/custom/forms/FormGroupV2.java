/*
 * Stacks a group's header and its fields vertically. Fields are appended in call order, while
 * setTitle puts its header at index 0, whatever was added before.
 */
package be.cyvarix.app2bizz.components.custom.forms;

import android.content.Context;

import org.holoeverywhere.widget.LinearLayout;

/**
 * A titled group of form fields, stacked under a FormGroupHeaderV2.
 */
public class FormGroupV2 extends LinearLayout {

	public FormGroupV2(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/**
	 * Adds the header above the fields; a group without a title has no header.
	 */
	public void setTitle(String title) {
		FormGroupHeaderV2 header = new FormGroupHeaderV2(getContext());
		header.setTitle(title);
		// Each call inserts another header, so calling setTitle twice shows two headers.
		addView(header, 0);
	}

	public void addField(FormFieldV2 field) {
		addView(field);
	}
}
