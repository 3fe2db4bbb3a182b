/*
 * Drives the search screen as a user would, against the stub backend. setUp has one user publish a
 * library of three keeps and then signs up a second user. openSearch logs that second user in and
 * taps the main screen's search icon. Each test types into the search bar and polls app.idleUntil
 * until the window's texts or an adapter count show the answer. rowWithText and keepTitles read
 * the result lists back, so a test can click a row or compare titles in order. The tall screen
 * qualifier matters because rowWithText only sees rows that are laid out.
 */
package com.obmerix.activities.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.WebActivity;
import com.obmerix.fragments.search.data.SearchModels;
import com.obmerix.models.LibraryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, from the main screen's search icon: quick results as one types, the full results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchActivityTest {

    private AppDriver app;
    private ContentFixture content;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        content.signUp("cathy@example.org", "Cathy");
        LibraryModel cats = content.library("Cat Lovers", LibraryModel.Visibility.PUBLISHED);
        content.keep(cats, "Cats of Rome", "http://example.org/rome-cats");
        content.keep(cats, "Catalan cooking", "http://example.org/catalan");
        content.keep(cats, "Dog days", "http://example.org/dogs");
        // The last sign-up is the account openSearch logs into, so its searches find the first
        // user's published keeps from another account.
        content.signUp("ada@example.org", "Ada");
    }

    @After
    public void tearDown() throws Exception {
        // @After runs even after a failed assertion, so each test's driver is stopped before setUp
        // builds the next one.
        app.stop();
    }

    private SearchActivity openSearch() {
        // logIn hands back the screen shown after logging in, and its search icon starts the
        // search screen. The cast fails the test if settle returns any other activity.
        content.logIn("ada@example.org").findViewById(R.id.searchItem).performClick();
        return (SearchActivity) app.settle();
    }

    private List<String> texts(Activity activity) {
        // Reads the whole decor view, so the search bar's text and button labels appear in the
        // list alongside the result rows, as the first test's expected list shows.
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void quickResultsFollowTheTypingAndOpenAKeep() {
        SearchActivity search = openSearch();
        EditText bar = search.findViewById(R.id.searchBar);
        // The second text arrives while the first search is still out: the list ends up showing it.
        bar.setText("do");
        bar.setText("cat");
        // The lower-case suggestion "cats of rome" only appears once the answer for "cat" has
        // arrived, so this wait rules out a list still showing "do".
        assertTrue(app.idleUntil(() -> texts(search).contains("cats of rome")));
        // The exact order pins the layout: back, the query, clear, a user row, two keep rows each
        // with domain and keeper count, the library row with its counts, the link to full results,
        // then the web search header with its lower-case suggestions and the query.
        assertEquals(Arrays.asList("Back", "cat", "Clear", "Cathy Tester",
                "Catalan cooking", "example.org", "Kept by 1 friend", "Cats of Rome", "example.org", "Kept by 1 friend",
                "Cat Lovers", "Cathy Tester", "3 keeps · 0 followers", "See more Kifi results",
                "GOOGLE SEARCH", "cats of rome", "catalan cooking", "cat"), texts(search));

        // rowWithText only looks at laid-out children, so this row must be on screen in the tall
        // window.
        rowWithText(search, "Cats of Rome").performClick();
        Activity web = app.settle();
        assertEquals(WebActivity.class, web.getClass());
        // The keep's URL reaches the web screen as the "url" extra of its intent.
        assertEquals("http://example.org/rome-cats", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void fullResultsPageOnAndFilterToMine() {
        LibraryModel mine = content.library("Snapshots", LibraryModel.Visibility.SECRET);
        // Twenty-one pictures plus the two cat keeps make 23 matches for "cat". That is more than
        // one page of 20, so scrolling must fetch a second page.
        for (int i = 1; i <= 21; i++) {
            content.keep(mine, "Cat picture " + i, "http://example.org/pictures/" + i);
        }
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchBar)).setText("cat");
        assertTrue(app.idleUntil(() -> texts(search).contains("See more Kifi results")));
        rowWithText(search, "See more Kifi results").performClick();
        AllSearchResultsActivity all = (AllSearchResultsActivity) app.settle();

        // The keeps tab opens (the quick results had keeps), 20 to a page, newest first.
        assertEquals(1, all.viewPager.getCurrentItem());
        RecyclerView keeps = all.keepsSearchResultsFragment.getRecyclerView();
        // The first page holds 20 of the 23 matches: pictures 21 down to 2, newest first.
        assertTrue(app.idleUntil(() -> keeps.getAdapter().getItemCount() == 20));
        assertEquals("Cat picture 21", keepTitles(all).get(0));
        // Scrolling to the last row of page one loads the rest: 20 + 3 = 23, namely picture 1 and
        // the two keeps from the shared library.
        keeps.scrollToPosition(19);
        assertTrue(app.idleUntil(() -> keepTitles(all).size() == 23));
        assertTrue(keepTitles(all).containsAll(Arrays.asList("Cats of Rome", "Catalan cooking")));
        // Leaves the list at its end before the filter changes, which lets the reload below go on
        // to its second page.
        keeps.scrollToPosition(22);
        app.settle();

        all.findViewById(R.id.filter).performClick();
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener through its shadow instead of tapping a displayed menu item.
        shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.item_mine));
        assertTrue(texts(all).contains("ME"));
        // Only Ada's own keeps, reloaded from the first page; the list is still at its end, so
        // the second page follows.
        assertTrue(app.idleUntil(() -> keepTitles(all).size() == 21));
        assertEquals("Cat picture 21", keepTitles(all).get(0));
        assertFalse(keepTitles(all).contains("Cats of Rome"));
    }

    @Test
    public void enterOnAQueryMatchingNothingShowsNoResults() {
        SearchActivity search = openSearch();
        EditText bar = search.findViewById(R.id.searchBar);
        bar.setText("xyzzy");
        // The keyboard's action key, as the search bar declares it.
        bar.onEditorAction(bar.getImeOptions());
        Activity all = app.settle();
        assertEquals(AllSearchResultsActivity.class, all.getClass());
        // The full results screen repeats the unmatched query in quotes.
        assertTrue(app.idleUntil(() -> texts(all).contains("No results for \"xyzzy\"")));
    }

    @Test
    public void clearingTheBoxEmptiesTheList() {
        SearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchBar)).setText("cat");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Waits for results first, so clearing has something to empty.
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        search.findViewById(R.id.cancel).performClick();
        app.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(search.findViewById(R.id.cancel).isShown());
    }

    /**
     * Checks each laid-out child of the list in order and returns the first whose visible texts
     * contain the exact string. Throwing AssertionError makes a missing row fail with its text
     * rather than with a null pointer later.
     */
    private static View rowWithText(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> keepTitles(AllSearchResultsActivity all) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = all.keepsSearchResultsFragment.getRecyclerView().getAdapter();
        // Counts positions with the recycler's adapter but reads the items from the fragment's
        // adapter. Items that are not keep results are skipped, so the list returned can be
        // shorter than the item count.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = all.keepsSearchResultsFragment.getAdapter().getItem(i);
            if (item instanceof SearchModels.KeepSearchResultModel) {
                titles.add(((SearchModels.KeepSearchResultModel) item).text);
            }
        }
        return titles;
    }
}
