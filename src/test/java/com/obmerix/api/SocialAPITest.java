/*
 * Drives SignUpAPI and LoginAPI through Twitter and Facebook sign-ins against the stub server,
 * checking the codes and sign-up states they return. Each test starts a fresh AppDriver, so no
 * pending sign-in or account carries over between tests.
 */
package com.obmerix.api;

import android.content.Context;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The social sign-in rules of the stub as the core API classes read them. */
@RunWith(RobolectricTestRunner.class)
public class SocialAPITest {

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

    /**
     * This helper only waits. The caller reads the result or the error from the returned task,
     * which is complete by then.
     */
    private <T> Task<T> await(Task<T> task) {
        assertTrue("no answer", app.idleUntil(task::isCompleted));
        return task;
    }

    @Test
    public void socialAccountsJoinOnceAndLogInWithTheirOwnSecret() {
        // A Twitter identity the stub has not seen must continue to sign-up. Finalizing with a
        // name, an email and a random fourth string then creates the account.
        assertEquals("continue_signup", await(new SignUpAPI().oauth1(context, "twitter", "tw-ada", "secret-1")).getResult().get("code").getAsString());
        assertEquals(SignUpAPI.EmailSignupState.OK,
                await(new SignUpAPI().socialFinalize("Ada", "Lovelace", "ada@example.org", UUID.randomUUID().toString())).getResult());

        // The same identity and secret now log straight in, but logging in with another secret is
        // refused.
        JsonObject again = await(new SignUpAPI().oauth1(context, "twitter", "tw-ada", "secret-1")).getResult();
        assertEquals("user_logged_in", again.get("code").getAsString());
        Task<Boolean> wrongSecret = await(new LoginAPI().oauth1(context, "twitter", "tw-ada", "secret-2"));
        assertEquals("Unable to authenticate, try again", ((KifiAPI.APIError) wrongSecret.getError()).getErrorMessage());

        await(new SignUpAPI().withFacebook(context, "fb-other"));
        // This email differs from Ada's only in case, yet the stub reports it as taken. The
        // Facebook identity therefore stays unjoined, and its login is refused.
        assertEquals(SignUpAPI.EmailSignupState.USER_EXISTS,
                await(new SignUpAPI().socialFinalize("Al", "Other", "ADA@example.org", UUID.randomUUID().toString())).getResult());
        Task<JsonObject> unjoined = await(new LoginAPI().withFacebook(context, "fb-other"));
        assertEquals("That email doesn't have an account, did you mean to sign up?", ((KifiAPI.APIError) unjoined.getError()).getErrorMessage());
    }

    @Test
    public void finalizingWithoutAPendingSocialSignInFails() {
        // No Twitter or Facebook step came first, so finalize has no pending social sign-in to
        // complete.
        assertEquals(SignUpAPI.EmailSignupState.UNKNOWN_ERROR,
                await(new SignUpAPI().socialFinalize("Ada", "Lovelace", "ada@example.org", UUID.randomUUID().toString())).getResult());
    }
}
