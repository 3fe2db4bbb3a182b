/*
 * Checks where launch lands depending on the stored log-in state. With nothing stored it shows the
 * welcome screen; after a log-in through the screens, the main screen. The third test writes
 * cookies, the user model and the logged-in flag straight into storage before restarting, so
 * launch starts as after an earlier run. The server then refuses that session, and the app returns
 * to welcome.
 */
package com.obmerix.activities.welcome;

import android.app.Activity;
import android.widget.EditText;

import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.api.SignUpAPI;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        // isShown also requires every parent to be visible, so this checks the buttons are
        // actually on screen.
        assertTrue(screen.findViewById(R.id.login).isShown());
        assertTrue(screen.findViewById(R.id.signup).isShown());
    }

    @Test
    public void logInThenStartAgainOpensMain() throws Exception {
        Task<SignUpAPI.EmailSignupState> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), "ada@example.org", "secret-pass");
        // The account is made through the API; only the log-in is driven through screens.
        assertTrue(app.idleUntil(signUp::isCompleted));

        Activity welcome = app.launch();
        welcome.findViewById(R.id.login).performClick();
        Activity login = app.settle();
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("secret-pass");
        login.findViewById(R.id.done).performClick();
        // Polls until the asynchronous log-in brings the main screen to the front.
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
        // The main screen's start-up ran through the attribution stand-in, which reports organic.
        assertEquals("af_status=Organic", AppStorage.get(app.current()).getString("APPS_FLYER_CONVERSION_DATA"));

        // Restarting and launching again checks that the log-in state persisted.
        app.restart();
        assertEquals(MainActivity.class, app.launch().getClass());
    }

    @Test
    public void startWithASessionTheServerNoLongerKnowsLogsOut() throws Exception {
        // An earlier run left a logged-in user whose session the server has since forgotten.
        UserStorage.get(RuntimeEnvironment.getApplication()).putArrayList("COOKIES", new ArrayList<>(Collections.singletonList("SESSION=expired; Path=/")));
        // A stored user whose id the server does not know.
        MeModel me = new MeModel();
        me.id = "gone";
        MeModel.Update(RuntimeEnvironment.getApplication(), me);
        AppStorage.get(RuntimeEnvironment.getApplication()).putBoolean(AppStorage.LOGGED_IN, true);
        // Restarts so that launch reads the state written above.
        app.restart();

        // The launcher opens the main screen, whose /m/1/user/me answers 403: that logs out.
        app.launch();
        assertTrue(app.idleUntil(() -> app.settle() instanceof WelcomeActivity));
        // The forced log-out clears the cookies, the user model and the logged-in flag.
        assertEquals(0, KifiRequest.GetCookies().length);
        assertNull(MeModel.Get(RuntimeEnvironment.getApplication()));
        assertFalse(AppStorage.get(RuntimeEnvironment.getApplication()).getBoolean(AppStorage.LOGGED_IN));
    }
}
