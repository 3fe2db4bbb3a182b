/*
 * Robolectric tests of the settings screen, reached from the main screen through the profile.
 * setUp signs a user up, adds the "admin" experiment to that account in the stub backend, restarts
 * the app, logs in through the welcome and login screens, and opens settings. Tests check the
 * version label, toggles that keep their state after settings is reopened, the terms and privacy
 * links, interest choices saved to the backend, and a log-out that clears cookies and stored login
 * state.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.obmerix.R;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.activities.welcome.WelcomeActivity;
import com.obmerix.api.SignUpAPI;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.AppDriver;
import bolts.Task;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, reached main → profile → settings, with interests and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private AppDriver app;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        Task<SignUpAPI.EmailSignupState> signUp = new SignUpAPI().withEmail(RuntimeEnvironment.getApplication(), "ada@example.org", "secret-pass");
        assertTrue(app.idleUntil(signUp::isCompleted));
        // The experiment is added before the restart and log-in, so it is part of the account when
        // the app logs in.
        app.backend.state().userByEmail("ada@example.org").experiments.add("admin");
        // After the restart, the next launch shows the welcome screen, which is why its login
        // button can be clicked.
        app.restart();
        app.launch().findViewById(R.id.login).performClick();
        Activity login = app.settle();
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("secret-pass");
        login.findViewById(R.id.done).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
        settings = openSettings();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private Activity openSettings() {
        app.current().findViewById(R.id.profileItem).performClick();
        Activity profile = app.settle();
        assertEquals(ProfileActivity.class, profile.getClass());
        // The profile's opening animation (on for admins) runs for under a second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        profile.findViewById(R.id.settingsBtn).performClick();
        Activity opened = app.settle();
        // Both class checks fail early if a click opened a different screen.
        assertEquals(SettingsActivity.class, opened.getClass());
        return opened;
    }

    /** Closes settings and the profile, back to the main screen. */
    private void backToMain() {
        // Two Back presses close settings and then the profile, and the assertion confirms the
        // main screen is on top again.
        app.current().onBackPressed();
        app.settle().onBackPressed();
        assertEquals(MainActivity.class, app.settle().getClass());
    }

    @Test
    public void settingsShowTheVersionKeepTheSwitchesAndOpenTermsAndPrivacy() {
        assertTrue(AppDriver.visibleTexts(settings.getWindow().getDecorView()).contains("Version 2.3.0 (150)"));
        ToggleButton push = settings.findViewById(R.id.pushNotificationsToggle);
        ToggleButton experiments = settings.findViewById(R.id.androidExperimentsToggle);
        // Both toggles start checked for this account, and a click turns each one off.
        assertTrue(push.isChecked() && experiments.isChecked());
        push.performClick();
        experiments.performClick();

        settings.findViewById(R.id.terms).performClick();
        // The next started intent is read right after each click, so terms and privacy are matched
        // to their own launches.
        assertEquals("http://company.example/terms", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://company.example/privacy", privacy.getDataString());

        backToMain();
        // The toggles are read from a newly opened settings activity, so their off state has to
        // come from saved settings, not from the old views.
        Activity reopened = openSettings();
        assertFalse(((ToggleButton) reopened.findViewById(R.id.pushNotificationsToggle)).isChecked());
        assertFalse(((ToggleButton) reopened.findViewById(R.id.androidExperimentsToggle)).isChecked());
    }

    private RecyclerView openInterests(Activity from) {
        from.findViewById(R.id.personas).performClick();
        Activity who = app.settle();
        assertEquals(WhoAreYouActivity.class, who.getClass());
        RecyclerView grid = who.findViewById(R.id.recyclerView);
        // The grid is expected to hold 8 interest cells; waiting for all 8 lets the tests index
        // cells 0 to 7.
        assertTrue(app.idleUntil(() -> grid.getChildCount() == 8));
        return grid;
    }

    @Test
    public void chosenInterestsAreSavedAndShownAgain() {
        RecyclerView grid = openInterests(settings);
        View continueBtn = app.current().findViewById(R.id.continueBtn);
        grid.getChildAt(0).performClick();
        // Continue appears as soon as one interest is chosen.
        assertEquals(View.VISIBLE, continueBtn.getVisibility());
        // Deselecting the only choice hides Continue again.
        grid.getChildAt(0).performClick();
        assertTrue(app.idleUntil(() -> continueBtn.getVisibility() != View.VISIBLE));
        grid.getChildAt(2).performClick();
        grid.getChildAt(4).performClick();
        continueBtn.performClick();
        // Continue returns to settings, and the backend then holds cells 2 and 4 as "student" and
        // "traveler", in that order.
        assertEquals(SettingsActivity.class, app.settle().getClass());
        assertTrue(app.idleUntil(() -> app.backend.state().userByEmail("ada@example.org").personas.equals(Arrays.asList("student", "traveler"))));

        RecyclerView again = openInterests(app.current());
        for (int i = 0; i < 8; i++) {
            // Only cells 2 and 4 may be selected after reopening, so the saved choice is loaded
            // back into the grid.
            assertEquals("cell " + i, i == 2 || i == 4, again.getChildAt(i).isSelected());
        }
    }

    @Test
    public void logOutReturnsToWelcomeWithEverythingCleared() throws Exception {
        settings.findViewById(R.id.actionText).performClick();
        assertEquals(WelcomeActivity.class, app.settle().getClass());
        // No cookies remain in the request layer after log-out.
        assertEquals(0, KifiRequest.GetCookies().length);
        assertFalse(AppStorage.get(settings).getBoolean(AppStorage.LOGGED_IN));
        assertNull(UserStorage.get(settings).getString("ME"));
        // The old task is gone: Back leaves the app.
        app.current().onBackPressed();
        // settle returns null because no activity remains.
        assertNull(app.settle());

        app.restart();
        // After a restart the app opens at the welcome screen again, so the log-out outlasts the
        // restart.
        assertEquals(WelcomeActivity.class, app.launch().getClass());
    }
}
