/*
 * Runs a quiz for one group behind a splash layout. It loads the group's visible quizzes ordered
 * by position then id, then alternates between QuestionAskActivity under request 1 and
 * QuestionResponseActivity under request 2, counting correct answers in rightCount. currentQuizz
 * indexes the question and is advanced right after each response screen is launched. After the
 * last response it starts QuestionResultActivity with the score and elapsed time and finishes; a
 * child result other than RESULT_OK also finishes it.
 */
package be.cyvarix.app2bizz.activities.questions;

import android.content.Intent;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.activities.common.base.App2BizzSherlockActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Group;
import be.cyvarix.app2bizz.model.classes.Quizz;

import java.sql.SQLException;
import java.util.ArrayList;

public class QuestionActivity extends App2BizzSherlockActivity {

	/**
	 * Index of the question being asked; once its response screen is launched it equals the number
	 * of questions answered.
	 */
	Integer currentQuizz = 0;
	String title;
	ArrayList<Quizz> quizzes;
	Integer rightCount = 0;
	Long endTime;
	Long startTime;

	@Override
	protected void recupComponents() {

	}

	@Override
	protected void initializeComponents() {
		if (getIntent().hasExtra(getString(R.string._intent_group_id))) {
			try {
				// Ordering by position and then id keeps the question order stable when positions
				// repeat.
				quizzes = (ArrayList<Quizz>) App2biz.dbh.getDao(Quizz.class)
						.queryBuilder()
						.orderBy("position", true)
						.orderBy("id", true)
						.where()
						.eq("group_id",
								getIntent().getStringExtra(
										getString(R.string._intent_group_id)))
						.and().eq("visible", true).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (getIntent().hasExtra(getString(R.string._intent_title)))
			title = getIntent().getStringExtra(getString(R.string._intent_title));
		else if (quizzes != null && quizzes.size() > 0) {
			// Only reached when no title extra was given; the group id extra must parse as an
			// integer.
			Group g = App2biz.dbh.findById(Group.class, AppUtils.getFormatedGroupId(5, Integer.valueOf(getIntent().getStringExtra(getString(R.string._intent_group_id)))));
			if (g != null && g.name != null && title == null) title = g.name;
		}
		// Without a group id, after a query failure or with no visible quizz there is nothing to ask.
		if (quizzes == null || quizzes.size() == 0) {
			finish();
			return;
		}
		// Timing starts after loading, so query time is not part of the reported time.
		startTime = System.currentTimeMillis();
		startAskActivity();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.splash_layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling a child, for example with the back key, ends the whole quiz.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 1: question asked, 2: answer shown
				case 1:
					onQuestionAskResult(data);
					break;
				case 2:
					onQuestionResponseResult();
					break;
			}
		} else {
			finish();
		}
	}

	private void onQuestionResponseResult() {

		// currentQuizz was already advanced in startResponseActivity, so here it counts answered
		// questions: with 5 quizzes, the fifth response leads to the result screen.
		if (currentQuizz < quizzes.size()) {
			startAskActivity();
		} else {
			endTime = System.currentTimeMillis();
			startResultActivity();
		}

	}

	private void onQuestionAskResult(Intent data) {
		// -1 stands for a missing answer id.
		Integer answerId = data.getIntExtra(getString(R.string.answer_id), -1);
		Quizz quizz = quizzes.get(currentQuizz);
		Boolean result = null;
		Integer type = quizz.getAnswerType();
		// Both answer types are graded by AppUtils.getAnswerStatus, which receives the type.
		switch (type) {
			case 1:
				result = AppUtils.getAnswerStatus(answerId, quizz, type);
				break;
			case 2:
				result = AppUtils.getAnswerStatus(answerId, quizz, type);
				break;
		}
		if (result) rightCount++;
		startResponseActivity(result);
	}

	@Override
	public void onBackPressed() {
		// Back is only forwarded while on the first question; later presses on this screen do
		// nothing.
		if (currentQuizz == 0) {
			currentQuizz = null;
			super.onBackPressed();
		}
	}

	private void startAskActivity() {
		Intent intent = new Intent(this, QuestionAskActivity.class);
		// If the index has run past the list, the ask screen starts without a quizz extra.
		if (quizzes != null && quizzes.size() > currentQuizz) {
			intent.putExtra("quizz", quizzes.get(currentQuizz));
		}
		intent.putExtra("current", currentQuizz);
		intent.putExtra("count", quizzes.size());
		intent.putExtra(getString(R.string._intent_title), title);

		startActivityForResult(intent, 1);
	}

	private void startResponseActivity(Boolean result) {
		System.out.println("Boolean result = " + Boolean.toString(result));
		Intent intent = new Intent(this, QuestionResponseActivity.class);
		intent.putExtra("quizz", quizzes.get(currentQuizz));

		// Running score over the questions answered so far, this one included: on the third
		// question with 2 right, round(100 / 3 * 2) = 67.
		int percent = Math.round(100.0f / (currentQuizz + 1) * rightCount);

		intent.putExtra("percent", percent);
		intent.putExtra(getString(R.string._intent_title), title);
		intent.putExtra("result", result);
		startActivityForResult(intent, 2);
		// Incremented after launching, so the response screen gets the index of the question just
		// answered while this activity already points at the next one.
		currentQuizz++;
	}

	private void startResultActivity() {
		Intent intent = new Intent(this, QuestionResultActivity.class);

		// Final score over all answered questions: 3 right out of 4 gives 75.
		int percent = Math.round(100.0f / currentQuizz * rightCount);

		intent.putExtra(getString(R.string._intent_percent), percent);
		// Milliseconds from the first question until the last response screen was dismissed.
		intent.putExtra(getString(R.string._intent_time), endTime - startTime);
		intent.putExtra(getString(R.string._intent_title), title);
		intent.putExtra(getString(R.string._intent_group_id), getIntent().getStringExtra(getString(R.string._intent_group_id)));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		currentQuizz = null;
		endTime = null;
		startTime = null;
		quizzes = null;
		rightCount = null;
		super.onDestroy();
	}
}
