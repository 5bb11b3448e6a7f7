/*
 * Displays one quiz question and returns the chosen answer to the caller. recupComponents binds
 * the views and reads the "current", "count" and "quizz" extras. initializeComponents then shows
 * the progress counter, renders the question HTML and image, builds a button for each answer and
 * colours the background. Each answer's id becomes its button's view id, and onClick sends that id
 * back under the answer_id key with RESULT_OK before finishing. A quizz extra is required, since
 * initializeComponents reads its answer type directly.
 */
package be.cyvarix.app2bizz.activities.questions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppConstants;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Answer;
import be.cyvarix.app2bizz.model.classes.Quizz;

public class QuestionAskActivity extends App2BizzSherlockActivity
		implements View.OnClickListener {
	Quizz quizz;
	/**
	 * Zero-based index and total, shown as 3/10 for position 2 out of 10.
	 */
	Integer position, quizzCount;
	TextView count;
	WebView description;
	ImageView image;
	LinearLayout answersLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.question_ask_layout;
	}

	@Override
	protected void initializeComponents() {
		setCount();

		setQuizzDetails(quizz);

		// Types other than 1 and 2 get no answer buttons.
		switch (quizz.getAnswerType()) {
		// yes / no question
		case 1:
			// Yes and no get fixed ids, which come back through onClick as the answer id graded by
			// AppUtils.getAnswerStatus in the caller.
			createButtonAnswer("123450", getResources().getString(R.string.yes));
			createButtonAnswer("123470",
					getResources().getString(R.string.no));
			break;
		// multiple choice question
		case 2:
			createAnswersForQuizz(quizz);
			break;
		}
		// A quiz-specific colour overrides the default background when present.
		if (quizz.background_color != null && quizz.background_color.length() > 0) {
			AppUtils.customizeBackground(QuestionAskActivity.this, quizz.background_color, quizz.background_color);
		} else {
			AppUtils.customizeBackground(QuestionAskActivity.this);
		}
	}

	private void setCount() {
		if (position != null && quizzCount != null) {
			count.setText(Integer.toString(position + 1) + "/"
					+ Integer.toString(quizzCount));
			if(AppUtils.isNavigationTextColorPresent()) count.setTextColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
			// Cleared after use so the counter is written only once; count is nulled too, so
			// setCount must not run again.
			quizzCount = null;
			position = null;
			count = null;
		}
	}

	@SuppressLint("NewApi")
	private void setQuizzDetails(Quizz quizz) {
		if (quizz != null) {
			if (quizz.content != null && quizz.content.length() > 0
					&& description != null) {
			}

			// Renders the content through AppUtils.getFormattedHtml in a WebView made transparent
			// on the next line.
			description.loadDataWithBaseURL("", AppUtils.getFormattedHtml(quizz.content, "#ffffff"), "text/html", "utf-8", null);
			description.setBackgroundColor(Color.TRANSPARENT);
			// Software layering is requested only from API 11 on, the level where setLayerType
			// exists.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				description.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			// The image stays hidden unless the quiz has a small image path, which is appended to
			// the server URL.
			if (quizz.small_image != null && quizz.small_image.length() > 0 && image != null) {
				AppUtils.setImageViewWithUrl(image, AppConstants.SERVER_URL
						+ quizz.small_image);
				image.setVisibility(View.VISIBLE);
			}
		}
	}

	private void createAnswersForQuizz(Quizz quizz) {
		// Answers are looked up one by one by id, and ids with no stored answer produce no button;
		// a quiz with no answer ids shows a single OK button instead.
		if (quizz.answer_ids.size() > 0) {
			if (quizz.answer_ids != null
					&& answersLayout != null) {
				for (Integer id : quizz.answer_ids) {
					Answer a = App2biz.dbh.findById(Answer.class, id);
					if (a != null) {
						createButtonAnswer(a);
					}
				}
			}
		} else {
			createButtonAnswer("123473", getResources().getString(R.string.ok));
		}
	}

	private void createButtonAnswer(String id, String title) {
		// Wraps a fixed id and label in a throwaway Answer so every button goes through the same
		// builder.
		Answer a = new Answer();
		a.id = id;
		a.title = title;
		createButtonAnswer(a);
	}

	@Override
	protected void recupComponents() {
		count = (TextView) findViewById(R.id.question_count);
		description = (WebView) findViewById(R.id.question_web);
		image = (ImageView) findViewById(R.id.question_image);
		answersLayout = (LinearLayout) findViewById(R.id.question_answers);

		if (getIntent().hasExtra("current")) {
			position = getIntent().getIntExtra("current", 0);
		}
		if (getIntent().hasExtra("count")) {
			quizzCount = getIntent().getIntExtra("count", 0);
		}

		if (getIntent().hasExtra("quizz")) {
			quizz = (Quizz) getIntent().getSerializableExtra("quizz");
		}

	}

	/**
	 * Buttons fill the layout width, take the navigation text colour as background when the style
	 * defines one and use white text; a non-null answer.id must parse as an integer or
	 * Integer.valueOf throws.
	 */
	private void createButtonAnswer(Answer answer) {
		Button b = new Button(this);
		if (answer.title != null && answer.title.length() > 0)
			b.setText(answer.title);
		// the answer id becomes the view id, returned in onClick
		if (answer.id != null)
			b.setId(Integer.valueOf(answer.id));
		if(AppUtils.isNavigationTextColorPresent()) b.setBackgroundColor(Color.parseColor(App2biz.style.navigation_bar_title_text_color));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(10, 5, 10, 5);
		b.setLayoutParams(lp);
		b.setTextColor(Color.WHITE);
		answersLayout.addView(b);
		b.setOnClickListener(this);
		answersLayout.requestLayout();
	}

	@Override
	public void onClick(View v) {
		// The result carries only the clicked view id; QuestionActivity reads it under the same
		// key with -1 as default.
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.answer_id), v.getId());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		count = null;
		description = null;
		image = null;
		answersLayout = null;
		position = null;
		quizzCount = null;
		quizz = null;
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
