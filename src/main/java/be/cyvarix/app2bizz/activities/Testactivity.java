/*
 * Activity with no components to look up or set up; it only supplies the activity_test layout id
 * through getLayoutId.
 */
package be.cyvarix.app2bizz.activities;

import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;

public class Testactivity extends App2BizzSherlockActivity {

	@Override
	protected void recupComponents() {
	}

	@Override
	protected void initializeComponents() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_test;
	}

}
