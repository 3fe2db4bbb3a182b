package com.obmerix.activities.welcome;

import android.app.Activity;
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

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher's routes: to the welcome screen when logged out, to the main screen when logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void loggedOutStartShowsWelcome() {
        Activity screen = app.launch();
        assertEquals(WelcomeActivity.class, screen.getClass());
        assertTrue(screen.findViewById(R.id.login).isShown());
        assertTrue(screen.findViewById(R.id.signup).isShown());
    }

    @Test
    public void logInThenStartAgainOpensMain() {
        Task<SignUpAPI.EmailSignupState> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), "ada@example.org", "secret-pass");
        assertTrue(app.idleUntil(signUp::isCompleted));

        Activity welcome = app.launch();
        welcome.findViewById(R.id.login).performClick();
        Activity login = app.settle();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("secret-pass");
        login.findViewById(R.id.done).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));

        assertEquals(MainActivity.class, app.launch().getClass());
    }
}
