/*
 * Robolectric tests of the work the main activity starts in the background after log-in: device
 * and installation registration, store attribution posts, cached friends and networks, the unread
 * count, and an install referrer. Each test builds users and libraries with ContentFixture, logs
 * in, and then polls the stub backend's state and UserStorage until the expected records appear.
 * The install-referrer test also writes AppStorage before a launch, which is how the app gets its
 * input.
 */
package com.obmerix.activities;

import android.app.Activity;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.NetworkModel;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import backend.AppDriver;
import backend.StubState;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the main screen does in the background when it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainStartupTest {

    private AppDriver app;
    private ContentFixture content;
    private final UserStorage storage = UserStorage.get(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void startRegistersAndTheSocketDeliversTheUnreadCount() {
        content.signUp("ada@example.org", "Ada");
        LibraryModel picks = content.library("Ada's picks", LibraryModel.Visibility.PUBLISHED);
        content.signUp("bob@example.org", "Bob");
        content.follow(picks);

        MainActivity main = content.logIn("ada@example.org");
        StubState state = app.backend.state();
        String ada = state.userByEmail("ada@example.org").id;
        // The effects are awaited together in one condition, so the test does not depend on which
        // background request finishes first.
        assertTrue(app.idleUntil(() -> state.devices().size() == 1 && !state.storeParams().isEmpty() && storage.getString("REGISTER_VERSION_INSTALLATION_ID") != null
                && storage.getString("FRIENDS") != null && storage.getString("networks") != null));
        assertEquals(ada, state.devices().get(0).userId);
        // The device is registered without a push token.
        assertNull(state.devices().get(0).token);
        // The installation id stored on the device must be the only key in the backend's
        // installation map, paired with the version "2.3.0".
        assertEquals(Collections.singletonMap(storage.getString("REGISTER_VERSION_INSTALLATION_ID"), "2.3.0"), state.installations());
        assertEquals(Collections.singletonList("af_status=Organic"), state.storeParams());
        ArrayList<NetworkModel> networks = storage.getArrayList("networks", NetworkModel.class);
        assertEquals("fortytwo", networks.get(0).network);
        // Bob followed her library: one unread notification, shown on the main screen.
        assertTrue(app.idleUntil(() -> main.findViewById(R.id.unread).isShown()));

        // The socket refused before log-in comes back with the session after its backoff.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The online check passes only after the 30 seconds of looper time above; without that
        // advance the reconnect would not yet be due.
        assertTrue(app.idleUntil(() -> app.backend.online(ada)));
        // Cyd follows it while Ada's main screen is open: the new count comes over the socket.
        content.signUp("cyd@example.org", "Cyd");
        content.follow(picks);
        // The count reaches 2, the follow made before log-in plus this one, and it is read from
        // UserStorage, where the socket's update is saved.
        assertTrue(app.idleUntil(() -> storage.getInt("UNREAD_NOTIF_COUNT", 0) == 2));
    }

    @Test
    public void startingAgainKeepsTheInstallation() {
        content.signUp("ada@example.org", "Ada");
        content.logIn("ada@example.org");
        assertTrue(app.idleUntil(() -> storage.getString("REGISTER_VERSION_INSTALLATION_ID") != null));
        String installation = storage.getString("REGISTER_VERSION_INSTALLATION_ID");

        // With the session kept, a second launch goes straight to MainActivity and skips the
        // welcome screen.
        assertEquals(MainActivity.class, app.launch().getClass());
        // Still one device and one installation after the second start, plus the unchanged stored
        // id, show that the first registration is reused.
        assertTrue(app.idleUntil(() -> app.backend.state().devices().size() == 1 && app.backend.state().installations().size() == 1));
        assertEquals(installation, storage.getString("REGISTER_VERSION_INSTALLATION_ID"));
    }

    @Test
    public void installReferrerFollowsAndOpensItsLibraryOnlyOnTheFirstStart() throws Exception {
        content.signUp("ada@example.org", "Ada");
        LibraryModel picks = content.library("Ada's picks", LibraryModel.Visibility.PUBLISHED);
        content.signUp("bob@example.org", "Bob");
        content.logIn("bob@example.org");
        StubState state = app.backend.state();
        // Waits for the first start's attribution post, so the later count of storeParams starts
        // from one.
        assertTrue(app.idleUntil(() -> state.storeParams().size() == 1));

        // The store hands over a referrer naming Ada's library; the next start follows and opens it.
        app.restart();
        // The referrer is the library owner's username, a slash, the library's slug and
        // "?follow=true", all read from the stub backend's records.
        String referrer = state.userByEmail("ada@example.org").username + "/" + state.content().library(picks.getId()).slug + "?follow=true";
        AppStorage.get(RuntimeEnvironment.getApplication()).putString(AppStorage.INSTALL_REFERRER, referrer);
        app.launch();
        assertTrue(app.idleUntil(() -> app.settle() instanceof LibraryActivity));
        // The app clears the stored referrer once it has acted on it, which keeps the third start
        // from opening the library again.
        assertNull(AppStorage.get(RuntimeEnvironment.getApplication()).getString(AppStorage.INSTALL_REFERRER));

        // The start after that posts the attribution data again, not the referrer.
        app.restart();
        app.launch();
        assertTrue(app.idleUntil(() -> state.storeParams().size() == 3));
        // storeParams keeps every post in order: the first start's attribution data, the referrer
        // on the second start, and attribution data again on the third.
        assertEquals(Arrays.asList("af_status=Organic", referrer, "af_status=Organic"), state.storeParams());
    }
}
