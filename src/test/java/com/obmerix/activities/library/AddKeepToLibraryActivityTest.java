/*
 * Robolectric tests of the keep screen, where a page is kept into one of the user's libraries.
 * Each test signs Ada up, seeds any libraries, keeps or pages, logs in and opens the screen
 * through keepScreen or a shared intent. It picks a library row, presses keep, then checks the
 * backend's content state and the bar messages collected by bars(). The static row and bars
 * helpers are also used by other test classes, such as the tag tests. Cases covered: filtering
 * libraries, creating one from the chooser, the kept bar and a foreign broadcast, a share before
 * login, unkeeping, and bad URLs.
 */
package com.obmerix.activities.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.MainActivity;
import com.obmerix.activities.SettingsActivity;
import com.obmerix.extras.AnyBar;
import com.obmerix.models.LibraryModel;
import com.obmerix.services.AnyBarService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;
import backend.ContentState;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keeping a page into a library from the keep screen, removing it there, and the mistakes. */
@RunWith(RobolectricTestRunner.class)
public class AddKeepToLibraryActivityTest {

    static final String STORY = "http://news.example/story.html";

    private AppDriver app;
    private ContentFixture content;
    /**
     * The stub backend's content store; it holds keeps and libraries, and also the page HTML and
     * image sizes the app fetches.
     */
    private ContentState web;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        web = app.backend.state().content();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The shown row of the screen's list that reads the text, or null. */
    public static View row(Activity screen, String text) {
        // The screen must have a RecyclerView with this id.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Only laid-out children are searched, so a row filtered out, not yet loaded or scrolled
        // away yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The text must equal one visible text of the row, not be part of one; the first
            // matching row wins.
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The messages of the bars the app handed to its overlay service so far. */
    static List<String> bars() {
        List<String> messages = new ArrayList<>();
        Intent intent;
        // Each call drains Robolectric's queue of started services, so a later call sees only
        // services started since; intents without INFO are consumed and skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.hasExtra("INFO")) {
                // The bar info is Parceler-wrapped, so it is unwrapped before its message is read.
                messages.add(((AnyBar.BarInfo) Parcels.unwrap(intent.getParcelableExtra("INFO"))).message);
            }
        }
        return messages;
    }

    private List<ContentState.Keep> keepsOf(String email) {
        // Looks the user up by email on each call, so fresh server state is read every time.
        return web.keepsOf(app.backend.state().userByEmail(email).id);
    }

    /** Opens the keep screen for the URL from the main screen, the way IntentHandler starts it. */
    private AddKeepToLibraryActivity keepScreen(String url) {
        AddKeepToLibraryActivity.Start(app.current(), url, "externalSheet", false);
        AddKeepToLibraryActivity keeper = (AddKeepToLibraryActivity) app.settle();
        // Waits for the My Main Library row, which the tests expect for every signed-up user, as
        // the sign that the libraries have loaded.
        assertTrue(app.idleUntil(() -> row(keeper, "My Main Library") != null));
        return keeper;
    }

    @Test
    public void keepsThePageWithItsTitleImageAndNote() throws Exception {
        content.signUp("ada@example.org", "Ada");
        for (String name : new String[]{"Recipes", "Travel", "Reading", "Music", "Garden"}) {
            content.library(name, LibraryModel.Visibility.PUBLISHED);
        }
        app.backend.state().userByEmail("ada@example.org").experiments.add("admin");
        // The page offers three images: an og:image and two img tags; /icon.png is relative and
        // resolves against the page's host.
        web.putPage(STORY, "<html><head><title>Bread at home</title><meta property=\"og:image\" content=\"http://img.example/loaf.png\"></head>"
                + "<body><img src=\"/icon.png\"><img src=\"http://img.example/crumb.jpg\"></body></html>");
        // Sizes 400x300, 32x32 and 256x256; the icon is the only one left out, and the og:image is
        // shown first and becomes the keep's image.
        web.putImage("http://img.example/loaf.png", 400, 300);
        web.putImage("http://news.example/icon.png", 32, 32);
        web.putImage("http://img.example/crumb.jpg", 256, 256);
        content.logIn("ada@example.org");
        AddKeepToLibraryActivity keeper = keepScreen(STORY);

        // Seven libraries: the chooser offers its filter.
        ((EditText) keeper.findViewById(R.id.searchBox)).setText("rec");
        // Typing "rec" filters the list, and the create row is filtered out with the rest.
        assertTrue(app.idleUntil(() -> row(keeper, "Create a new library") == null));
        row(keeper, "Recipes").performClick();
        // The keep button appears once a library is chosen and the keep form shows.
        assertTrue(app.idleUntil(() -> keeper.findViewById(R.id.keepBtn) != null));
        // The title field lives in the fragment tagged "ADD_KEEP_TO_LIBRARY", while the note and
        // keep button are found from the activity.
        View form = keeper.getSupportFragmentManager().findFragmentByTag("ADD_KEEP_TO_LIBRARY").getView();

        // The page's title, and its two images of at least 256 by 256 (the icon is left out).
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(keeper.findViewById(R.id.pickProgressText)).contains("(1 of 2)")));
        assertEquals("Bread at home", ((EditText) form.findViewById(R.id.title)).getText().toString());
        ((EditText) form.findViewById(R.id.title)).setText("Bread");
        ((EditText) keeper.findViewById(R.id.note)).setText("Try with rye");
        keeper.findViewById(R.id.keepBtn).performClick();

        assertTrue(app.idleUntil(keeper::isFinishing));
        // The only bar is the confirmation naming the chosen library.
        assertEquals(Arrays.asList("Kept in: Recipes"), bars());
        ContentState.Keep keep = keepsOf("ada@example.org").get(0);
        assertEquals("Recipes", web.library(keep.libraryId).name);
        // The typed title and note replace the page's own, and the first offered image is kept.
        assertEquals(Arrays.asList(STORY, "Bread", "http://img.example/loaf.png", "Try with rye"),
                Arrays.asList(keep.url, keep.title, keep.imageUrl, keep.note));
    }

    @Test
    public void keepsIntoALibraryCreatedFromTheChooser() {
        content.signUp("ada@example.org", "Ada");
        content.logIn("ada@example.org");
        AddKeepToLibraryActivity keeper = keepScreen(STORY);
        // A new user has few libraries, so the filter is not shown.
        assertTrue(keeper.findViewById(R.id.searchBoxLayout).getVisibility() != View.VISIBLE);

        row(keeper, "Create a new library").performClick();
        Activity create = app.settle();
        assertEquals(CreateLibraryActivity.class, create.getClass());
        ((EditText) create.findViewById(R.id.libraryName)).setText("Baking");
        create.findViewById(R.id.done).performClick();
        // After creating the library the same keep screen returns with it chosen.
        assertTrue(app.idleUntil(() -> app.settle() == keeper && keeper.findViewById(R.id.keepBtn) != null));

        keeper.findViewById(R.id.keepBtn).performClick();
        assertTrue(app.idleUntil(keeper::isFinishing));
        assertEquals("Baking", web.library(keepsOf("ada@example.org").get(0).libraryId).name);
    }

    @Test
    public void theKeptBarsViewOpensTheLibraryAndAnotherAppsBroadcastOpensNothing() throws Exception {
        content.signUp("ada@example.org", "Ada");
        content.logIn("ada@example.org");
        AddKeepToLibraryActivity keeper = keepScreen(STORY);
        row(keeper, "My Main Library").performClick();
        assertTrue(app.idleUntil(() -> keeper.findViewById(R.id.keepBtn) != null));
        // Clears the recorded services so the next one started is the bar for this keep.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        keeper.findViewById(R.id.keepBtn).performClick();
        assertTrue(app.idleUntil(keeper::isFinishing));
        Activity main = app.settle();

        // Another installed app sends the bar's broadcast with one of this app's screens in it.
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "org.example.other";
        // Registers a second installed package so a context for it can be created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(otherApp);
        Intent syn = new Intent("com.obmerix.intent.action.SNACKBAR_SERVICE_SYN").putExtra("INTENT", new Intent(main, SettingsActivity.class));
        // The broadcast comes from that package and carries an intent for a settings screen.
        RuntimeEnvironment.getApplication().createPackageContext("org.example.other", 0).sendOrderedBroadcast(syn, null);
        shadowOf(getMainLooper()).idle();
        // No activity was started in response.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // The app's own bar, put over the main screen by its service: VIEW opens the library.
        Intent bar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the bar service is built and run here with
        // the recorded intent.
        Robolectric.buildService(AnyBarService.class, bar).create().startCommand(0, 1);
        // Robolectric's window manager shadow lists the views added as windows, which is where the
        // bar appears.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(app.idleUntil(() -> {
            // Each poll advances the main looper by 100 ms so the bar's delayed display can
            // happen.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return windows.getViews().stream().anyMatch(view -> AppDriver.visibleTexts(view).contains("VIEW"));
        }));
        // Takes the first window whose texts include VIEW; its first child is clicked.
        View shown = windows.getViews().stream().filter(view -> AppDriver.visibleTexts(view).contains("VIEW")).findFirst().get();
        ((ViewGroup) shown).getChildAt(0).performClick();
        assertTrue(app.idleUntil(() -> app.settle() instanceof LibraryActivity));
    }

    @Test
    public void aPageSharedFromAnotherAppOpensTheKeepScreenAfterLogIn() {
        content.signUp("ada@example.org", "Ada");
        // Ada is not logged in, so the screen the share opens offers a login button.
        share("Worth a read: " + STORY + "?from=share").findViewById(R.id.login).performClick();
        Activity login = app.settle();
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.org");
        ((EditText) login.findViewById(R.id.password)).setText(ContentFixture.PASSWORD);
        login.findViewById(R.id.done).performClick();

        // Logged in, the main screen hands the intent on 100 ms after it shows.
        assertTrue(app.idleUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each poll advances the clock 100 ms until the keep screen is in front.
            return app.settle() instanceof AddKeepToLibraryActivity;
        }));
        Activity keeper = app.current();
        assertTrue(app.idleUntil(() -> row(keeper, "My Main Library") != null));
        row(keeper, "My Main Library").performClick();
        assertTrue(app.idleUntil(() -> keeper.findViewById(R.id.keepBtn) != null));
        keeper.findViewById(R.id.keepBtn).performClick();
        assertTrue(app.idleUntil(keeper::isFinishing));
        // Only the link is kept from the shared text: the leading words are dropped and the query
        // string is kept.
        assertEquals(STORY + "?from=share", keepsOf("ada@example.org").get(0).url);
        assertTrue(app.settle() instanceof MainActivity);

        // Shared text with no link opens the app as a launch does.
        Activity main = share("No link here");
        // The same delay passes, yet nothing replaces the main screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main instanceof MainActivity && app.settle() == main);
    }

    /** Another app shares the text: the system picks the activity whose filter takes it. */
    private Activity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Resolving through the package manager lets the manifest's filters choose which activity
        // receives the share.
        send.setComponent(send.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        return app.open(send);
    }

    @Test
    public void unkeepRemovesTheKeepFromTheLibrary() {
        content.signUp("ada@example.org", "Ada");
        LibraryModel recipes = content.library("Recipes", LibraryModel.Visibility.PUBLISHED);
        content.keep(recipes, "Bread", STORY);
        // Both keeps go into Recipes, so it starts with two keeps.
        content.keep(recipes, "Soup", "http://news.example/soup.html");
        content.logIn("ada@example.org");
        Activity keeper = keepScreen(STORY);

        assertTrue(app.idleUntil(() -> row(keeper, "Recipes") != null));
        View recipesRow = row(keeper, "Recipes");
        // The row's summary counts the library's keeps and followers.
        assertTrue(AppDriver.visibleTexts(recipesRow).contains("2 keeps · 0 followers"));
        // The unkeep button shows only on a library that already holds this page.
        assertFalse(row(keeper, "My Main Library").findViewById(R.id.unkeepBtn).isShown());
        // Unkeeping acts at once, without pressing the keep button.
        recipesRow.findViewById(R.id.unkeepBtn).performClick();

        // Only Bread, the keep for this URL, is removed; Soup stays.
        assertTrue(app.idleUntil(() -> keepsOf("ada@example.org").size() == 1));
        assertEquals("Soup", keepsOf("ada@example.org").get(0).title);
        // Singular wording once the count drops to one.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(row(keeper, "Recipes")).contains("1 keep · 0 followers")));
        // With the page gone from Recipes, its unkeep button is hidden.
        assertFalse(row(keeper, "Recipes").findViewById(R.id.unkeepBtn).isShown());
    }

    @Test
    public void anEmptyOrMalformedUrlIsNotKept() {
        content.signUp("ada@example.org", "Ada");
        content.logIn("ada@example.org");
        // A null URL, an empty one, and text that is not a URL.
        for (String url : new String[]{null, "", "news dot example"}) {
            Activity keeper = keepScreen(url);
            row(keeper, "My Main Library").performClick();
            assertTrue(app.idleUntil(() -> keeper.findViewById(R.id.keepBtn) != null));
            keeper.findViewById(R.id.keepBtn).performClick();

            // bars() drains on every poll, so the error only has to show up in one of the drained
            // batches.
            assertTrue(app.idleUntil(() -> bars().contains("Unable to keep, try again.")));
            // The keep button stays enabled and the screen stays open, so the user can retry.
            assertTrue(keeper.findViewById(R.id.keepBtn).isEnabled());
            assertFalse(keeper.isFinishing());
            // No keep reached the server for any of the three values.
            assertTrue(keepsOf("ada@example.org").isEmpty());
            // Finishing and settling returns to the main screen, since keepScreen starts the next
            // round from the current activity.
            keeper.finish();
            app.settle();
        }
    }
}
