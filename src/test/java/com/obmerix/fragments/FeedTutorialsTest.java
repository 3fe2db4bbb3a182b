/*
 * Walks Ada's first feed through its tutorials, then relaunches the app to check that none of them
 * repeats. setUp keeps Cyd's find before Bob's six articles, so the feed has the nine items its
 * comment lists, spread across two pages. tutorial finds the overlay in front, swipeTo scrolls and
 * waits for the list to come to rest, and dismiss reads the overlay and taps it away.
 */
package com.obmerix.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.activities.welcome.WelcomeActivity;
import com.obmerix.models.LibraryModel;
import com.obmerix.views.tutorial.TutorialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.AppDriver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's tutorials: each shows once, and TutorialStorage keeps it from showing again. */
@RunWith(RobolectricTestRunner.class)
public class FeedTutorialsTest {

    private AppDriver app;
    private ContentFixture content;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        // Ada's feed, newest first: Article 6, 5, Reading list, 4, 3, then 2, 1, Cyd's picks, Cyd's find.
        content.signUp("cyd@example.org", "Cyd");
        content.keep(content.library("Cyd's picks", LibraryModel.Visibility.PUBLISHED), "Cyd's find", "http://finds.example/");
        content.signUp("bob@example.org", "Bob");
        LibraryModel reading = content.library("Reading list", LibraryModel.Visibility.PUBLISHED);
        for (int i = 1; i <= 6; i++) {
            content.keep(reading, "Article " + i, "http://news.example/a" + i);
        }
        content.signUp("ada@example.org", "Ada");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static TutorialView tutorial(MainActivity main) {
        ViewGroup root = (ViewGroup) main.findViewById(R.id.activityRoot);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only a child with non-zero alpha counts, so an overlay that is present but faded out
            // is not taken as shown.
            if (root.getChildAt(i) instanceof TutorialView && root.getChildAt(i).getAlpha() > 0) {
                return (TutorialView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** Swipes the feed to the card, and waits until the list comes to rest on it. */
    private void swipeTo(RecyclerView list, int position) {
        list.smoothScrollToPosition(position);
        assertTrue(app.idleUntil(() -> {
            // Each check advances the main looper by 100 ms, which lets the smooth scroll go on
            // between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        }));
    }

    /** Reads the tutorial's message and taps it away. */
    private String dismiss(MainActivity main) {
        TutorialView shown = tutorial(main);
        // The text is read before the tap, while the overlay is still showing.
        String text = AppDriver.visibleTexts(shown).toString();
        shown.findViewById(R.id.messageContainer).performClick();
        // A second of looper time passes, so the dismissed overlay no longer counts as shown on
        // the next lookup.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return text;
    }

    @Test
    public void theFirstFeedShowsEachTutorialOnce() {
        MainActivity main = content.logIn("ada@example.org");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() >= 5 && tutorial(main) != null));
        // The first tutorial shows once the first page has at least five items.
        assertEquals("[Swipe up to discover more]", dismiss(main));

        swipeTo(list, 4);
        // Swiping to position 4 brings in the second page, for nine items in all.
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() == 9));
        swipeTo(list, 7);
        assertTrue(app.idleUntil(() -> tutorial(main) != null));
        assertEquals("[Tap a card to explore it]", dismiss(main));
        // Going back to position 6 shows the Keep tutorial. The later swipe to 7 shows nothing,
        // because each feed tutorial has already been seen.
        swipeTo(list, 6);
        assertTrue(app.idleUntil(() -> tutorial(main) != null));
        assertEquals("[Tap Keep to save this page to one of your libraries]", dismiss(main));
        swipeTo(list, 7);
        assertNull(tutorial(main));

        // Started again: the feed's are not shown again, only the next one (search) once.
        MainActivity again = (MainActivity) app.launch();
        assertTrue(app.idleUntil(() -> ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 5));
        assertEquals("[Use Search to find anything you have kept]", dismiss(again));
        MainActivity third = (MainActivity) app.launch();
        assertTrue(app.idleUntil(() -> ((RecyclerView) third.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 5));
        assertNull(tutorial(third));
    }

    @Test
    public void afterLoggingOutAndInAgainNoTutorialShows() {
        MainActivity main = content.logIn("ada@example.org");
        assertTrue(app.idleUntil(() -> tutorial(main) != null));

        // The server has forgotten the session: the app logs out, clearing the tutorial flags.
        content.loseSession();
        app.launch();
        // The relaunch must end on the welcome screen before Ada logs in again.
        assertTrue(app.idleUntil(() -> app.settle() instanceof WelcomeActivity));

        MainActivity again = content.logIn("ada@example.org");
        RecyclerView list = (RecyclerView) again.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() >= 5));
        // The first login showed a tutorial, but none shows on the feed after logging in again.
        assertNull(tutorial(again));
    }
}
