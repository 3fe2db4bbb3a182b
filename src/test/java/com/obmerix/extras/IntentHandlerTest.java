package com.obmerix.extras;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.obmerix.activities.ChatActivity;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.MainActivity;
import com.obmerix.activities.profile.ProfileActivity;
import com.obmerix.activities.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import backend.AppDriver;
import backend.MessagingState;
import backend.People;
import backend.StubState;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** kifi:// links, opened from outside the app through its launcher. */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {

    private AppDriver app;
    private MessagingState.Thread thread;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        StubState.User ada = People.signUp(app, "ada@example.org", "Ada", "Lovelace");
        StubState.User bob = People.signUp(app, "bob@example.org", "Bob", "Builder");
        thread = app.backend.state().messaging.startThread(bob.id, "http://pages.example/a", "Page A", "Look at this", asList(ada.id), Collections.<String>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void eachRouteOpensItsScreen() {
        People.logIn(app, "ada@example.org");
        // The chat route looks the thread up, so the wait goes on until the thread's message text
        // shows.
        Activity chat = link("kifi://open/messages/" + thread.id, ChatActivity.class);
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));
        link("kifi://friends", ConnectionListActivity.class);
        link("kifi://bob", ProfileActivity.class);
        link("kifi://bob/libraries/following", ProfileActivity.class);
        // This route has no screen of its own. It resolves to MainActivity with a confirmation
        // text.
        Activity verified = link("kifi://email/verified");
        assertEquals(MainActivity.class, verified.getClass());
        assertTrue(texts(verified).contains("Email verified"));
        // The friend parameter takes a participant's user id, and the app answers with a
        // confirmation dialog rather than a new activity.
        link("kifi://invite?friend=" + thread.participants.get(0));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Send invitation?"));
    }

    @Test
    public void malformedLinksDoNoHarm() {
        People.logIn(app, "ada@example.org");
        assertEquals(MainActivity.class, link("kifi://open/messages").getClass());
        assertEquals(MainActivity.class, link("kifi://bob/no/such/route").getClass());
        // The latest dialog must be the same object before and after an invite link that has no
        // friend, which shows that no dialog was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals(MainActivity.class, link("kifi://invite").getClass());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Clearing the started services first makes the next service peeked the one started in
        // response to the unknown user.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        assertEquals(MainActivity.class, link("kifi://nosuchuser").getClass());
        assertTrue(app.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        assertEquals(MainActivity.class, app.settle().getClass());
        // The started service's intent carries a Parcels-wrapped AnyBar.BarInfo under INFO, and
        // its message is the error shown.
        Intent bar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("Unable to open profile", Parcels.<AnyBar.BarInfo>unwrap(bar.getParcelableExtra("INFO")).message);
    }

    @Test
    public void linkOpenedLoggedOutReachesItsScreenAfterLogIn() {
        Activity welcome = link("kifi://open/messages/" + thread.id);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        // The login happens on the welcome screen itself, and the app is expected to go on to the
        // chat the link pointed at.
        People.logIn(app, welcome, "ada@example.org");
        Activity chat = app.settle();
        assertEquals(ChatActivity.class, chat.getClass());
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));
    }

    /** Opens the link as the system does: the activity whose filter takes it, then what follows. */
    private Activity link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // resolveActivity picks the component from the manifest's filters. Setting it explicitly
        // makes app.open start that exact activity.
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        app.open(view);
        // IntentHandler opens some screens 100 ms after the main screen has resumed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return app.settle();
    }

    /** Opens the link and waits for the screen (some routes look things up on the server first). */
    private Activity link(String uri, Class<? extends Activity> screen) {
        link(uri);
        // The URI serves as the failure message, and the result is read from app.current once the
        // expected screen is in front.
        assertTrue(uri, app.idleUntil(() -> screen.isInstance(app.settle())));
        return app.current();
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(Dialog dialog) {
        return AppDriver.visibleTexts(dialog.getWindow().getDecorView());
    }
}
