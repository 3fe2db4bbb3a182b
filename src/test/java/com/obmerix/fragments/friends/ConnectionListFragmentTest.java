/*
 * Opens Ada's connection list from the friend count on her profile and checks how pending requests
 * and existing connections are shown and answered. setUp makes Dee a connection by having Ada
 * accept Dee's request, then has Bob and Cy each send Ada a request. It keeps the list and the
 * three user ids for the tests, and row finds a shown row by its name text.
 */
package com.obmerix.fragments.friends;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.network.KifiBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AppDriver;
import backend.ContentState;
import backend.StubState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Connections and the requests to answer, from the friend count on one's profile. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionListFragmentTest {

    private AppDriver app;
    private ContentFixture people;
    private RecyclerView list;
    private String ada;
    private String bob;
    private String cy;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        people = new ContentFixture(app);
        StubState state = app.backend.state();
        people.signUp("ada@example.org", "Ada");
        ada = state.userByEmail("ada@example.org").id;
        people.signUp("dee@example.org", "Dee");
        // Dee is the acting user here, so this sends her request to Ada, who then logs in again to
        // accept it.
        people.await(KifiBackend.Get().Friends().invite(ada));
        people.logInAgain("ada@example.org");
        people.await(KifiBackend.Get().Friends().acceptRequest(state.userByEmail("dee@example.org").id));
        for (String name : new String[]{"Bob", "Cy"}) {
            people.signUp(name.toLowerCase() + "@example.org", name);
            // Each new user sends Ada a request while acting as themselves.
            people.await(KifiBackend.Get().Friends().invite(ada));
        }
        bob = state.userByEmail("bob@example.org").id;
        cy = state.userByEmail("cy@example.org").id;

        people.logIn("ada@example.org").findViewById(R.id.profileItem).performClick();
        app.settle();
        // The count shows only accepted connections: Dee's, not the two open requests.
        assertTrue(app.idleUntil(() -> "1".equals(((TextView) app.current().findViewById(R.id.friendCount)).getText().toString())));
        app.current().findViewById(R.id.friendWrapper).performClick();
        Activity connections = app.settle();
        assertEquals(ConnectionListActivity.class, connections.getClass());
        list = connections.findViewById(R.id.recyclerView);
        // There are three rows: the two requests and the one connection.
        assertTrue(app.idleUntil(() -> list.getChildCount() == 3));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Only rows attached to the RecyclerView are searched, and a missing name fails the test
        // with that name given.
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void requestsComeFirstAndAcceptingOrIgnoringChangesBothSides() {
        assertEquals("Bob Tester", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Cy Tester", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("Dee Tester", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());

        row("Bob Tester").findViewById(R.id.accept).performClick();
        row("Cy Tester").findViewById(R.id.ignore).performClick();
        ContentState content = app.backend.state().content();
        // Both sides are checked on the stub: Bob now has Ada as a connection, and no request to
        // Ada is left.
        assertTrue(app.idleUntil(() -> content.connectionsOf(bob).contains(ada) && content.requestsTo(ada).isEmpty()));
        assertTrue(content.connectionsOf(ada).contains(bob));
        // After the ignore, no request time remains between Ada and Cy.
        assertNull(content.requestTime(ada, cy));
        assertTrue(app.idleUntil(() -> row("Bob Tester").findViewById(R.id.acceptedLayout).isShown()
                && row("Cy Tester").findViewById(R.id.ignoredLayout).isShown()));
    }

    @Test
    public void acceptingARequestNoLongerPendingPutsTheButtonsBack() {
        // Answered meanwhile on another device.
        people.await(KifiBackend.Get().Friends().ignoreRequest(cy));

        row("Cy Tester").findViewById(R.id.accept).performClick();
        assertTrue(app.idleUntil(() -> row("Cy Tester").findViewById(R.id.normalLayout).isShown()));
        // Accepting the stale request is refused, so the row goes back to its buttons and Dee
        // remains Ada's only connection.
        assertEquals(1, app.backend.state().content().connectionsOf(ada).size());
    }
}
