/*
 * Exercises LibraryAPI against the stub server that AppDriver runs, switching the signed-in user
 * through ContentFixture to see which library actions the server refuses and what listings each
 * user gets. setUp signs up Ada and then Bob, so each test starts acting as Bob. failure and
 * message wait for a task to end in error and read its text, and invite sends one email invitation
 * and expects success.
 */
package com.obmerix.api;

import com.obmerix.ContentFixture;
import com.obmerix.models.LibraryInviteRecipientModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.network.KifiBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The server's rules for libraries, as LibraryAPI meets them: who may see, join, leave, invite, delete. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAPITest {

    private AppDriver app;
    private ContentFixture content;
    private LibraryAPI libraries;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        content = new ContentFixture(app);
        libraries = KifiBackend.Get().Libraries();
        content.signUp("ada@example.org", "Ada");
        content.signUp("bob@example.org", "Bob");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Runs the looper until the task completes, and fails the test if it never completes or if it
     * succeeds. Returns the error for further checks.
     */
    private <T> Exception failure(Task<T> task) {
        assertTrue(app.idleUntil(task::isCompleted));
        assertNotNull(task.getError());
        return task.getError();
    }

    private String message(Task<?> task) {
        // Because of the cast, a task that fails with anything other than a KifiAPI.APIError ends
        // the test with a ClassCastException instead of a message comparison.
        return ((KifiAPI.APIError) failure(task)).getErrorMessage();
    }

    private void invite(LibraryModel library, String email) {
        LibraryInviteRecipientModel recipient = new LibraryInviteRecipientModel();
        recipient.type = LibraryInviteRecipientModel.TYPE_EMAIL;
        recipient.id = email;
        // The list holds the single email recipient, and content.await yields the task's Boolean
        // result, which must be true.
        assertTrue(content.await(libraries.invite(library.getId(), "", new ArrayList<>(Collections.singletonList(recipient)))));
    }

    @Test
    public void systemLibrariesAndOthersLibrariesCannotBeDeleted() {
        // Bob was signed up last in setUp, so this reads his own libraries. The first of them is
        // expected to be his system main library.
        LibraryModel main = content.await(libraries.getLibrariesForUsername("bob", 0, 10, "own")).own.get(0);
        assertEquals(LibraryModel.Kind.SYSTEM_MAIN, main.kind);
        assertEquals("You can't delete your main libraries.", message(libraries.deleteLibrary(main.getId())));
        LibraryModel reading = content.library("Reading list", LibraryModel.Visibility.PUBLISHED);

        // As Ada, neither deleting nor renaming Bob's published library is allowed, and the stub
        // still holds it afterwards.
        content.logInAgain("ada@example.org");
        assertEquals("You do not have permission to do this.", message(libraries.deleteLibrary(reading.getId())));
        assertEquals("You do not have permission to do this.", message(libraries.modifyLibrary(reading.getId(), "Mine now", "", LibraryModel.Visibility.PUBLISHED, null)));
        assertNotNull(app.backend.state().content().library(reading.getId()));
    }

    @Test
    public void secretLibrariesShowOnlyToTheirMembersAndInvitees() {
        LibraryModel plans = content.library("Plans", LibraryModel.Visibility.SECRET);
        // Signing up Cyd makes her the acting user. As an outsider she gets errors for both the
        // lookup and the follow, and she is shown just one of Bob's own libraries.
        content.signUp("cyd@example.org", "Cyd");
        failure(libraries.getById(plans.getId()));
        failure(libraries.follow(plans.getId()));
        assertEquals(1, content.await(libraries.getLibrariesForUsername("bob", 0, 10, "all")).own.size());

        content.logInAgain("bob@example.org");
        invite(plans, "cyd@example.org");
        // Bob himself sees three own libraries, the secret Plans among them.
        assertEquals(3, content.await(libraries.getLibrariesForUsername("bob", 0, 10, "own")).own.size());
        content.logInAgain("cyd@example.org");
        assertEquals("Plans", content.await(libraries.getLibrariesForUsername("cyd", 0, 10, "invited")).invited.get(0).getName());
        // For an invitee, the lookup by username and the lower-case name succeeds.
        assertEquals("Plans", content.await(libraries.getByName("bob", "plans")).getName());
        content.follow(plans);
        // Once Cyd follows, Plans no longer counts as an invitation.
        assertTrue(content.await(libraries.getLibrariesForUsername("cyd", 0, 10, "all")).invited.isEmpty());

        // Invitees may not pass a secret library on; its owner cannot leave it.
        content.logInAgain("ada@example.org");
        failure(libraries.getById(plans.getId()));
        content.logInAgain("cyd@example.org");
        failure(libraries.invite(plans.getId(), "", new ArrayList<>(Collections.singletonList(new LibraryInviteRecipientModel()))));
        content.logInAgain("bob@example.org");
        failure(libraries.unfollow(plans.getId()));
    }
}
