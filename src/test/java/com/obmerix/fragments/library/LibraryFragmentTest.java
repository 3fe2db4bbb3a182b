/*
 * Exercises the library screen end to end on Robolectric, through an AppDriver and a
 * ContentFixture that create users, libraries and keeps. It also checks the stub backend's
 * ContentState to confirm what each tap changed on the server. setUp builds one published library
 * of 23 keeps, which is one 20-item page plus 3 more. openFromFeed logs Ada in and reaches that
 * library through its card in her feed, and most tests start there. inviteCyd and
 * assertLibrarySent hold the steps shared by the two invite tests. Screens, in the same package,
 * finds profile cards and lists.
 */
package com.obmerix.fragments.library;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.InviteToLibraryActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.LibraryFollowersActivity;
import com.obmerix.activities.MainActivity;
import com.obmerix.models.KeepModel;
import com.obmerix.models.LibraryInviteRecipientModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.RecommendedLibraryModel;
import com.obmerix.network.KifiBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import backend.AppDriver;
import backend.ContentState;
import lib.core.adapters.ArrayListAdapter;
import lib.core.adapters.IdAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library screen: opened from a feed card and paged, followed and unfollowed,
 * invitations accepted or ignored, its followers, shared and invited to.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    private AppDriver app;
    private ContentFixture content;
    /**
     * Server-side content state, read directly so tests can check memberships and invitations
     * without going through the UI.
     */
    private ContentState server;
    /**
     * The library every test opens; the tests expect it to belong to Bob, as the share link and
     * the invitation text that name Bob show.
     */
    private LibraryModel reading;
    /**
     * Ada's user id, used as the key into a library's members map and into invitedTo.
     */
    private String ada;

    @Before
    public void setUp() throws Exception {
        // The fixture is built on this driver, so the driver must exist first.
        app = new AppDriver();
        content = new ContentFixture(app);
        // Looked up once here; later tests fetch libraries from it by id and poll their members
        // after taps.
        server = app.backend.state().content();
        content.signUp("ada@example.org", "Ada");
        ada = app.backend.state().userByEmail("ada@example.org").id;
        content.signUp("bob@example.org", "Bob");
        reading = content.library("Reading list", LibraryModel.Visibility.PUBLISHED);
        // 23 keeps give a full first page of 20 and a second page of 3; the tests expect the
        // newest first, so Article 23 heads the list and Article 1 ends it.
        for (int i = 1; i <= 23; i++) {
            content.keep(reading, "Article " + i, "http://news.example/a" + i);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Stops the app after each test so the next one starts from a fresh driver.
        app.stop();
    }

    /** Swipes Ada's feed to the library's card and taps it. */
    private Activity openFromFeed() {
        MainActivity main = content.logIn("ada@example.org");
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Waits for the recommended-library card to appear in the feed adapter; assertTrue fails
        // the test if idleUntil reports the condition never held.
        assertTrue(app.idleUntil(() -> position(feed) >= 0));
        feed.scrollToPosition(position(feed));
        // findViewByPosition returns null until the scrolled-to row is laid out, so this waits for
        // layout before the click.
        assertTrue(app.idleUntil(() -> feed.getLayoutManager().findViewByPosition(position(feed)) != null));
        feed.getLayoutManager().findViewByPosition(position(feed)).performClick();
        // settle returns the activity now in front, which the click should have made the library
        // screen.
        Activity library = app.settle();
        assertEquals(LibraryActivity.class, library.getClass());
        return library;
    }

    /**
     * Index of the first RecommendedLibraryModel in the feed's adapter, or -1 while there is none;
     * openFromFeed waits for it to be 0 or more. The adapter must be an ArrayListAdapter or the
     * cast throws.
     */
    private static int position(RecyclerView feed) {
        ArrayListAdapter adapter = (ArrayListAdapter) feed.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof RecommendedLibraryModel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only adapter items of the given type are collected, so other rows in the list do not change
     * the sizes the tests wait for.
     */
    private static List<Object> items(RecyclerView list, Class<?> type) {
        List<Object> items = new ArrayList<>();
        ArrayListAdapter adapter = (ArrayListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    private static List<String> texts(Activity screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    /** Chooses an item of the library screen's overflow menu. */
    private static void menu(Activity library, int item) {
        // The click makes the screen show its popup; the test then calls the popup's click
        // listener with the chosen item instead of tapping a row of the menu.
        library.findViewById(R.id.topActionMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    @Test
    public void opensFromTheFeedAndPagesThroughItsKeeps() {
        Activity library = openFromFeed();
        RecyclerView list = (RecyclerView) library.findViewById(R.id.recyclerView);
        // Only the first page has loaded at this point: 20 of the 23 keeps.
        assertTrue(app.idleUntil(() -> items(list, KeepModel.class).size() == 20));
        assertEquals("Article 23", ((KeepModel) items(list, KeepModel.class).get(0)).title);
        assertTrue(texts(library).containsAll(Arrays.asList("Reading list", "23 keeps · 0 followers", "About Reading list")));

        // Scrolling to the last row loads the next page, which takes the count from 20 to 23.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.idleUntil(() -> items(list, KeepModel.class).size() == 23));
        assertEquals("Article 1", ((KeepModel) items(list, KeepModel.class).get(22)).title);
    }

    @Test
    public void pagingGoesOnAfterFollowingReloadsTheFirstPage() {
        Activity library = openFromFeed();
        RecyclerView list = (RecyclerView) library.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> items(list, KeepModel.class).size() == 20));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.idleUntil(() -> items(list, KeepModel.class).size() == 23));

        // Following shows the library again from its first page.
        menu(library, R.id.action_primary);
        // Waiting for 20 again shows the list was replaced by a fresh first page rather than kept
        // at 23.
        assertTrue(app.idleUntil(() -> items(list, KeepModel.class).size() == 20));
        // Paging has to work again after the reload, reaching all 23 keeps.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.idleUntil(() -> items(list, KeepModel.class).size() == 23));
    }

    @Test
    public void followAndUnfollow() {
        Activity library = openFromFeed();
        TextView button = (TextView) library.findViewById(R.id.followBtnText);
        // The button starts as FOLLOW because Ada does not follow the library yet.
        assertTrue(app.idleUntil(() -> "FOLLOW".contentEquals(button.getText())));
        ContentState.Library onServer = server.library(reading.getId());

        library.findViewById(R.id.followBtn).performClick();
        // A follow makes Ada a READ_ONLY member on the server; only after that are the button text
        // and the follower count checked.
        assertTrue(app.idleUntil(() -> ContentState.READ_ONLY.equals(onServer.members.get(ada))));
        assertEquals("FOLLOWING", button.getText().toString());
        assertTrue(texts(library).contains("23 keeps · 1 follower"));

        library.findViewById(R.id.followBtn).performClick();
        // Unfollowing removes Ada's entry from the members map rather than changing its value.
        assertTrue(app.idleUntil(() -> !onServer.members.containsKey(ada)));
        assertEquals("FOLLOW", button.getText().toString());
    }

    @Test
    public void acceptAndIgnoreInvitations() {
        // One secret and one published library are used, so both kinds of invitation are covered.
        LibraryModel trips = content.library("Trips", LibraryModel.Visibility.SECRET);
        for (LibraryModel library : new LibraryModel[]{content.library("Recipes", LibraryModel.Visibility.PUBLISHED), trips}) {
            LibraryInviteRecipientModel recipient = new LibraryInviteRecipientModel();
            recipient.id = ada;
            // Each invite has an empty message and Ada as its only recipient; await returns true
            // when the call succeeds.
            assertTrue(content.await(KifiBackend.Get().Libraries().invite(library.getId(), "", new ArrayList<>(Collections.singletonList(recipient)))));
        }

        // Ada sees the invitation to the secret library among her notifications, opens it and accepts.
        content.logIn("ada@example.org").findViewById(R.id.notificationsItem).performClick();
        Activity inbox = app.settle();
        inbox.findViewById(R.id.notificationsTab).performClick();
        // Matches a row that is a direct child of a RecyclerView and shows the invitation text, so
        // other views holding that text are not clicked.
        Predicate<View> row = view -> view.getParent() instanceof RecyclerView
                && AppDriver.visibleTexts(view).contains("Bob Tester invited you to follow Trips");
        assertTrue(app.idleUntil(() -> Screens.find(inbox.getWindow().getDecorView(), View.class, row) != null));
        Screens.find(inbox.getWindow().getDecorView(), View.class, row).performClick();
        Activity library = app.settle();
        assertTrue(app.idleUntil(() -> texts(library).containsAll(Arrays.asList("Trips", "FOLLOW"))));
        library.findViewById(R.id.acceptBtn).performClick();
        assertTrue(app.idleUntil(() -> ContentState.READ_ONLY.equals(server.library(trips.getId()).members.get(ada))));
        // Accepting used up the Trips invitation, leaving only the one to Recipes.
        assertEquals(1, server.invitedTo(ada).size());

        // On her profile's Invited tab she ignores the other from its card's menu.
        library.onBackPressed();
        // Two backs leave the library screen and then the inbox, returning to the main screen,
        // where openProfile looks for the profile item.
        inbox.onBackPressed();
        app.settle();
        Activity profile = Screens.openProfile(app);
        profile.findViewById(R.id.invitedLibrariesBtn).performClick();
        // Lets delayed main-thread work run for a second after switching tabs, before waiting for
        // the card.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.idleUntil(() -> Screens.card(profile, "Recipes") != null));
        Screens.card(profile, "Recipes").findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_ignore));
        // Ignoring must both clear the invitation on the server and remove the card from the tab.
        assertTrue(app.idleUntil(() -> server.invitedTo(ada).isEmpty() && Screens.card(profile, "Recipes") == null));
    }

    @Test
    public void theInvitedTabListsEveryInvitationAndAcceptingOneRemovesJustIt() {
        // Invitations are sent in the order Jazz, Maps, Tea.
        for (String name : new String[]{"Jazz", "Maps", "Tea"}) {
            LibraryInviteRecipientModel recipient = new LibraryInviteRecipientModel();
            recipient.id = ada;
            LibraryModel library = content.library(name, LibraryModel.Visibility.PUBLISHED);
            assertTrue(content.await(KifiBackend.Get().Libraries().invite(library.getId(), "", new ArrayList<>(Collections.singletonList(recipient)))));
        }
        content.logIn("ada@example.org");
        Activity profile = Screens.openProfile(app);
        profile.findViewById(R.id.invitedLibrariesBtn).performClick();
        // The invited list is recognised by Tea at index 1; index 0 holds an item that is not the
        // Tea library.
        Predicate<RecyclerView> invited = list -> Screens.position(list, "Tea") == 1;
        assertTrue(app.idleUntil(() -> Screens.find(profile.getWindow().getDecorView(), RecyclerView.class, invited) != null));
        RecyclerView list = Screens.find(profile.getWindow().getDecorView(), RecyclerView.class, invited);
        // Maps at 2 and Jazz at 3 put the invitations newest first.
        assertEquals(Arrays.asList(2, 3), Arrays.asList(Screens.position(list, "Maps"), Screens.position(list, "Jazz")));

        assertTrue(app.idleUntil(() -> Screens.card(profile, "Tea") != null));
        // The card's follow button accepts the invitation.
        Screens.card(profile, "Tea").findViewById(R.id.followBtn).performClick();
        // Accepting one leaves 2 invitations on the server and removes just Tea from the list.
        assertTrue(app.idleUntil(() -> server.invitedTo(ada).size() == 2 && Screens.position(list, "Tea") < 0));
        // The remaining cards each move up one place, from 2 and 3 to 1 and 2.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(Screens.position(list, "Maps"), Screens.position(list, "Jazz")));
    }

    @Test
    public void followersArePagedWithoutTheViewer() {
        // 26 readers follow the library, one more than the 25 the followers list loads on its
        // first page.
        for (int i = 1; i <= 26; i++) {
            content.signUp("reader" + i + "@example.org", "Reader" + i);
            content.follow(reading);
        }
        Activity library = openFromFeed();
        TextView more = (TextView) library.findViewById(R.id.extraFollowerCount);
        // startsWith checks only the start of the extra-follower label, not its whole text.
        assertTrue(app.idleUntil(() -> more.getText().toString().startsWith("+2")));
        more.performClick();
        Activity followers = app.settle();
        assertEquals(LibraryFollowersActivity.class, followers.getClass());
        RecyclerView list = (RecyclerView) followers.findViewById(R.id.recyclerView);
        // The first page of followers holds 25 of the 26.
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() == 25));
        assertTrue(texts(followers).containsAll(Arrays.asList("Followers", "Reading list", "Reader1 Tester")));

        list.scrollToPosition(24);
        // Scrolling to the 25th row (index 24) loads the last follower.
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() == 26));
    }

    @Test
    public void shareTheLinkAndInviteByEmail() {
        // Cyd must exist as a user so her address resolves to an id for invitedTo.
        content.signUp("cyd@example.org", "Cyd");
        Activity library = openFromFeed();
        assertTrue(app.idleUntil(() -> texts(library).contains("FOLLOW")));

        Activity invite = inviteCyd(library);
        // The invite screen's message box comes filled with this default text.
        assertEquals("Check this out", ((EditText) invite.findViewById(R.id.input)).getText().toString());
        invite.findViewById(R.id.sendBtn).performClick();
        assertLibrarySent(library);
        String cyd = app.backend.state().userByEmail("cyd@example.org").id;
        // The server holds exactly one invitation for Cyd, to this library.
        assertEquals(Collections.singletonList(server.library(reading.getId())), server.invitedTo(cyd));

        library.findViewById(R.id.shareBtn).performClick();
        // Sharing starts a chooser; the share intent itself travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://share-site.example/bob/reading-list", share.getStringExtra(Intent.EXTRA_TEXT));

        // Send opens the invite screen for this library.
        library.findViewById(R.id.sendBtn).performClick();
        assertTrue(texts(app.settle()).contains("Invite friends to this library"));
    }

    @Test
    public void turningTheDeviceWhileTheInviteSendsStillShowsItSent() {
        content.signUp("cyd@example.org", "Cyd");
        Activity library = openFromFeed();
        assertTrue(app.idleUntil(() -> texts(library).contains("FOLLOW")));
        inviteCyd(library).findViewById(R.id.sendBtn).performClick();
        // Rotating right after Send checks that the sent confirmation still reaches the library
        // screen after the change.
        app.rotate();
        assertLibrarySent(library);
    }

    /** Opens the invite screen from the library's menu and picks Cyd's address as the recipient. */
    private Activity inviteCyd(Activity library) {
        menu(library, R.id.action_invite);
        Activity invite = app.settle();
        assertEquals(InviteToLibraryActivity.class, invite.getClass());
        // Typing offers the address once it has filtered the list; the last letter shows the offer.
        EditText to = (EditText) invite.findViewById(R.id.tokenizedSearch);
        RecyclerView list = (RecyclerView) invite.findViewById(R.id.recyclerView);
        // Typing all but the last letter and waiting for the header item lets the search finish
        // before the final letter brings up the offer.
        to.setText("cyd@example.or");
        assertTrue(app.idleUntil(() -> ((IdAdapter) list.getAdapter()).objectForId("header") != null));
        to.append("g");
        assertTrue(app.idleUntil(() -> list.getChildCount() > 0 && AppDriver.visibleTexts(list.getChildAt(0)).contains("Send to cyd@example.org")));
        // Tapping the first row picks the offered address as the recipient.
        list.getChildAt(0).performClick();
        return invite;
    }

    private void assertLibrarySent(Activity library) {
        // Polls until the invite screen has closed and the library screen is in front again.
        assertTrue(app.idleUntil(() -> app.settle() == library));
        // LibraryActivity shows the bar shortly after the invite screen's result comes back.
        assertTrue(app.idleUntil(() -> {
            // Each poll moves the main looper on 100 ms, so posted work that shows the bar gets to
            // run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return texts(library).contains("Library sent");
        }));
    }
}
