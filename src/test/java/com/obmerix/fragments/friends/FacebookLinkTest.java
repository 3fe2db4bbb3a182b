/*
 * Checks linking a Facebook account to a user who signed in by email, from the Facebook invite
 * screen. setUp signs Ada up and opens InviteFriendActivity with the Facebook type. Each test taps
 * connect, has AppDriver grant a Facebook account, waits for the message shown, and then reads
 * which user the stub has joined that account to.
 */
package com.obmerix.fragments.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obmerix.R;
import com.obmerix.activities.InviteFriendActivity;
import com.obmerix.api.LoginAPI;
import com.obmerix.api.SignUpAPI;
import com.obmerix.app.KifiFragments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import backend.AppDriver;
import bolts.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Linking a Facebook account to the signed-in user (FacebookListFragment, SocialLinkAPI). */
@RunWith(RobolectricTestRunner.class)
public class FacebookLinkTest {

    private AppDriver app;
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        Task<?> signUp = new SignUpAPI().withEmail(context, "ada@example.org", "secret-pass");
        assertTrue(app.idleUntil(signUp::isCompleted));
        // The extra selects the Facebook invite fragment among those that KifiFragments names.
        screen = app.open(new Intent(context, InviteFriendActivity.class).putExtra("com.obmerix.TYPE", KifiFragments.INVITE_FACEBOOK));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private boolean shows(String text) {
        return app.idleUntil(() -> AppDriver.visibleTexts(screen.getWindow().getDecorView()).contains(text));
    }

    @Test
    public void connectLinksTheFacebookAccount() {
        screen.findViewById(R.id.connectBtn).performClick();
        app.settle();
        app.facebookGrants("fb-ada");
        assertTrue(shows("You've connected your Facebook to Pinwell! Your friends will be automatically added!"));
        // Success is judged by both the message and the stub mapping the Facebook account to Ada's
        // id.
        assertEquals(app.backend.state().userByEmail("ada@example.org").id, app.backend.state().social.userIdOf("facebook/fb-ada"));
    }

    @Test
    public void anAccountJoinedToAnotherUserIsRefused() {
        // Bo joins with fb-bo through a Facebook sign-up and finalize. The signed-in user is then
        // set back to Ada by logging in with her email and password.
        Task<?> other = new SignUpAPI().withFacebook(context, "fb-bo");
        assertTrue(app.idleUntil(other::isCompleted));
        Task<?> finalize = new SignUpAPI().socialFinalize("Bo", "Brook", "bo@example.org", UUID.randomUUID().toString());
        assertTrue(app.idleUntil(finalize::isCompleted));
        Task<?> ada = new LoginAPI().withEmail(context, "ada@example.org", "secret-pass");
        assertTrue(app.idleUntil(ada::isCompleted));

        screen.findViewById(R.id.connectBtn).performClick();
        app.settle();
        app.facebookGrants("fb-bo");
        assertTrue(shows("Sorry, unable to connect to Facebook"));
        // The refused link leaves fb-bo joined to Bo, not to Ada.
        assertEquals(app.backend.state().userByEmail("bo@example.org").id, app.backend.state().social.userIdOf("facebook/fb-bo"));
    }
}
