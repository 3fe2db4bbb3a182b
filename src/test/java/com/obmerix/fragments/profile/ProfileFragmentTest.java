/*
 * Tests the profile screen against the stub backend: a user's own profile with its library tabs
 * and paging, another user's profile reached through user search with a connection request, and
 * unfriending a connection. Users, libraries, follows and friend requests are set up through
 * ContentFixture and the backend API. Each test then moves through the screens, reads the
 * ProfileFragment's tabs and checks StubState for the server side.
 */
package com.obmerix.fragments.profile;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.InviteConnectionsActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.fragments.connections.KifiConnectionsFragment;
import com.obmerix.models.LibraryModel;
import com.obmerix.network.KifiBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;
import backend.StubState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles and connecting with or unfriending someone from their profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private AppDriver app;
    private ContentFixture people;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        people = new ContentFixture(app);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Settles on the front activity, requires it to be a ProfileActivity and returns the fragment
     * tagged VIEW_PROFILE, or null if that fragment is absent.
     */
    private ProfileFragment profileOnScreen() {
        Activity profile = app.settle();
        assertEquals(ProfileActivity.class, profile.getClass());
        return (ProfileFragment) ((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("VIEW_PROFILE");
    }

    /** The names of the library cards a tab holds, in order. */
    private static List<String> cards(ProfileLibraryListFragment tab) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tab.getAdapter().getCount(); i++) {
            // Items that are not LibraryModel are skipped, so the main and secret card does not
            // count.
            if (tab.getAdapter().getItem(i) instanceof LibraryModel) {
                names.add(((LibraryModel) tab.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    private boolean shows(String text) {
        return AppDriver.visibleTexts(app.current().getWindow().getDecorView()).contains(text);
    }

    @Test
    public void ownProfileListsOwnAndFollowedLibrariesPageByPage() {
        people.signUp("bob@example.org", "Bob");
        // Jazz is created while Bob is the latest sign-up; the test then expects it on Ada's
        // following tab.
        LibraryModel jazz = people.library("Jazz", LibraryModel.Visibility.PUBLISHED);
        people.signUp("ada@example.org", "Ada");
        List<String> mine = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Eleven secret libraries: eight fit on the first page, as the comment below explains,
            // and three come with the next page.
            mine.add(people.library("Reading " + i, LibraryModel.Visibility.SECRET).getName());
        }
        people.follow(jazz);
        people.logIn("ada@example.org").findViewById(R.id.profileItem).performClick();
        ProfileFragment profile = profileOnScreen();

        // The first page has the main and secret libraries (one card) and eight more.
        assertTrue(app.idleUntil(() -> cards(profile.tabs[0]).size() == 8));
        // The first eight are in creation order.
        assertEquals(mine.subList(0, 8), cards(profile.tabs[0]));
        assertTrue(shows("Ada Tester"));
        RecyclerView list = profile.tabs[0].getRecyclerView();
        // Scrolling to the last row loads the next page, taking the count from 8 to 11.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(app.idleUntil(() -> cards(profile.tabs[0]).size() == 11));
        assertEquals(mine, cards(profile.tabs[0]));

        app.current().findViewById(R.id.followingLibrariesBtn).performClick();
        assertTrue(app.idleUntil(() -> Arrays.asList("Jazz").equals(cards(profile.tabs[1]))));
        // Ada's own profile has three tabs, while Bob's profile in the next test has two.
        assertEquals(3, profile.tabs.length);
    }

    @Test
    public void anotherUsersProfileFoundBySearchShowsWhatTheyShareAndTakesARequest() {
        people.signUp("bob@example.org", "Bob");
        people.library("Jazz", LibraryModel.Visibility.PUBLISHED);
        people.library("Diary", LibraryModel.Visibility.SECRET);
        people.signUp("ada@example.org", "Ada");
        people.logIn("ada@example.org").findViewById(R.id.profileItem).performClick();
        profileOnScreen();
        app.current().findViewById(R.id.connectionsBtn).performClick();
        Activity invite = app.settle();
        assertEquals(InviteConnectionsActivity.class, invite.getClass());
        invite.findViewById(R.id.kifiTabBtn).performClick();
        app.settle();
        // Searches the app-users tab of the invite screen; the one result is taken to be Bob.
        RecyclerView found = searchUsers(invite, "bob");
        assertTrue(app.idleUntil(() -> found.getChildCount() == 1));
        found.getChildAt(0).performClick();

        ProfileFragment bobs = profileOnScreen();
        assertTrue(app.idleUntil(() -> shows("Bob Tester") && cards(bobs.tabs[0]).contains("Jazz")));
        // Bob's secret library must not appear to Ada.
        assertFalse(cards(bobs.tabs[0]).contains("Diary"));
        assertEquals(2, bobs.tabs.length);
        app.current().findViewById(R.id.friendRequestBtn).performClick();
        assertTrue(app.idleUntil(() -> shows("Connection request sent")));

        StubState state = app.backend.state();
        String adaId = state.userByEmail("ada@example.org").id;
        // The server records Ada among the requests made to Bob.
        assertTrue(app.idleUntil(() -> state.content().requestsTo(state.userByEmail("bob@example.org").id).contains(adaId)));
        // Logging in again as Bob lets the API call read his pending requests.
        people.logInAgain("bob@example.org");
        assertEquals("Ada", people.await(KifiBackend.Get().Friends().getRequests()).get(0).firstName);
    }

    /** Types into the search box of the invite screen's app-users tab; returns its list. */
    private static RecyclerView searchUsers(Activity invite, String query) {
        // Goes through the invite screen's fragments for the app-users one, fills its search box
        // and returns its list; throws if that fragment is absent.
        for (Fragment fragment : ((FragmentActivity) invite).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof KifiConnectionsFragment) {
                ((KifiConnectionsFragment) fragment).getSearchBox().setText(query);
                return ((KifiConnectionsFragment) fragment).getRecyclerView();
            }
        }
        throw new AssertionError("no app-users tab");
    }

    @Test
    public void unfriendingFromAFriendsProfileEndsTheConnectionOnBothSides() {
        people.signUp("dee@example.org", "Dee");
        people.signUp("ada@example.org", "Ada");
        StubState state = app.backend.state();
        String deeId = state.userByEmail("dee@example.org").id;
        String adaId = state.userByEmail("ada@example.org").id;
        // Ada, the latest sign-up, sends Dee a request, which Dee accepts after logging in, so the
        // two are connected before the UI is used.
        people.await(KifiBackend.Get().Friends().invite(deeId));
        people.logInAgain("dee@example.org");
        assertTrue(people.await(KifiBackend.Get().Friends().acceptRequest(adaId)));

        people.logIn("ada@example.org").findViewById(R.id.profileItem).performClick();
        profileOnScreen();
        app.current().findViewById(R.id.friendWrapper).performClick();
        Activity connections = app.settle();
        assertEquals(ConnectionListActivity.class, connections.getClass());
        RecyclerView list = connections.findViewById(R.id.recyclerView);
        // The connection list should hold just Dee.
        assertTrue(app.idleUntil(() -> list.getChildCount() == 1));
        list.getChildAt(0).performClick();

        profileOnScreen();
        // The overflow button is waited for as well as the name, since the unfriend menu comes
        // from it.
        assertTrue(app.idleUntil(() -> shows("Dee Tester") && app.current().findViewById(R.id.overflow).isShown()));
        app.current().findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.unfriend));
        // Unfriending must remove the connection on both sides, and the profile then offers a
        // request button again.
        assertTrue(app.idleUntil(() -> state.content().connectionsOf(adaId).isEmpty()));
        assertTrue(state.content().connectionsOf(deeId).isEmpty());
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.friendRequestBtn).getVisibility());
    }
}
