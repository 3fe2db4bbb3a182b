/*
 * Covers the log-in screen against the stub backend. Each test starts from an account made through
 * the sign-up API, then restarts and opens the log-in screen from the first screen's login button.
 * logIn fills in and submits the form, and shows polls until a string is visible anywhere in the
 * window. The forgotten-password tests step through a chain of alert dialogs with submitForgotten,
 * then read what the backend recorded.
 */
package com.obmerix.activities.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.api.SignUpAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The log-in screen: a refused password and the forgotten-password dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppDriver app;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        Task<SignUpAPI.EmailSignupState> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), "ada@example.org", "secret-pass");
        // The sign-up call must finish before the restart so the account exists when the log-in
        // screen is tested.
        assertTrue(app.idleUntil(signUp::isCompleted));
        app.restart();
        app.launch().findViewById(R.id.login).performClick();
        login = app.settle();
        assertEquals(LoginActivity.class, login.getClass());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.done).performClick();
    }

    private boolean shows(String text) {
        return app.idleUntil(() -> AppDriver.visibleTexts(login.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageThenTheRightOneLogsIn() {
        logIn("ada@example.org", "");
        assertTrue(shows("The password entered is not long enough"));
        logIn("ada@example.org", "secret-past");
        assertTrue(shows("Incorrect password. Please try again"));
        // A refused password leaves the test on the log-in screen.
        assertEquals(LoginActivity.class, app.settle().getClass());
        logIn("ada@example.org", "secret-pass");
        // The successful log-in finishes asynchronously, so settle is polled until the main screen
        // is in front.
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
    }

    /**
     * The message expected from the retry dialog, shared by the empty-email and unknown-email
     * cases.
     */
    private static final String RETRY = "Unable to accept your email address, please try entering the email you use to login again.";

    /** Types into the forgotten-password dialog, submits it and returns the dialog that follows. */
    private AlertDialog submitForgotten(AlertDialog dialog, String email) {
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(email);
        // The positive button submits the typed email.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a dialog newer than the one submitted that is also not the progress dialog
        // shown during the request, so the dialog returned is the answer.
        assertTrue(app.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forgottenPasswordIsRecordedForAKnownEmail() {
        login.findViewById(R.id.forgotPassword).performClick();
        AlertDialog sent = submitForgotten(ShadowAlertDialog.getLatestAlertDialog(), "ada@example.org");
        assertEquals("Email sent", shadowOf(sent).getTitle().toString());
        // The backend records each reset request by email; exactly one exists, for the known
        // address.
        assertEquals(Collections.singletonList("ada@example.org"), app.backend.state().passwordResetRequests());
    }

    @Test
    public void forgottenPasswordAsksAgainForAnEmptyOrUnknownEmail() {
        login.findViewById(R.id.forgotPassword).performClick();
        // The retry dialog is submitted again in turn, so both refusals go through the same dialog
        // flow.
        AlertDialog retry = submitForgotten(ShadowAlertDialog.getLatestAlertDialog(), "");
        assertEquals(RETRY, shadowOf(retry).getMessage().toString());
        retry = submitForgotten(retry, "bob@example.org");
        assertEquals(RETRY, shadowOf(retry).getMessage().toString());
        // Neither refused email reached the backend's reset requests.
        assertTrue(app.backend.state().passwordResetRequests().isEmpty());
    }
}
