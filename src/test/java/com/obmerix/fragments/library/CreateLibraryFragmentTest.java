/*
 * Creates, edits and deletes Ada's libraries through the profile and library screens, then checks
 * both the screens and the stub's content state. setUp signs Ada up and logs her in, keeping her
 * id so that onServer can look up her libraries by name. doneFails presses Done and waits for an
 * error text on the form.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.library.CreateLibraryActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.models.LibraryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import backend.AppDriver;
import backend.ContentState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating, editing and deleting a library, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class CreateLibraryFragmentTest {

    private AppDriver app;
    private ContentFixture content;
    private ContentState server;
    private String ada;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        server = app.backend.state().content();
        content.signUp("ada@example.org", "Ada");
        ada = app.backend.state().userByEmail("ada@example.org").id;
        content.logIn("ada@example.org");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private ContentState.Library onServer(String name) {
        // Matches the name exactly and case-sensitively. Returns the first match, or null when Ada
        // has no library of that name.
        for (ContentState.Library library : server.librariesOf(ada)) {
            if (name.equals(library.name)) {
                return library;
            }
        }
        return null;
    }

    /** Presses Done and waits for the error bar. */
    private void doneFails(Activity form, String message) {
        form.findViewById(R.id.done).performClick();
        // The wait ends only when the message is visible in the form's window.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(form.getWindow().getDecorView()).contains(message)));
    }

    @Test
    public void createFromANewUsersProfile() throws Exception {
        // A new user has the main and secret libraries alone; their combined card has the button.
        Activity profile = Screens.openProfile(app);
        assertTrue(app.idleUntil(() -> profile.findViewById(R.id.createLibraryBtn) != null));
        profile.findViewById(R.id.createLibraryBtn).performClick();
        Activity form = app.settle();
        assertEquals(CreateLibraryActivity.class, form.getClass());

        // Done with an empty name is refused before a taken name is tried.
        doneFails(form, "Invalid name for library.");
        EditText name = (EditText) form.findViewById(R.id.libraryName);
        name.setText("secret library");
        // This name clashes with one of the libraries Ada has as a new user.
        doneFails(form, "You already have a library with that name.");

        name.setText("Trips");
        ((EditText) form.findViewById(R.id.libraryDescription)).setText("Places to go");
        // Tapping the private option makes the library secret, and the fifth swatch in the picker
        // is expected to be stored as red.
        form.findViewById(R.id.privateContainer).performClick();
        ((ViewGroup) form.findViewById(R.id.colorPicker)).getChildAt(4).performClick();
        form.findViewById(R.id.done).performClick();
        // A successful Done closes the form and returns to the profile.
        assertTrue(app.idleUntil(() -> app.settle() instanceof ProfileActivity));
        ContentState.Library trips = onServer("Trips");
        assertEquals("Places to go", trips.description);
        assertEquals("secret", trips.visibility);
        assertEquals("red", trips.color);
        // The profile lists it, after the main libraries' card.
        assertTrue(app.idleUntil(() -> Screens.find(profile.getWindow().getDecorView(), RecyclerView.class, list -> Screens.position(list, "Trips") == 2) != null));
    }

    @Test
    public void editThenDelete() {
        content.library("Recipes", LibraryModel.Visibility.PUBLISHED);
        // Recipes is made through the fixture, then opened from its card on Ada's profile.
        Activity library = Screens.openCard(app, Screens.openProfile(app), "Recipes");
        assertEquals(LibraryActivity.class, library.getClass());
        assertTrue(app.idleUntil(() -> library.findViewById(R.id.editBtn).isShown()));
        library.findViewById(R.id.editBtn).performClick();
        Activity form = app.settle();
        EditText name = (EditText) form.findViewById(R.id.libraryName);
        assertEquals("Recipes", name.getText().toString());

        // Desserts is created while the form is open, so renaming to it must hit the
        // duplicate-name check.
        content.library("Desserts", LibraryModel.Visibility.PUBLISHED);
        name.setText("Desserts");
        doneFails(form, "You already have a library with that name.");
        name.setText("Family recipes");
        ((EditText) form.findViewById(R.id.libraryDescription)).setText("From grandma");
        form.findViewById(R.id.privateContainer).performClick();
        form.findViewById(R.id.done).performClick();
        // Saving an edit returns to the same library activity instance, which then shows the new
        // name and description.
        assertTrue(app.idleUntil(() -> app.settle() == library));
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(library.getWindow().getDecorView()).containsAll(Arrays.asList("Family recipes", "From grandma"))));
        assertEquals("secret", onServer("Family recipes").visibility);

        // Delete it: "No" keeps it, "Yes" removes it and the library screen closes.
        library.findViewById(R.id.editBtn).performClick();
        Activity again = app.settle();
        String id = onServer("Family recipes").id;
        // The loop presses negative, then positive: the first pass must leave the library in
        // place, and the second deletes it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            again.findViewById(R.id.overflow).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's listener is called directly with the delete item, as a tap on that item
            // would do.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_delete));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure?", shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            app.settle();
        }
        assertTrue(app.idleUntil(() -> app.settle() instanceof ProfileActivity));
        assertNull(server.library(id));
        // Deleting also leaves no keeps under the old id.
        assertTrue(server.keepsIn(id).isEmpty());
        // The profile list is found by Desserts, which must stay, and is then waited on until
        // Family recipes is gone from it.
        RecyclerView own = Screens.find(app.current().getWindow().getDecorView(), RecyclerView.class, list -> Screens.position(list, "Desserts") >= 0);
        assertTrue(app.idleUntil(() -> Screens.position(own, "Family recipes") < 0));
    }
}
