/*
 * Shows a quiz's final score and duration, read from intent extras; the score is an int percentage
 * and the time is milliseconds.
 */
package be.cyvarix.app2bizz.activities.questions;

import android.widget.TextView;

import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;

/**
 * End of a quiz: the final score and the time taken.
 */
public class QuestionResultActivity extends App2BizzSherlockActivity {

	TextView score, time;

	@Override
	protected int getLayoutId() {
		return R.layout.question_result_layout;
	}

	@Override
	protected void recupComponents() {
		score = (TextView) findViewById(R.id.result_score);
		time = (TextView) findViewById(R.id.result_time);
	}

	@Override
	protected void initializeComponents() {
		// A missing extra shows 0%.
		score.setText(getIntent().getIntExtra(getString(R.string._intent_percent), 0) + "%");
		long seconds = getIntent().getLongExtra(getString(R.string._intent_time), 0) / 1000;
		// For example, 125000 ms becomes 125 seconds, shown as 2 minutes and 5 seconds; leftover
		// milliseconds are dropped.
		time.setText(seconds / 60 + " " + getString(R.string.minutes) + " " + seconds % 60 + " " + getString(R.string.seconds));
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.customizeActionBar(this, getIntent().getStringExtra(getString(R.string._intent_title)));
	}
}
