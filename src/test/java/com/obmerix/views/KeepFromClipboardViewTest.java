/*
 * Checks the banner that offers to keep a URL found on the clipboard when the main screen appears.
 * setUp signs up a user and marks them in AppStorage as having seen the tutorial.
 * bannerAfterCopying() sets the clipboard, then logs in, then advances the clock 750 ms before it
 * returns the banner view. One test keeps the URL through AddKeepToLibraryActivity and reads it
 * back from the backend. The other checks that text with no URL leaves the banner hidden.
 */
package com.obmerix.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.activities.library.AddKeepToLibraryActivityTest;
import com.obmerix.storage.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;

import backend.AppDriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen offers to keep the URL on the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class KeepFromClipboardViewTest {

    private AppDriver app;
    private ContentFixture content;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        content.signUp("ada@example.org", "Ada");
        // Ada saw the tutorials before she last logged out here; the banner never covers one.
        AppStorage.get(RuntimeEnvironment.getApplication()).putSet(AppStorage.USERS_WHO_HAVE_SEEN_TUTORIAL,
                new HashSet<>(Collections.singleton(app.backend.state().userByEmail("ada@example.org").id)));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Ada copies the text, then opens the app; the banner slides up 750 ms after the main screen shows. */
    private View bannerAfterCopying(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before logIn so it is already on the clipboard when the main screen
        // shows.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        MainActivity main = content.logIn("ada@example.org");
        // Advances the main looper's clock by the 750 ms the banner waits after the main screen
        // shows.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(750));
        return main.findViewById(R.id.keepFromClipboard);
    }

    @Test
    public void keepsTheCopiedUrl() {
        View banner = bannerAfterCopying("read this http://news.example/story.html later");
        assertTrue(banner.isShown());
        // Only the URL taken from the copied sentence is shown, not the words around it.
        assertTrue(AppDriver.visibleTexts(banner).contains("http://news.example/story.html"));

        banner.findViewById(R.id.keep).performClick();
        Activity keeper = app.settle();
        assertEquals(AddKeepToLibraryActivity.class, keeper.getClass());
        // The library rows load asynchronously, so the test waits for the "My Main Library" row
        // before selecting it.
        assertTrue(app.idleUntil(() -> AddKeepToLibraryActivityTest.row(keeper, "My Main Library") != null));
        AddKeepToLibraryActivityTest.row(keeper, "My Main Library").performClick();
        // The keep button is waited for after the row is chosen, and the screen finishing is taken
        // as the keep being saved.
        assertTrue(app.idleUntil(() -> keeper.findViewById(R.id.keepBtn) != null));
        keeper.findViewById(R.id.keepBtn).performClick();
        assertTrue(app.idleUntil(keeper::isFinishing));
        String adaId = app.backend.state().userByEmail("ada@example.org").id;
        // The saved keep, the first one the backend lists for the user, carries the URL cut out of
        // the copied text.
        assertEquals("http://news.example/story.html", app.backend.state().content().keepsOf(adaId).get(0).url);
    }

    @Test
    public void plainTextOffersNothing() {
        // Text with no URL leaves the banner view present but not shown.
        assertFalse(bannerAfterCopying("bread, flour and rye").isShown());
    }
}
