/*
 * Shows whether the last answer was right, the explanation and the running score, then waits for
 * the user to tap the next arrow. recupComponents binds views and reads the quizz, percent and
 * result extras. initializeComponents fills the views and drops references it no longer needs.
 * Tapping next returns RESULT_OK to the caller, which then moves on.
 */
package be.cyvarix.app2bizz.activities.questions;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Quizz;

public class QuestionResponseActivity extends App2BizzSherlockActivity {

	ImageView statusImage;
	ImageView next;
	TextView status;
	TextView rate;
	WebView why;
	Integer selectedAnswer;
	Integer percent;
	Quizz quizz;
	/**
	 * Must be present in the intent, since initializeComponents unboxes it directly.
	 */
	Boolean result;

	@Override
	protected int getLayoutId() {
		return R.layout.question_response_layout;
	}

	@Override
	protected void recupComponents() {
		statusImage = (ImageView) findViewById(R.id.response_result_image);
		status = (TextView) findViewById(R.id.response_result_text);
		next = (ImageView) findViewById(R.id.response_next);
		why = (WebView) findViewById(R.id.response_explanation);
		rate = (TextView) findViewById(R.id.response_rate);

		if (getIntent().hasExtra("quizz")) {
			quizz = (Quizz) getIntent().getSerializableExtra("quizz");
		}
		if (getIntent().hasExtra("answer_id")) {
			selectedAnswer = getIntent().getIntExtra("answer_id", -1);
		}
		if (getIntent().hasExtra("percent")) {
			percent = getIntent().getIntExtra("percent", -1);
		}
		if (getIntent().hasExtra("result")) {
			result = getIntent().getBooleanExtra("result", false);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void initializeComponents() {
		// Text, colour and icon are chosen together from the grading result.
		if (result) {
			status.setText(getString(R.string._response_right));
			status.setTextColor(getResources().getColor(R.color.response_right));
			statusImage.setImageResource(R.drawable.response_quizz_right);
		} else {
			status.setText(getString(R.string._response_false));
			status.setTextColor(getResources().getColor(R.color.response_false));
			statusImage.setImageResource(R.drawable.response_false);
		}
		// Fields used only once are dropped here; percent is kept because the next-arrow listener
		// reads it later.
		result = null;
		status = null;
		statusImage = null;
		// Without an explanation the web view is hidden; an empty explanation keeps it visible but
		// blank.
		if (why != null && quizz.why != null) {
			why.setBackgroundColor(Color.TRANSPARENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) why.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			if (quizz.why != null && quizz.why.length() > 0) why.loadDataWithBaseURL("", AppUtils.getFormattedHtml(quizz.why, "#ffffff"), "text/html", "utf-8", null);
			why = null;
		} else if (why != null) {
			why.setVisibility(View.GONE);
		}
		if (next != null) {
			Drawable d = getResources().getDrawable(R.drawable.response_next);
			// SRC_IN replaces the arrow's colour with the style colour while keeping its shape.
			if(AppUtils.isQuizzArrowColorPresent()) d.setColorFilter(Color.parseColor(App2biz.style.quiz_arrow_color), PorterDuff.Mode.SRC_IN);
			next.setImageDrawable(d);

			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The activity's own intent is returned with the percent added;
					// QuestionActivity's response handler takes no data from it.
					QuestionResponseActivity.this.getIntent().putExtra("percent", percent);
					setResult(RESULT_OK, QuestionResponseActivity.this.getIntent());
					finish();
				}
			});
			next = null;
		}
		// A null or -1 percent leaves the rate text as it is; 67 is shown as 67%.
		if (percent != null && percent != -1) rate.setText(Integer.toString(percent) + "%");
	}

	@Override
	protected void onDestroy() {
		statusImage = null;
		next = null;
		status = null;
		rate = null;
		why = null;
		selectedAnswer = null;
		percent = null;
		quizz = null;
		result = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action bar shows the generic quiz label, and only when the caller passed a title
		// extra.
		if (getIntent().hasExtra(getString(R.string._intent_title)))
			AppUtils.customizeActionBar(this, getString(R.string._quiz));
	}
}
