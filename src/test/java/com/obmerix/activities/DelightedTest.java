/*
 * Robolectric tests that sign a user up through SignUpAPI, back-date that user's first-seen time
 * in the stub backend, and then log in through the welcome and login screens so the survey
 * activity opens. Each test drives the survey's views and then reads the stub backend's social
 * state to check what was recorded. setUp must run before logIn, because logIn relies on the
 * account and the first-seen entry that setUp creates; tearDown stops the driver after each test.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obmerix.R;
import com.obmerix.api.SignUpAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.AppDriver;
import backend.SocialState;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feedback survey the main screen opens once the server asks for it. */
@RunWith(RobolectricTestRunner.class)
public class DelightedTest {

    private AppDriver app;
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        Task<SignUpAPI.EmailSignupState> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), "ada@example.org", "secret-pass");
        assertTrue(app.idleUntil(signUp::isCompleted));
        // The stub backend holds only the account created just above, so the first user is that
        // one; its id keys both the first-seen entry and the dismissal check.
        userId = app.backend.state().users().get(0).id;
        // Ada has been a member for three weeks.
        app.backend.state().social.firstSeen.put(userId, System.currentTimeMillis() - 21L * 24 * 60 * 60 * 1000);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private Activity logIn() {
        Activity welcome = app.launch();
        welcome.findViewById(R.id.login).performClick();
        Activity login = app.settle();
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("secret-pass");
        login.findViewById(R.id.done).performClick();
        // Waiting on the activity type, rather than settling once, covers the login request and
        // the survey opening from the main screen over several looper passes.
        assertTrue(app.idleUntil(() -> app.settle() instanceof DelightedActivity));
        return app.current();
    }

    @Test
    public void scoreAndCommentAreRecordedAsOneAnswer() {
        Activity survey = logIn();
        ((RadioButton) survey.findViewById(R.id.vote_3)).setChecked(true);
        ((RadioButton) survey.findViewById(R.id.vote_8)).setChecked(true);
        // Both fragments contain a view with id submit, so each lookup starts from its own
        // fragment's view to reach the right button.
        survey.findViewById(R.id.delightedSurveyFragment).findViewById(R.id.submit).performClick();
        // The prompt has to show 8, the later choice, before the comment is typed; 3 must not be
        // what the survey kept.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(survey.findViewById(R.id.viewFlipper)).contains("You gave us a 8. How can we improve?")));
        ((EditText) survey.findViewById(R.id.commentBox)).setText("Quick to keep pages");
        survey.findViewById(R.id.delightedCommentFragment).findViewById(R.id.submit).performClick();
        survey.findViewById(R.id.done).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));

        List<SocialState.Answer> answers = app.backend.state().social.answers();
        // A single entry holding both fields shows that the comment was attached to the score's
        // answer rather than stored as a second answer.
        assertEquals(1, answers.size());
        assertEquals(8, answers.get(0).score);
        assertEquals("Quick to keep pages", answers.get(0).comment);
    }

    @Test
    public void backOnTheSurveyDismissesIt() {
        Activity survey = logIn();
        survey.onBackPressed();
        // Polls because the dismissal reaches the stub backend asynchronously; the empty answers
        // list then confirms that Back records no score.
        assertTrue(app.idleUntil(() -> app.backend.state().social.surveyDismissedBy(userId)));
        assertTrue(app.settle() instanceof MainActivity);
        assertTrue(app.backend.state().social.answers().isEmpty());
    }
}
