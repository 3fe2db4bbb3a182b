/*
 * Checks the profile editor against the stub backend. setUp signs Ada up, opens her own profile
 * and waits for it to load, then opens the editor and keeps it in editor. Each test fills fields,
 * taps the save action, and then checks both what the screens show and what StubState holds.
 */
package com.obmerix.fragments.profile;

import android.app.Activity;
import android.widget.EditText;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.profile.EditProfileActivity;
import com.obmerix.activities.profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.StubState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Editing one's name and biography, from one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    private AppDriver app;
    /**
     * The editor opened in setUp; the tests read its fields and tap its save action.
     */
    private Activity editor;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ContentFixture people = new ContentFixture(app);
        people.signUp("ada@example.org", "Ada");
        people.logIn("ada@example.org").findViewById(R.id.profileItem).performClick();
        assertEquals(ProfileActivity.class, app.settle().getClass());
        // The biography placeholder only appears once the profile has loaded, so the edit button
        // is tapped after that.
        assertTrue(app.idleUntil(() -> shows("Tap to add your biography")));
        app.current().findViewById(R.id.editBtn).performClick();
        editor = app.settle();
        assertEquals(EditProfileActivity.class, editor.getClass());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private boolean shows(String text) {
        return AppDriver.visibleTexts(app.current().getWindow().getDecorView()).contains(text);
    }

    private EditText field(int id) {
        return editor.findViewById(id);
    }

    @Test
    public void savedNameAndBiographyShowOnTheProfile() {
        assertEquals("Ada", field(R.id.firstName).getText().toString());
        assertEquals("Tester", field(R.id.lastName).getText().toString());
        // The trailing space tests trimming: 454 expects the stored first name without it.
        field(R.id.firstName).setText("Augusta Ada ");
        field(R.id.lastName).setText("King");
        field(R.id.biography).setText("Writes notes on engines.");
        editor.findViewById(R.id.actionText).performClick();

        // Saving must close the editor, return to the profile and show the new full name.
        assertTrue(app.idleUntil(() -> app.settle() instanceof ProfileActivity && shows("Augusta Ada King")));
        assertTrue(app.idleUntil(() -> shows("Writes notes on engines.")));
        StubState.User ada = app.backend.state().userByEmail("ada@example.org");
        assertEquals("Augusta Ada", ada.firstName);
        // The biography is stored in the content state under Ada's id, not on the user record.
        assertEquals("Writes notes on engines.", app.backend.state().content().biography(ada.id));
    }

    @Test
    public void anEmptyFirstNameIsRefusedAndTheEditorStays() {
        // A name of only spaces counts as empty and should be refused.
        field(R.id.firstName).setText("  ");
        editor.findViewById(R.id.actionText).performClick();

        assertTrue(app.idleUntil(() -> shows("Could not save your profile, please try again.")));
        // The editor stays in front, and 465 checks the stored name was not changed.
        assertEquals(editor, app.settle());
        assertEquals("Ada", app.backend.state().userByEmail("ada@example.org").firstName);
    }
}
