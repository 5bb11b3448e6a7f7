/*
 * Robolectric tests drive a quiz of two questions from start to score. setUp builds one
 * QuestionActivity from the "quiz" package intent, and every helper reads that same instance's
 * queue of started activities. The answer helper builds the QuestionAskActivity the quiz started,
 * clicks a button and hands the question's result back to the quiz. It then builds the
 * QuestionResponseActivity that the quiz starts next. The next helper clicks on from a response
 * and returns its result as well, so calls must alternate answer, next, answer, in the quiz's own
 * order.
 */
package be.cyvarix.app2bizz.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import be.cyvarix.app2bizz.App2biz;
import be.cyvarix.app2bizz.AppUtils;
import be.cyvarix.app2bizz.TestServer;
import be.cyvarix.app2bizz.activities.questions.QuestionActivity;
import be.cyvarix.app2bizz.activities.questions.QuestionAskActivity;
import be.cyvarix.app2bizz.activities.questions.QuestionResponseActivity;
import be.cyvarix.app2bizz.activities.questions.QuestionResultActivity;
import be.cyvarix.app2bizz.dieterennews.R;
import be.cyvarix.app2bizz.model.classes.Quizz;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	/**
	 * Kept so tearDown can stop the server that each test starts.
	 */
	private StubServer server;
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every helper reads this instance's started intents and feeds it results, so all steps of a
	 * test act on one quiz.
	 */
	private QuestionActivity quiz;

	@Before
	public void setUp() throws Exception {
		// The quiz starts its first question during setup(), so the server must be running and the
		// data synced before it is built.
		server = TestServer.start();
		TestServer.sync();
		quiz = Robolectric.buildActivity(QuestionActivity.class, AppUtils.getIntentForPackage(app, "quiz", null, null, "Quiz")).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Answers the question on screen with the button of that id; returns the response screen, checked against quizzId and "n/N". */
	private Activity answer(String quizzId, String count, int buttonId) {
		// getNextStartedActivity removes the oldest queued intent, so this must be the ask intent;
		// the response intent is read only after the result is delivered.
		Intent ask = shadowOf(quiz).getNextStartedActivity();
		assertEquals(quizzId, ((Quizz) ask.getSerializableExtra("quizz")).id);
		QuestionAskActivity question = Robolectric.buildActivity(QuestionAskActivity.class, ask).setup().get();
		assertEquals(count, text(question, R.id.question_count));
		question.findViewById(buttonId).performClick();
		// Delivers the question's result to the quiz as its activity result, which is what makes
		// the quiz start the response screen read just below.
		shadowOf(quiz).receiveResult(ask, Activity.RESULT_OK, shadowOf(question).getResultIntent());
		Intent response = shadowOf(quiz).getNextStartedActivity();
		return Robolectric.buildActivity(QuestionResponseActivity.class, response).setup().get();
	}

	/**
	 * The response's result goes back under the response's own intent. The quiz then either starts
	 * the next question or, after the last one, starts QuestionResultActivity.
	 */
	private void next(Activity response) {
		response.findViewById(R.id.response_next).performClick();
		shadowOf(quiz).receiveResult(response.getIntent(), Activity.RESULT_OK, shadowOf(response).getResultIntent());
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void questionsComeInOrderAndRightAndWrongShowWithTheRunningPercent() {
		// One answer, right, gives 1 of 1, which is 100%.
		Activity response = answer("1", "1/2", 123470);
		assertEquals(app.getString(R.string._response_right), text(response, R.id.response_result_text));
		assertEquals("100%", text(response, R.id.response_rate));
		next(response);

		// A wrong second answer leaves 1 right of 2, so the running rate drops to 50%.
		response = answer("2", "2/2", 3);
		assertEquals(app.getString(R.string._response_false), text(response, R.id.response_result_text));
		assertEquals("50%", text(response, R.id.response_rate));
	}

	@Test
	public void aQuizWithNoGroupOrNoVisibleQuestionClosesAtOnce() throws Exception {
		shadowOf(quiz).getNextStartedActivity(); // setUp's first question
		// Hiding every quiz means that even an existing group id finds no visible question.
		App2biz.dbh.getDao(Quizz.class).updateBuilder().updateColumnValue("visible", false).update();
		Intent noGroup = new Intent(app, QuestionActivity.class);
		// One intent has no group id extra at all, and the other names group "1", whose quizzes
		// are now hidden. Both must finish at once without starting any question.
		for (Intent intent : new Intent[] { noGroup, new Intent(noGroup).putExtra(app.getString(R.string._intent_group_id), "1") }) {
			QuestionActivity empty = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
			assertTrue(empty.isFinishing());
			assertNull(shadowOf(empty).getNextStartedActivity());
		}
	}

	@Test
	public void theResultShowsTheFinalScore() {
		// Exactly one of these two answers counts as right, so the final score is 1 of 2, which is
		// 50%.
		next(answer("1", "1/2", 123450));
		next(answer("2", "2/2", 4));
		// After the last response, the quiz's next start is the result screen rather than another
		// question.
		Intent end = shadowOf(quiz).getNextStartedActivity();
		assertEquals(QuestionResultActivity.class.getName(), end.getComponent().getClassName());
		QuestionResultActivity result = Robolectric.buildActivity(QuestionResultActivity.class, end).setup().get();
		assertEquals("50%", text(result, R.id.result_score));
	}
}
