/*
 * Walks the two-step email sign-up from the first screen. submit sends the email and password, and
 * once the first-name field exists the same activity shows the name-and-photo step. pickPhoto
 * plays the gallery round trip: it selects the menu item, captures the GET_CONTENT intent and
 * feeds a result back, with jpeg supplying a small real image. The tests then check what the stub
 * backend stored, whether the session survives a restart, and which message each mistake shows.
 */
package com.obmerix.activities.welcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.api.UsersAPI;
import com.obmerix.models.MeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import backend.AppDriver;
import backend.StubState;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up with email: welcome → email and password → name and photo → main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private Activity openSignUp() {
        // launch returns the first screen, and its sign-up button starts the screen this helper
        // checks.
        app.launch().findViewById(R.id.signup).performClick();
        Activity signUp = app.settle();
        assertEquals(SignUpActivity.class, signUp.getClass());
        return signUp;
    }

    private void submit(Activity signUp, String email, String password) {
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password)).setText(password);
        signUp.findViewById(R.id.done).performClick();
    }

    private void assertShows(Activity activity, String text) {
        // The text doubles as the assertion message, so a timeout names the missing string.
        assertTrue(text, app.idleUntil(() -> AppDriver.visibleTexts(activity.getWindow().getDecorView()).contains(text)));
    }

    /** Fills in the name step: email and password, then first and last name. */
    private Activity nameStep() {
        Activity signUp = openSignUp();
        submit(signUp, "grace@example.org", "cobol-1959");
        // The name fields only exist once the first step is accepted, so this waits for one of
        // them.
        assertTrue(app.idleUntil(() -> signUp.findViewById(R.id.firstName) != null));
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Grace");
        ((EditText) signUp.findViewById(R.id.lastName)).setText("Hopper");
        return signUp;
    }

    /** Taps the image, chooses the gallery, and the gallery hands back the given picture. */
    private static void pickPhoto(Activity signUp, Uri photo) {
        signUp.findViewById(R.id.image).performClick();
        // Calls the selection handler directly with a fake menu item instead of opening the
        // context menu the tap would show.
        signUp.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.item_gallery));
        Intent pick = shadowOf(signUp).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picture's URI back as the data of a RESULT_OK result for the recorded request.
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 40 bitmap compressed at quality 90 yields decodable JPEG bytes; its pixels do
        // not matter.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void signUpWithNameAndPhotoOpensMainAndKeepsTheSession() throws Exception {
        Activity signUp = nameStep();
        ImageView image = signUp.findViewById(R.id.image);
        // Kept for comparison: the wait below ends once any other drawable is set.
        Drawable placeholder = image.getDrawable();
        File photo = File.createTempFile("face", ".jpg");
        // The stream is closed before the app reads the file.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        pickPhoto(signUp, Uri.fromFile(photo));
        assertTrue(app.idleUntil(() -> image.getDrawable() != placeholder));

        signUp.findViewById(R.id.signup).performClick();
        // The final sign-up finishes asynchronously, so settle is polled until the main screen is
        // in front.
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
        StubState.User user = app.backend.state().userByEmail("grace@example.org");
        assertEquals("Grace Hopper", user.firstName + " " + user.lastName);
        // The uploaded photo is stored under the user's picture name.
        assertNotNull(app.backend.state().picture(user.pictureName));

        // After a restart, launch goes straight to the main screen and a fresh me call answers
        // with the same user id, so the session was persisted.
        app.restart();
        assertEquals(MainActivity.class, app.launch().getClass());
        Task<MeModel> me = new UsersAPI().me();
        assertTrue(app.idleUntil(me::isCompleted));
        assertEquals(user.id, me.getResult().getId());
    }

    @Test
    public void mistakesShowTheCodesMessages() {
        Activity signUp = openSignUp();
        // These first two messages differ from the ones given below for the same kinds of mistake.
        submit(signUp, "grace.example.org", "cobol-1959");
        assertShows(signUp, "The email entered is not valid");
        submit(signUp, "grace@example.org", "abc");
        assertShows(signUp, "Passwords must be 7 characters or more");
        // Both pass the screen's own checks; the server refuses them.
        submit(signUp, "grace@example", "cobol-1959");
        assertShows(signUp, "Invalid email address");
        submit(signUp, "grace@example.org", "abcdef");
        assertShows(signUp, "Your password must be at least 7 characters");
        // None of the four refused attempts created an account.
        assertTrue(app.backend.state().users().isEmpty());

        // A valid pair passes the first step and already creates the user. That is why the stored
        // user can be read below with no first name.
        submit(signUp, "grace@example.org", "cobol-1959");
        assertTrue(app.idleUntil(() -> signUp.findViewById(R.id.firstName) != null));
        ((EditText) signUp.findViewById(R.id.firstName)).setText("Grace");
        signUp.findViewById(R.id.signup).performClick();
        // Only a first name was typed, so the step is refused.
        assertShows(signUp, "Please enter a first and last name to continue");
        assertEquals(null, app.backend.state().userByEmail("grace@example.org").firstName);
    }

    @Test
    public void aGalleryPhotoWithoutAFilePathIsShown() {
        Activity signUp = nameStep();
        ImageView image = signUp.findViewById(R.id.image);
        // A content URI has no file path, so the picture can only come through the content
        // resolver, where the shadow serves the JPEG bytes.
        Uri photo = Uri.parse("content://media.example/images/7");
        shadowOf(signUp.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg()));
        pickPhoto(signUp, photo);
        // Requires a decoded bitmap, not merely a different drawable.
        assertTrue(app.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadablePhotoAfterAGoodOneLeavesTheAccountWithoutAPicture() throws Exception {
        Activity signUp = nameStep();
        ImageView image = signUp.findViewById(R.id.image);
        Drawable placeholder = image.getDrawable();
        File good = File.createTempFile("face", ".jpg");
        // A file next to the good one that is never written, so it does not exist.
        File unreadable = new File(good.getParentFile(), "missing-" + good.getName());
        try (FileOutputStream out = new FileOutputStream(good)) {
            out.write(jpeg());
        }
        pickPhoto(signUp, Uri.fromFile(good));
        assertTrue(app.idleUntil(() -> image.getDrawable() != placeholder));
        // The real decoder (native graphics) reads nothing from a file that is gone.
        pickPhoto(signUp, Uri.fromFile(unreadable));
        assertShows(signUp, "Could not get your photo, please try again or choose a different method");

        signUp.findViewById(R.id.signup).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof MainActivity));
        // A good pick followed by a failed one leaves the account created without a picture name.
        assertNull(app.backend.state().userByEmail("grace@example.org").pictureName);
    }
}
