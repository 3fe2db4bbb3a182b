/*
 * Checks the main screen's recommendation feed against content that other users keep and follow on
 * the stub server: its order and paging, pull-to-refresh, a refresh with the backend stopped, and
 * the empty state. items reads the RecyclerView adapter into strings so that lists can be compared
 * by title. othersKeepAndFollow builds the shared scene, in which each signUp leaves the new user
 * acting for the keeps and follows that come after it.
 */
package com.obmerix.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.MainActivity;
import com.obmerix.models.LibraryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;
import lib.core.adapters.ArrayListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The feed of recommendations on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    private AppDriver app;
    private ContentFixture content;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Bob keeps six articles in a library Cyd follows; Cyd keeps the first and a secret; Ada keeps the sixth. */
    private void othersKeepAndFollow() {
        content.signUp("bob@example.org", "Bob");
        LibraryModel reading = content.library("Reading list", LibraryModel.Visibility.PUBLISHED);
        for (int i = 1; i <= 6; i++) {
            content.keep(reading, "Article " + i, "http://news.example/a" + i);
        }
        content.signUp("cyd@example.org", "Cyd");
        content.keep(content.library("Cyd's picks", LibraryModel.Visibility.PUBLISHED), "Article 1", "http://news.example/a1");
        content.keep(content.library("Diary", LibraryModel.Visibility.SECRET), "Secret plan", "http://plans.example/");
        content.follow(reading);
        content.signUp("ada@example.org", "Ada");
        content.keep(content.library("Mine", LibraryModel.Visibility.PUBLISHED), "Article 6", "http://news.example/a6");
    }

    /**
     * Reads the adapter's items rather than the child views, so cards not yet laid out are counted
     * too. Each people-you-may-know entry becomes the word people.
     */
    private static List<String> items(RecyclerView list) {
        List<String> items = new ArrayList<>();
        ArrayListAdapter adapter = (ArrayListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            items.add(item instanceof FeedFragment.PeopleYouMayKnowModel ? "people" : item.toString());
        }
        return items;
    }

    @Test
    public void feedShowsWhatOthersKeepAndFollowAndPagesOnScroll() {
        othersKeepAndFollow();
        app.backend.state().userByEmail("ada@example.org").experiments.add("admin");
        MainActivity main = content.logIn("ada@example.org");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);

        // Two people kept Article 1; Ada's own Article 6 and Cyd's secret keep never show.
        assertTrue(app.idleUntil(() -> items(list).size() >= 5));
        // Article 1 leads the list, and Reading list appears as a card of its own in the first
        // page.
        assertEquals(Arrays.asList("Article 1", "Article 5", "Reading list", "Article 4", "Article 3"), items(list).subList(0, 5));
        assertTrue(AppDriver.visibleTexts(list).contains("Article 1"));

        // Scrolling to the last item is what brings in the next page.
        list.scrollToPosition(items(list).size() - 1);
        assertTrue(app.idleUntil(() -> items(list).containsAll(Arrays.asList("Article 2", "Cyd's picks", "people"))));
        assertFalse(items(list).contains("Article 6"));
        assertFalse(items(list).contains("Secret plan"));

        // Bob kept the page Ada kept: he is someone she may know.
        list.scrollToPosition(items(list).indexOf("people"));
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list).contains("Bob\nTester")));
        // Bringing the people card into view is expected to record a seen event on the stub.
        assertTrue(app.backend.state().events().toString().contains("\"action\":\"seen\""));
    }

    @Test
    public void pullToRefreshShowsNewKeeps() throws Exception {
        othersKeepAndFollow();
        MainActivity main = content.logIn("ada@example.org");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> items(list).size() >= 5));

        content.signUp("dan@example.org", "Dan");
        content.keep(content.library("News", LibraryModel.Visibility.PUBLISHED), "Article 1", "http://news.example/a1");
        content.keep(content.library("More news", LibraryModel.Visibility.PUBLISHED), "Fresh news", "http://news.example/fresh");
        // Dan's keeps were made while acting as Dan, so the acting user is switched back to Ada
        // before the refresh asks for her feed.
        content.logInAgain("ada@example.org");
        AppDriver.pull(main);
        assertTrue(app.idleUntil(() -> items(list).contains("Fresh news")));
        // Article 1, now kept by Bob, Cyd and Dan, stays at the top after the refresh, and the
        // spinner is off.
        assertEquals("Article 1", items(list).get(0));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void refreshWithoutNetworkKeepsTheList() throws Exception {
        othersKeepAndFollow();
        MainActivity main = content.logIn("ada@example.org");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> items(list).size() >= 5));
        // items builds a new list on each call, so this snapshot does not change when the adapter
        // does.
        List<String> before = items(list);

        app.backend.stop();
        AppDriver.pull(main);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
        // With the backend stopped the refresh fails. The spinner stopping marks its end, and the
        // items must be unchanged.
        assertTrue(app.idleUntil(() -> !swipe.isRefreshing()));
        assertEquals(before, items(list));
    }

    @Test
    public void emptyFeedOffersRefresh() {
        content.signUp("ada@example.org", "Ada");
        MainActivity main = content.logIn("ada@example.org");
        View empty = main.findViewById(R.id.emptyState);
        // Ada alone has nothing in her feed, so the empty view is shown instead.
        assertTrue(app.idleUntil(empty::isShown));

        content.signUp("bob@example.org", "Bob");
        content.keep(content.library("Reading list", LibraryModel.Visibility.PUBLISHED), "Article 1", "http://news.example/a1");
        content.logInAgain("ada@example.org");
        // Bob's keep exists only after the empty state has appeared. The refresh button must load
        // it and hide the empty view.
        main.findViewById(R.id.emptyStateRefreshBtn).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> items(list).contains("Article 1")));
        assertFalse(empty.isShown());
    }
}
