/*
 * Single-method callback that the caller implements to react to the click.
 */
package be.cyvarix.app2bizz.components.custom.forms;

import android.view.View;

/**
 * Called with the action area of a FormFieldV2 when it is clicked.
 */
public interface OnActionClickListener {

	public void onClick(View view);
}
