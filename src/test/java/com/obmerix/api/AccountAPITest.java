/*
 * Calls the sign-up, log-in and user APIs directly, without screens, against the stub backend.
 * Each call returns a bolts Task, and await fails with "no answer" if the task never completes.
 * The first test checks a full sign-up, log-in and me round trip against the stored user. The
 * second maps each refused request to its state or message.
 */
package com.obmerix.api;

import android.content.Context;

import com.obmerix.models.MeModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account calls of the core API classes against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountAPITest {

    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private <T> Task<T> await(Task<T> task) {
        // The task is returned whether it succeeded or failed, so callers can read either
        // getResult or getError.
        assertTrue("no answer", app.idleUntil(task::isCompleted));
        return task;
    }

    @Test
    public void signUpThenLogInAndReadMe() {
        assertEquals(SignUpAPI.EmailSignupState.OK,
                await(new SignUpAPI().withEmail(context, " ada@example.org ", "secret-pass")).getResult());
        // The stored address has no surrounding spaces, so the padded email was trimmed on the
        // way.
        assertEquals("ada@example.org", app.backend.state().users().get(0).email);

        JSONObject login = await(new LoginAPI().withEmail(context, "ada@example.org", "secret-pass")).getResult();
        assertEquals("auth_success", login.optString("code"));

        MeModel me = await(new UsersAPI().me()).getResult();
        assertEquals(app.backend.state().users().get(0).id, me.getId());
    }

    @Test
    public void signUpAndLogInErrorsMapToTheCodesMessages() {
        assertEquals(SignUpAPI.EmailSignupState.PASSWORD_TOO_SHORT,
                await(new SignUpAPI().withEmail(context, "bo@example.org", "short")).getResult());
        assertEquals(SignUpAPI.EmailSignupState.BAD_EMAIL,
                await(new SignUpAPI().withEmail(context, "bo-at-example", "long-enough")).getResult());
        // This first valid sign-up creates the account, so the next one for the same address gets
        // USER_EXISTS.
        await(new SignUpAPI().withEmail(context, "bo@example.org", "long-enough"));
        assertEquals(SignUpAPI.EmailSignupState.USER_EXISTS,
                await(new SignUpAPI().withEmail(context, "bo@example.org", "other-password")).getResult());

        Task<JSONObject> wrong = await(new LoginAPI().withEmail(context, "bo@example.org", "nope-nope"));
        // A refused log-in completes the task with an APIError carrying the server's message.
        assertEquals("Incorrect password. Please try again", ((KifiAPI.APIError) wrong.getError()).getErrorMessage());
        Task<JSONObject> unknown = await(new LoginAPI().withEmail(context, "cy@example.org", "whatever"));
        assertEquals("That email doesn't match any Kifi accounts, did you mean to sign up?", ((KifiAPI.APIError) unknown.getError()).getErrorMessage());
    }
}
