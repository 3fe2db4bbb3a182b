/*
 * Robolectric tests that drive the app through AppDriver against a stub backend and check tagging
 * of a kept page. setUp signs Ada up with one published library holding two tagged keeps, adds a
 * tag on no keep, and logs in. Each test clicks rows found by the shared row helper, then polls
 * with idleUntil until the backend's stored tags or the screen show the change. tagScreen walks
 * from the keep screen through the library row to the tag screen. tagsOnBread reads the server's
 * copy of Bread's tags directly rather than the UI.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.network.KifiBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;
import backend.ContentState;
import lib.core.adapters.ArrayListAdapter;

import static android.os.Looper.getMainLooper;
import static com.obmerix.activities.library.AddKeepToLibraryActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tagging a keep and browsing the tags and the keeps under one. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    /**
     * Page URL of the Bread keep, which starts with the single tag Baking; tagScreen and
     * tagsOnBread both act on it.
     */
    private static final String BREAD = "http://news.example/bread.html";
    /**
     * Page URL of the Soup keep, tagged Baking and Weekend, so Baking ends up on two keeps.
     */
    private static final String SOUP = "http://news.example/soup.html";

    private AppDriver app;
    private ContentFixture content;
    /**
     * The stub backend's content store, read directly so the assertions check what the server
     * holds, not what a screen shows.
     */
    private ContentState state;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        state = app.backend.state().content();
        content.signUp("ada@example.org", "Ada");
        LibraryModel recipes = content.library("Recipes", LibraryModel.Visibility.PUBLISHED);
        // Each request is awaited, so both keeps exist before login; Bread is added before Soup.
        content.await(KifiBackend.Get().Libraries().addKeep(recipes.getId(), "Bread", BREAD, new ArrayList<>(Arrays.asList("Baking")), null));
        content.await(KifiBackend.Get().Libraries().addKeep(recipes.getId(), "Soup", SOUP, new ArrayList<>(Arrays.asList("Baking", "Weekend")), null));
        // Lunch is on no keep, which makes three tags in all (Baking, Weekend, Lunch), and Lunch
        // is counted 0 in the tag list.
        content.await(KifiBackend.Get().Tags().create("Lunch"));
        // Logging in last lets the app load the data seeded above.
        content.logIn("ada@example.org");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private List<String> tagsOnBread() {
        // Index 1 is Bread because keepsOf puts the later-added Soup at 0, as the delete test also
        // relies on; the list is fetched anew on each call, so it can be polled.
        return state.keepsOf(app.backend.state().userByEmail("ada@example.org").id).get(1).tags;
    }

    /**
     * Reads titles from the adapter rather than the laid-out rows, so keeps scrolled out of view
     * still count; it assumes an ArrayListAdapter holding KeepModel items.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        ArrayListAdapter adapter = (ArrayListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(((KeepModel) adapter.getItem(i)).title);
        }
        return titles;
    }

    /** Opens the keep screen for the kept page, its library, and the tag screen from there. */
    private AddTagsActivity tagScreen(AddKeepToLibraryActivity[] keeper) {
        AddKeepToLibraryActivity.Start(app.current(), BREAD, "externalSheet", false);
        // The keep screen goes into a one-slot array so the caller can reach it and the lambdas
        // below can capture it.
        keeper[0] = (AddKeepToLibraryActivity) app.settle();
        // Libraries load asynchronously, so this polls until the Recipes row is laid out before
        // clicking it.
        assertTrue(app.idleUntil(() -> row(keeper[0], "Recipes") != null));
        row(keeper[0], "Recipes").performClick();
        assertTrue(app.idleUntil(() -> keeper[0].findViewById(R.id.tagsText) != null));
        // One tag, because Bread starts with only Baking; the later test expects "2 Tags Added"
        // after the tag screen changes it.
        assertEquals("1 Tag Added", ((TextView) keeper[0].findViewById(R.id.tagsText)).getText().toString());
        keeper[0].findViewById(R.id.tagsText).performClick();
        AddTagsActivity tags = (AddTagsActivity) app.settle();
        // Waiting for Lunch, a tag not on this keep, shows the full tag list has loaded.
        assertTrue(app.idleUntil(() -> row(tags, "Lunch") != null));
        return tags;
    }

    @Test
    public void tagsAKeptPageOnTheServer() {
        AddKeepToLibraryActivity[] keeper = new AddKeepToLibraryActivity[1];
        AddTagsActivity tags = tagScreen(keeper);
        EditText search = (EditText) tags.findViewById(R.id.searchBox);

        // With "lu" typed, the filter hides Baking while the header row stays shown.
        search.setText("lu");
        assertTrue(app.idleUntil(() -> row(tags, "Baking") == null));
        assertTrue(tags.findViewById(R.id.header).isShown());
        // Picking an unselected tag attaches it on the server straight away, before Keep is
        // pressed, and appends it after Baking.
        row(tags, "Lunch").performClick();
        assertTrue(app.idleUntil(() -> tagsOnBread().equals(Arrays.asList("Baking", "Lunch"))));

        search.setText("Sourdough");
        // No tag matches, so the header becomes the offer to create the typed name.
        assertTrue(app.idleUntil(() -> "Add \"Sourdough\" as a new tag".equals(((TextView) tags.findViewById(R.id.header)).getText().toString())));
        // Creating the tag also attaches it to Bread.
        tags.findViewById(R.id.header).performClick();
        assertTrue(app.idleUntil(() -> tagsOnBread().equals(Arrays.asList("Baking", "Lunch", "Sourdough"))));

        // The filter had hidden Baking, so the test waits for its row before clicking it; clicking
        // a selected tag detaches it.
        assertTrue(app.idleUntil(() -> row(tags, "Baking") != null));
        row(tags, "Baking").performClick();
        assertTrue(app.idleUntil(() -> tagsOnBread().equals(Arrays.asList("Lunch", "Sourdough"))));

        // Back returns to the same keep screen instance, whose count now reflects Lunch and
        // Sourdough.
        tags.onBackPressed();
        assertTrue(app.settle() == keeper[0]);
        assertTrue(app.idleUntil(() -> "2 Tags Added".equals(((TextView) keeper[0].findViewById(R.id.tagsText)).getText().toString())));
        keeper[0].findViewById(R.id.keepBtn).performClick();
        // Keep finishes the screen and leaves the tags as the tag screen set them.
        assertTrue(app.idleUntil(keeper[0]::isFinishing));
        assertEquals(Arrays.asList("Lunch", "Sourdough"), tagsOnBread());
    }

    @Test
    public void anUnselectedTagStaysOffTheKeepAfterARefresh() throws Exception {
        // The keep screen is not needed here, so its slot is discarded.
        AddTagsActivity tags = tagScreen(new AddKeepToLibraryActivity[1]);
        row(tags, "Baking").performClick();
        // Bread had only Baking, so deselecting it leaves no tags.
        assertTrue(app.idleUntil(() -> tagsOnBread().isEmpty()));

        // A tag made meanwhile elsewhere shows once the refresh is done.
        content.await(KifiBackend.Get().Tags().create("Picnic"));
        // Pull-to-refresh on the tag screen, which reloads the tags from the server.
        AppDriver.pull(tags);
        assertTrue(app.idleUntil(() -> row(tags, "Picnic") != null));
        // After the refresh, the Baking row shows nothing besides its name.
        assertEquals(Arrays.asList("Baking"), AppDriver.visibleTexts(row(tags, "Baking")));
        // The refresh did not put Baking back on the keep on the server.
        assertEquals(Arrays.asList(), tagsOnBread());
    }

    @Test
    public void theTagAndKeepActionOpensTheTagScreenForItsUrl() {
        Intent tagAndKeep = new Intent("com.obmerix.intent.action.TAG_AND_KEEP").putExtra("url", BREAD);
        // Resolving through the package manager lets the manifest's intent filter pick the
        // activity that handles the action.
        tagAndKeep.setComponent(tagAndKeep.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        app.open(tagAndKeep);
        // settle is polled because the screen that receives the action hands on to the tag screen
        // instead of being it.
        assertTrue(app.idleUntil(() -> app.settle() instanceof AddTagsActivity));
        AddTagsActivity tags = (AddTagsActivity) app.current();
        assertTrue(app.idleUntil(() -> row(tags, "Lunch") != null));
        row(tags, "Lunch").performClick();
        // The server change lands on Bread's existing keep, so the URL extra was matched to that
        // keep.
        assertTrue(app.idleUntil(() -> tagsOnBread().equals(Arrays.asList("Baking", "Lunch"))));
    }

    @Test
    public void anEmptyTagNameMakesNoTag() {
        AddTagsActivity tags = tagScreen(new AddKeepToLibraryActivity[1]);
        EditText search = (EditText) tags.findViewById(R.id.searchBox);
        search.setText("   ");
        // A name of only spaces still shows the header offering a new tag.
        assertTrue(app.idleUntil(() -> tags.findViewById(R.id.header).isShown()));
        tags.findViewById(R.id.header).performClick();

        // Waits for the latest dialog to close, meaning the click's handling has ended.
        assertTrue(app.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Still the three tags from setUp: no tag was made from the blank name.
        assertEquals(3, state.tagsOf(app.backend.state().userByEmail("ada@example.org").id).size());
        assertEquals(Arrays.asList("Baking"), tagsOnBread());
        search.setText("");
        // Clearing the search shows the full list again and hides the header.
        assertTrue(app.idleUntil(() -> row(tags, "Lunch") != null && !tags.findViewById(R.id.header).isShown()));
    }

    @Test
    public void browsesTheTagsAndTheKeepsUnderOne() {
        app.current().findViewById(R.id.profileItem).performClick();
        Activity profile = app.settle();
        assertEquals(ProfileActivity.class, profile.getClass());
        // Runs one second of queued main-looper work before polling the count.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three tags: Baking, Weekend and Lunch.
        assertTrue(app.idleUntil(() -> "3".equals(((TextView) profile.findViewById(R.id.tagCount)).getText().toString())));
        assertTrue(profile.findViewById(R.id.tagsWrapper).isShown());
        profile.findViewById(R.id.tagsWrapper).performClick();

        Activity tagList = app.settle();
        assertEquals(TagsActivity.class, tagList.getClass());
        assertTrue(app.idleUntil(() -> row(tagList, "Weekend") != null));
        // Baking's count is 2 because both Bread and Soup carry it; Lunch's is 0.
        assertEquals(Arrays.asList("Baking", "2"), AppDriver.visibleTexts(row(tagList, "Baking")));
        assertEquals(Arrays.asList("Lunch", "0"), AppDriver.visibleTexts(row(tagList, "Lunch")));
        row(tagList, "Baking").performClick();

        Activity keeps = app.settle();
        assertEquals(KeepsFromTagsActivity.class, keeps.getClass());
        RecyclerView list = (RecyclerView) keeps.findViewById(R.id.recyclerView);
        // Soup is listed first; its row is polled until it is laid out.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list).contains("Soup")));
        assertEquals(2, list.getAdapter().getItemCount());
        list.scrollToPosition(1);
        // Bread sits at position 1 and is checked after scrolling there, so it is laid out.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list).contains("Bread")));
    }

    @Test
    public void refreshingTheKeepsUnderATagDropsADeletedTopKeep() throws Exception {
        app.current().findViewById(R.id.profileItem).performClick();
        Activity profile = app.settle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.idleUntil(() -> "3".equals(((TextView) profile.findViewById(R.id.tagCount)).getText().toString())));
        profile.findViewById(R.id.tagsWrapper).performClick();
        Activity tagList = app.settle();
        assertTrue(app.idleUntil(() -> row(tagList, "Baking") != null));
        row(tagList, "Baking").performClick();
        Activity keeps = app.settle();
        RecyclerView list = (RecyclerView) keeps.findViewById(R.id.recyclerView);
        // The keeps under Baking come back as Soup then Bread; titles reads the adapter, so both
        // count even before they are laid out.
        assertTrue(app.idleUntil(() -> titles(list).equals(Arrays.asList("Soup", "Bread"))));

        // Index 0 is Soup, the keep added last in setUp.
        ContentState.Keep soup = state.keepsOf(app.backend.state().userByEmail("ada@example.org").id).get(0);
        // The keep is deleted on the server, not through the screen, so only a refresh can show
        // it.
        content.await(KifiBackend.Get().Libraries().deleteKeep(soup.libraryId, soup.id));
        AppDriver.pull(keeps);
        // The result is not asserted; the next line checks the list.
        app.idleUntil(() -> !titles(list).contains("Soup"));
        assertEquals(Arrays.asList("Bread"), titles(list));
        // Bread must also be laid out on screen, not only present in the adapter.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list).contains("Bread")));
    }
}
