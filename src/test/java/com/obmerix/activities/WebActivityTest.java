/*
 * Robolectric tests of the in-app browser reached from search. setUp has Cathy keep a page into a
 * published library and then signs Ada up. openPage logs Ada in, searches "rome" and opens the
 * first result. Tests check the loaded URL, the keep icon, which tracks whether Ada kept the page,
 * the share, send and keep buttons, and an admin-only menu item that reloads the page through
 * Instapaper's text view.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.library.AddKeepToLibraryActivity;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import backend.AppDriver;
import backend.StubState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, opened on a page found by search. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The page Cathy keeps, so a search for "rome" can find it.
     */
    private static final String URL = "http://example.org/rome-cats";

    private AppDriver app;
    private ContentFixture content;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        content.signUp("cathy@example.org", "Cathy");
        content.keep(content.library("Cat Lovers", LibraryModel.Visibility.PUBLISHED), "Cats of Rome", URL);
        content.signUp("ada@example.org", "Ada");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** Main screen → search "rome" → the page's row. */
    private WebActivity openPage() {
        content.logIn("ada@example.org").findViewById(R.id.searchItem).performClick();
        Activity search = app.settle();
        ((EditText) search.findViewById(R.id.searchBar)).setText("rome");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Polls until more than one row is laid out before clicking the first.
        assertTrue(app.idleUntil(() -> list.getChildCount() > 1));
        list.getChildAt(0).performClick();
        return (WebActivity) app.settle();
    }

    private static int keepIcon(Activity web) {
        // Names the keep icon by the resource id Robolectric records for the drawable, which can
        // be compared with R.drawable constants.
        return shadowOf(((ImageView) web.findViewById(R.id.keepBtnImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readAKeptPageAndUseTheKeepBar() {
        // Ada also keeps the page, so its details report it as kept.
        content.keep(content.library("Reading", LibraryModel.Visibility.PUBLISHED), "Cats of Rome", URL);
        StubState state = app.backend.state();
        // Cathy starts a conversation about the page with Ada as the only participant; the final
        // list is empty.
        state.messaging.startThread(state.userByEmail("cathy@example.org").id, URL, "Cats of Rome", "Look!",
                Collections.singletonList(state.userByEmail("ada@example.org").id), Collections.<String>emptyList());
        WebActivity web = openPage();
        assertEquals(URL, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page details say Ada kept it in a published library.
        assertTrue(app.idleUntil(() -> keepIcon(web) == R.drawable.ic_card_kept));

        web.findViewById(R.id.shareBtn).performClick();
        // Share starts a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));

        // Send offers the conversation already about the page (with Cathy's picture) or a new one.
        app.settle();
        web.findViewById(R.id.sendBtn).performClick();
        // The list and contact buttons appear, together with the new-conversation option.
        assertTrue(web.findViewById(R.id.actionBtnList).isShown());
        assertTrue(web.findViewById(R.id.actionBtnContact).isShown());
        web.findViewById(R.id.actionBtnNew).performClick();
        Activity conversation = app.settle();
        assertEquals(NewConversationActivity.class, conversation.getClass());
        // The new conversation gets the page URL in its "url" extra.
        assertEquals(URL, conversation.getIntent().getStringExtra("url"));
        conversation.onBackPressed();
        // Going back and settling returns to the browser before the keep button is pressed.
        app.settle();

        // Keep opens the keep screen on Ada's keep, fetched in full.
        web.findViewById(R.id.keepBtn).performClick();
        Activity keep = app.settle();
        assertEquals(AddKeepToLibraryActivity.class, keep.getClass());
        // A kept page passes the whole keep, wrapped by Parceler under "KEEP"; a page not kept
        // passes only its URL.
        KeepModel kept = Parcels.unwrap(keep.getIntent().getParcelableExtra("KEEP"));
        assertEquals(URL, kept.url);
        assertEquals("webview", keep.getIntent().getStringExtra("SOURCE"));
    }

    @Test
    public void aPageNotKeptIsKeptByItsUrl() {
        WebActivity web = openPage();
        // Waits for the keep button's progress view to be hidden, meaning the page details have
        // loaded.
        assertTrue(app.idleUntil(() -> web.findViewById(R.id.keepBtnProgress).getVisibility() == View.GONE));
        assertEquals(R.drawable.ic_card_keep, keepIcon(web));
        web.findViewById(R.id.keepBtn).performClick();
        Activity keep = app.settle();
        assertEquals(AddKeepToLibraryActivity.class, keep.getClass());
        // With no keep to pass, the keep screen gets only the URL, under "URL".
        assertEquals(URL, keep.getIntent().getStringExtra("URL"));
    }

    @Test
    public void adminsSwitchToTheInstapaperTextView() {
        // The admin experiment makes the Instapaper menu item available.
        app.backend.state().userByEmail("ada@example.org").experiments.add("admin");
        WebActivity web = openPage();
        web.findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the Instapaper item, as a tap on it
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_instapaper));
        // The page URL goes, percent-encoded, into the u parameter of Instapaper's text address.
        assertEquals("https://www.instapaper.com/text?u=http%3A%2F%2Fexample.org%2Frome-cats",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // Once switched, the same item's title offers to switch back.
        assertEquals("Disable instapaper", menu.getMenu().findItem(R.id.item_instapaper).getTitle());
    }
}
