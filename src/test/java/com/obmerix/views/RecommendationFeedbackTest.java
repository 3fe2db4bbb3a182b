/*
 * Checks the overflow menu on recommended cards in the main feed and the feedback it sends to the
 * backend. setUp has one user publish a library with three keeps. A second user then logs in and
 * sees four cards, in an order the tests rely on. choose() scrolls to a card, opens its overflow
 * menu and clicks the entry with the given label. feedback() waits until the backend has the
 * second user's n-th feedback record and returns it.
 */
package com.obmerix.views;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.models.LibraryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.AppDriver;
import backend.ContentState;
import lib.core.adapters.ArrayListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu of a recommended keep or library card: more like this, don't show this, report. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationFeedbackTest {

    private AppDriver app;
    private ContentFixture content;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        content.signUp("bob@example.org", "Bob");
        LibraryModel reading = content.library("Reading list", LibraryModel.Visibility.PUBLISHED);
        // Three keeps titled "Article 1" to "Article 3", each with its own URL ending a1 to a3.
        for (int i = 1; i <= 3; i++) {
            content.keep(reading, "Article " + i, "http://news.example/a" + i);
        }
        content.signUp("ada@example.org", "Ada");
        main = content.logIn("ada@example.org");
        list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> items().size() == 4));
        // The tests below address cards by position, so they depend on this order: newest keep
        // first, with the library card between the second and first keep.
        assertEquals("[Article 3, Article 2, Reading list, Article 1]", items().toString());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private List<String> items() {
        List<String> items = new ArrayList<>();
        ArrayListAdapter adapter = (ArrayListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each item's toString gives the card's title or library name, as the asserted list
            // shows.
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** Opens the card's menu from its overflow button and picks the item. */
    private void choose(int position, String item) {
        // Scrolling first lets the layout manager bind a view at that position; findViewByPosition
        // gives null for an unbound one, and the result of idleUntil here is not checked.
        list.scrollToPosition(position);
        app.idleUntil(() -> list.getLayoutManager().findViewByPosition(position) != null);
        list.getLayoutManager().findViewByPosition(position).findViewById(R.id.overflow).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter entries = menu.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Clicks every entry whose label equals the text; a label that matches nothing clicks
            // nothing.
            if (entries.getItem(i).toString().equals(item)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        app.settle();
    }

    /** Waits for the server to have the user's n-th feedback, and returns it. */
    private ContentState.Feedback feedback(int n) {
        String ada = app.backend.state().userByEmail("ada@example.org").id;
        // n counts from 1, so feedback(2) waits for at least two records and returns the one at
        // index 1.
        assertTrue(app.idleUntil(() -> app.backend.state().content().feedbackOf(ada).size() >= n));
        return app.backend.state().content().feedbackOf(ada).get(n - 1);
    }

    @Test
    public void moreLikeThisKeepsTheCardAndDontShowRemovesIt() {
        choose(0, "Show me more like this");
        // "More like this" shows a confirmation, records a positive vote and leaves the card at
        // the top.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("Got it!")));
        assertEquals(Boolean.TRUE, feedback(1).vote);
        assertEquals("Article 3", items().get(0));

        choose(0, "Don't show items like this");
        // "Don't show" removes the card and records a negative vote whose itemId is that keep.
        assertTrue(app.idleUntil(() -> !items().contains("Article 3")));
        assertEquals(Boolean.FALSE, feedback(2).vote);
        assertEquals("Article 3", app.backend.state().content().keep(feedback(2).itemId).title);
    }

    @Test
    public void reportingAKeepAndTurningDownALibraryDropTheirCards() {
        choose(0, "Report as offensive");
        // Reporting shows the thank-you text, records the keep's URL as a report and drops its
        // card, so the library card moves to position 1.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("Thank you. Your report will be reviewed shortly.")));
        assertTrue(app.idleUntil(() -> app.backend.state().content().reportsOf(app.backend.state().userByEmail("ada@example.org").id).contains("http://news.example/a3")));
        assertEquals("[Article 2, Reading list, Article 1]", items().toString());

        choose(1, "Don't show items like this");
        assertTrue(app.idleUntil(() -> items().size() == 2));
        // The report is not counted among the feedback records, so turning down the library gives
        // the first record, whose itemId is the library.
        assertEquals(Boolean.FALSE, feedback(1).vote);
        assertEquals("Reading list", app.backend.state().content().library(feedback(1).itemId).name);
    }
}
