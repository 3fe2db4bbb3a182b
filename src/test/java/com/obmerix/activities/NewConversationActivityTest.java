/*
 * Robolectric tests of the new-conversation picker, opened by a launch intent that carries a
 * new-chat flag and a page URL. setUp makes two users, connects them through a request and its
 * acceptance, logs one of them in, and waits until the other appears as the first row of the list.
 * Tests add recipients by tapping that row or by typing an email through typeRecipient, then send.
 * They check the thread's URL, participants, emails and unread marks in the stub backend's
 * MessagingState.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import backend.AppDriver;
import backend.MessagingState;
import backend.People;
import backend.StubState;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starting a conversation about a page: connections and typed emails as recipients. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationActivityTest {

    private AppDriver app;
    private MessagingState messaging;
    private StubState.User ada;
    private StubState.User bob;
    private Activity picker;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        messaging = app.backend.state().messaging;
        ada = People.signUp(app, "ada@example.org", "Ada", "Lovelace");
        bob = People.signUp(app, "bob@example.org", "Bob", "Builder");
        // Bob asked Ada to connect and she accepted, so Bob is among Ada's connections.
        app.backend.state().content().askOrAccept(bob.id, ada.id);
        app.backend.state().content().askOrAccept(ada.id, bob.id);
        People.logIn(app, "ada@example.org");

        // A page sent to the app to start a conversation about it.
        Intent send = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        send.putExtra("com.obmerix.NEW_CHAT", true).putExtra("url", "http://pages.example/b");
        app.open(send);
        // A short looper advance lets the entry activity pass the extras on before the picker is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        picker = app.settle();
        assertEquals(NewConversationActivity.class, picker.getClass());
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the wait checks that a row exists and that the first
        // row is the connection before the tests click getChildAt(0).
        assertTrue(app.idleUntil(() -> list.getChildCount() > 0 && AppDriver.visibleTexts(list.getChildAt(0)).contains("Bob Builder")));
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void conversationWithAConnectionAndAnEmailReachesEveryone() {
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        typeRecipient("dave@example.org");
        EditText message = (EditText) picker.findViewById(R.id.input);
        // The message box comes pre-filled with "Check this out"; the rotation test sends that
        // default unchanged.
        assertEquals("Check this out", message.getText().toString());
        message.setText("Worth a read");
        picker.findViewById(R.id.sendBtn).performClick();

        assertTrue(app.idleUntil(() -> app.settle() instanceof ChatActivity));
        Activity chat = app.current();
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(chat.getWindow().getDecorView()).contains("Worth a read")));
        List<MessagingState.Thread> bobsThreads = messaging.threadsOf(bob.id);
        MessagingState.Thread thread = bobsThreads.get(0);
        assertEquals(1, bobsThreads.size());
        assertEquals("http://pages.example/b", thread.url);
        // Participants list the sender first and the connection second; the typed address is kept
        // separately in emails, not among the user ids.
        assertEquals(asList(ada.id, bob.id), thread.participants);
        assertEquals(asList("dave@example.org"), thread.emails);
        assertEquals("Worth a read", thread.newest().text);
        // The new thread is unread for the recipient, and the sender's first thread is the very
        // same object.
        assertTrue(thread.unreadBy.contains(bob.id));
        assertEquals(thread, messaging.threadsOf(ada.id).get(0));
    }

    @Test
    public void turningTheDeviceWhileSendingStillOpensTheConversation() {
        ((RecyclerView) picker.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        picker.findViewById(R.id.sendBtn).performClick();
        // Rotating right after Send recreates the screen while the send is under way; the chat
        // must still open and exactly one thread must exist, so the send is neither lost nor
        // repeated.
        app.rotate();

        assertTrue(app.idleUntil(() -> app.settle() instanceof ChatActivity));
        Activity chat = app.current();
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(chat.getWindow().getDecorView()).contains("Check this out")));
        assertEquals(1, messaging.threadsOf(bob.id).size());
    }

    @Test
    public void noRecipientAMalformedEmailOrNoTextSendsNothing() {
        // Without a recipient the message box stays hidden.
        assertFalse(picker.findViewById(R.id.inputWrapper).isShown());
        typeRecipient("bob@");
        // "bob@" has no domain, so pressing Done adds no recipient and the message box stays
        // hidden.
        assertFalse(picker.findViewById(R.id.inputWrapper).isShown());

        ((TextView) picker.findViewById(R.id.tokenizedSearch)).setText("");
        typeRecipient("dave@example.org");
        assertTrue(picker.findViewById(R.id.inputWrapper).isShown());
        ((TextView) picker.findViewById(R.id.input)).setText("");
        picker.findViewById(R.id.sendBtn).performClick();
        // With an empty message, Send does nothing: the picker stays the current activity and no
        // thread is created.
        app.settle();
        assertEquals(picker, app.current());
        assertTrue(messaging.threadsOf(ada.id).isEmpty());
    }

    /** Types into the recipient field key by key, waits for the list to offer it, and presses Done. */
    private void typeRecipient(String text) {
        TextView recipients = (TextView) picker.findViewById(R.id.tokenizedSearch);
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.recyclerView);
        recipients.requestFocus();
        for (char key : text.toCharArray()) {
            // Appending one character at a time, with a settle after each, lets the app react to
            // every change in turn.
            recipients.append(String.valueOf(key));
            app.settle();
        }
        // Waits until some visible row contains the full typed text, so the list reflects the
        // whole value before Done is pressed.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list).stream().anyMatch(shown -> shown.contains(text))));
        recipients.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // One second of looper time lets the recipient be added and the list refresh before the
        // caller's next check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
