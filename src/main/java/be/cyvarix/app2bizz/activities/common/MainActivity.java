package be.cyvarix.app2bizz.activities.common;

import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;

/**
 * Le dashboard de l'application.
 */
public class MainActivity extends App2BizzSherlockActivity {

	@Override
	protected void initializeComponents() {
	}

	@Override
	protected void recupComponents() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dashboard_layout;
	}
}
