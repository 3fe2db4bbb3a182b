/*
 * Sends push messages to the app as broadcasts with the RECEIVE action and checks the
 * notifications posted to Robolectric's NotificationManager. It then fires the newest
 * notification's content intent to see which activity opens. setUp signs up three users and starts
 * two threads addressed to the first, one from each of the others. It then logs in as that first
 * user. push() puts an alert and a JSON extra into the broadcast. The JSON's "id" names the
 * thread, and "t" names the kind of push.
 */
package com.obmerix.network;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.obmerix.R;
import com.obmerix.activities.ChatActivity;
import com.obmerix.activities.ConnectionListActivity;
import com.obmerix.activities.LibraryActivity;
import com.obmerix.activities.MainActivity;
import com.obmerix.activities.NotificationsActivity;
import com.obmerix.activities.SettingsActivity;
import com.obmerix.activities.profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import backend.AppDriver;
import backend.MessagingState;
import backend.People;
import backend.StubState;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: shown through the Appboy stand-in, opened through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private AppDriver app;
    /**
     * Thread ids that the pushes below put in the "id" member of their JSON extra.
     */
    private MessagingState.Thread fromBob;
    private MessagingState.Thread fromCarol;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        MessagingState messaging = app.backend.state().messaging;
        StubState.User ada = People.signUp(app, "ada@example.org", "Ada", "Lovelace");
        StubState.User bob = People.signUp(app, "bob@example.org", "Bob", "Builder");
        StubState.User carol = People.signUp(app, "carol@example.org", "Carol", "Jones");
        // Sender, page URL, page title, first message, recipients, and an empty list as the last
        // argument.
        fromBob = messaging.startThread(bob.id, "http://pages.example/a", "Page A", "Look at this", asList(ada.id), Collections.<String>emptyList());
        fromCarol = messaging.startThread(carol.id, "http://pages.example/b", "Page B", "Read this", asList(ada.id), Collections.<String>emptyList());
        // Settings is not visited: push is on by default.
        People.logIn(app, "ada@example.org");
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void pushIsShownAndOpensItsThreadThroughTheLauncher() {
        // A single message gives a title counting one message and the alert as the text.
        push("{\"id\":\"" + fromBob.id + "\"}", "Bob Builder: Look at this");
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("1 New Kifi Message", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob Builder: Look at this", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // Opening it goes to ChatActivity for that thread, which must show the sender's name and
        // the message.
        Activity opened = open();
        assertEquals(ChatActivity.class, opened.getClass());
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(opened.getWindow().getDecorView()).containsAll(asList("Bob Builder", "Look at this"))));
    }

    @Test
    public void pushIsDroppedWhenTurnedOffAndWhileItsThreadIsOpen() throws Exception {
        // Settings (from the profile) shows push on.
        Activity settings = app.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        // SettingsActivity is opened directly by intent; the toggle starts checked because push
        // was never turned off.
        CompoundButton pushToggle = (CompoundButton) settings.findViewById(R.id.pushNotificationsToggle);
        assertTrue(pushToggle.isChecked());
        // With the toggle off, a push posts no notification at all.
        pushToggle.setChecked(false);
        push("{\"id\":\"" + fromBob.id + "\"}", "Bob Builder: Look at this");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        pushToggle.setChecked(true);
        push("{\"id\":\"" + fromBob.id + "\"}", "Bob Builder: Look at this");
        assertEquals(ChatActivity.class, open().getClass());
        // Clears the earlier notification so the emptiness check below sees only the next push.
        notifications.cancelAll();
        // A push for the thread whose chat is now in front is dropped, while one for the other
        // thread still posts exactly one notification.
        push("{\"id\":\"" + fromBob.id + "\"}", "Bob Builder: Still there?");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        push("{\"id\":\"" + fromCarol.id + "\"}", "Carol Jones: Read this");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void pushesForTwoThreadsOpenTheInboxAndAnUnknownTypeOpensNothing() throws Exception {
        push("{\"id\":\"" + fromBob.id + "\"}", "Bob Builder: Look at this");
        push("{\"id\":\"" + fromCarol.id + "\"}", "Carol Jones: Read this");
        // Two pushes for different threads leave a first notification titled with the count 2 in
        // plural, and opening the newest goes to the inbox rather than one chat.
        assertEquals("2 New Kifi Messages", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(NotificationsActivity.class, open().getClass());

        // A "t" value the app does not handle still posts a notification, and opening it goes to
        // MainActivity.
        push("{\"id\":\"" + fromBob.id + "\",\"t\":\"zz\"}", "Something new");
        assertEquals(MainActivity.class, open().getClass());
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        // Each "t" code, with its extra members ("un" for a user, "lid" for a library), must open
        // its screen: fr connections, ur inbox, us profile, lr library.
        push("{\"id\":\"1\",\"t\":\"fr\"}", "Bob Builder wants to connect");
        assertEquals(ConnectionListActivity.class, open().getClass());
        push("{\"id\":\"2\",\"t\":\"ur\"}", "You have unread messages");
        assertEquals(NotificationsActivity.class, open().getClass());
        push("{\"id\":\"3\",\"t\":\"us\",\"un\":\"bob\"}", "Bob Builder joined");
        assertEquals(ProfileActivity.class, open().getClass());
        push("{\"id\":\"4\",\"t\":\"lr\",\"lid\":\"l1\"}", "A library for you");
        assertEquals(LibraryActivity.class, open().getClass());
    }

    /** The push service delivers a message to the app. */
    private void push(String extra, String alert) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Limits the broadcast to the app's own receivers; settle() afterwards lets them post the
        // notification before the caller checks.
        message.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        message.putExtra("a", alert).putExtra("extra", extra);
        RuntimeEnvironment.getApplication().sendBroadcast(message);
        app.settle();
    }

    /** Taps the newest notification. */
    private Activity open() {
        // The last entry of getAllNotifications is taken as the newest; an empty list makes
        // get(-1) throw and the test fail.
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        try {
            shown.get(shown.size() - 1).contentIntent.send();
        } catch (Exception e) {
            // Any exception from send, such as a cancelled PendingIntent, becomes a test failure.
            throw new AssertionError(e);
        }
        return app.settle();
    }
}
