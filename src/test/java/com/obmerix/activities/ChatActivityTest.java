/*
 * Robolectric tests that drive the app against a stub backend: setUp signs up Ada and Bob and has
 * Bob start a thread with Ada in it, then each test logs Ada in and opens that thread through the
 * inbox. The tests check what is on screen through the visible texts of a window, and what
 * happened on the server through the stub's thread state. They wait with app.idleUntil because
 * replies and socket pushes arrive asynchronously. tearDown stops the driver after every test.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmerix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.Collections;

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

/** Reading and replying in a thread, live messages over the websocket, its participants. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private AppDriver app;
    private MessagingState messaging;
    private StubState.User ada;
    private StubState.User bob;
    private MessagingState.Thread thread;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        messaging = app.backend.state().messaging;
        ada = People.signUp(app, "ada@example.org", "Ada", "Lovelace");
        bob = People.signUp(app, "bob@example.org", "Bob", "Builder");
        // The thread's first message is "Look at this" on "Page A", and Ada is the only other
        // participant, so she sees one inbox row and starts with it unread.
        thread = messaging.startThread(bob.id, "http://pages.example/a", "Page A", "Look at this", asList(ada.id), Collections.<String>emptyList());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void replyAndALiveMessageFromTheOtherParticipant() {
        Activity chat = openChat();
        assertTrue(app.idleUntil(() -> texts(chat).containsAll(asList("Bob Builder", "Page A", "Look at this"))));
        // Opening the thread is enough to clear Ada's unread mark on the server.
        assertTrue(app.idleUntil(() -> !unread(ada)));

        TextView input = (TextView) chat.findViewById(R.id.input);
        // Input that is only spaces counts as empty, so send stays disabled and is dimmed to 0.4.
        input.setText("   ");
        assertFalse(chat.findViewById(R.id.sendBtn).isEnabled());
        assertEquals(0.4f, chat.findViewById(R.id.sendBtn).getAlpha(), 0.001);
        input.setText("Nice one");
        chat.findViewById(R.id.sendBtn).performClick();
        assertTrue(app.idleUntil(() -> "Nice one".equals(newest().text) && ada.id.equals(newest().userId)));
        // Ada's reply leaves the thread unread for Bob.
        assertTrue(unread(bob));

        messaging.addMessage(thread, bob.id, "Glad you like it", Collections.<String>emptyList());
        assertTrue(app.idleUntil(() -> texts(chat).contains("Glad you like it")));
        assertTrue(app.idleUntil(() -> !unread(ada)));
        // The reply must be shown only once, so the copy the server sends back does not add a
        // second row.
        assertEquals(1, texts(chat).stream().filter("Nice one"::equals).count());
    }

    @Test
    public void aHighlightWithAnUnreadableQuoteStillShows() {
        Activity chat = openChat();
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));

        // The quoted part of this highlight link cannot be read, yet the link text still shows
        // with a fallback line in place of the quote.
        messaging.addMessage(thread, bob.id, "[here](x-kifi-sel:a|%zz)", Collections.<String>emptyList());
        assertTrue(app.idleUntil(() -> texts(chat).containsAll(asList("here", "\" unable to retrieve text"))));
    }

    @Test
    public void eachPartOfAMessageWithTwoLinksShowsOnce() {
        Activity chat = openChat();
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));

        messaging.addMessage(thread, bob.id, "see http://a.example and http://b.example", Collections.<String>emptyList());
        assertTrue(app.idleUntil(() -> texts(chat).stream().anyMatch(text -> text.contains("http://b.example"))));
        // The leading words and the first link share one visible text, and neither is drawn a
        // second time next to the later link.
        assertEquals(1, texts(chat).stream().filter(text -> text.contains("see") || text.contains("http://a.example")).count());
    }

    @Test
    public void aMessageThatArrivedWhileTheAppWasAwayShowsOnReturn() {
        Activity chat = openChat();
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));

        // The home button: once the app has been away a while its socket is closed.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pausing, stopping and idling ten seconds mimics leaving the app; the server must see Ada
        // offline before Bob writes, so the message can only reach the screen through the reload
        // on return.
        device.callActivityOnPause(chat);
        device.callActivityOnStop(chat);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(app.idleUntil(() -> !app.backend.online(ada.id)));
        messaging.addMessage(thread, bob.id, "Are you still there?", Collections.<String>emptyList());

        device.callActivityOnRestart(chat);
        device.callActivityOnStart(chat);
        device.callActivityOnResume(chat);
        assertTrue(app.idleUntil(() -> texts(chat).contains("Are you still there?")));
    }

    @Test
    public void olderMessagesArePagedIn() {
        // Messages 2 to 25 alternate between Bob and Ada; with the opening message the thread
        // holds 25.
        for (int i = 2; i <= 25; i++) {
            messaging.addMessage(thread, i % 2 == 0 ? bob.id : ada.id, "Message " + i, Collections.<String>emptyList());
        }
        Activity chat = openChat();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> texts(chat).contains("Message 25")));
        // The first load takes only the 20 newest messages.
        assertEquals(20, list.getAdapter().getItemCount());

        // Scrolling to index 19, the last loaded row, pages in the remaining five; scrolling to
        // index 24 then brings the oldest message, the opening one, into view.
        list.scrollToPosition(19);
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() == 25));
        list.scrollToPosition(24);
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));
    }

    @Test
    public void participantsAreListedAndSomeoneIsAdded() {
        // Carol has to exist on the server before she can be added.
        StubState.User carol = People.signUp(app, "carol@example.org", "Carol", "Jones");
        Activity chat = openChat();
        assertTrue(app.idleUntil(() -> texts(chat).contains("Look at this")));

        Activity participants = chooseFromOverflow(chat, R.id.item_showParticipants);
        assertEquals(ConversationParticipantsActivity.class, participants.getClass());
        assertTrue(app.idleUntil(() -> texts(participants).contains("Bob Builder")));
        // The participants screen lists the others, not the person viewing it.
        assertFalse(texts(participants).contains("Ada Lovelace"));
        participants.onBackPressed();
        assertEquals(chat, app.settle());

        Activity add = chooseFromOverflow(chat, R.id.item_addParticipants);
        assertEquals(AddParticipantsActivity.class, add.getClass());
        TextView recipients = (TextView) add.findViewById(R.id.tokenizedSearch);
        recipients.requestFocus();
        // Typing one character at a time, settling after each, lets the search react to every
        // change as it would to a keyboard.
        for (char key : "carol@example.org".toCharArray()) {
            recipients.append(String.valueOf(key));
            app.settle();
        }
        assertTrue(app.idleUntil(() -> texts(add).contains("Send to carol@example.org")));
        // Done turns the typed address into a recipient; the one-second idle lets that finish
        // before the action is tapped.
        recipients.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        add.findViewById(R.id.actionText).performClick();

        assertTrue(app.idleUntil(() -> app.settle() == chat));
        assertTrue(app.idleUntil(() -> texts(chat).containsAll(asList("Bob Builder and 1 more", "Ada Lovelace added Carol Jones"))));
        // The added person goes last in the server's participant order.
        assertEquals(asList(bob.id, ada.id, carol.id), thread.participants);
        assertTrue(unread(carol));
    }

    /** From the main screen through the inbox to the thread's row. */
    private Activity openChat() {
        MainActivity main = People.logIn(app, "ada@example.org");
        main.findViewById(R.id.notificationsItem).performClick();
        Activity inbox = app.settle();
        RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.recyclerView);
        // Exactly one row is expected: the thread from setUp.
        assertTrue(app.idleUntil(() -> rows.getChildCount() == 1));
        rows.getChildAt(0).performClick();
        Activity chat = app.settle();
        assertEquals(ChatActivity.class, chat.getClass());
        return chat;
    }

    private Activity chooseFromOverflow(Activity chat, int item) {
        chat.findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item, as a tap on that item
        // would do.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        return app.settle();
    }

    private static java.util.List<String> texts(Activity activity) {
        return AppDriver.visibleTexts(activity.getWindow().getDecorView());
    }

    private MessagingState.Message newest() {
        // Thread state is read while holding the backend state's lock, the same object other code
        // synchronizes on.
        synchronized (app.backend.state()) {
            return thread.newest();
        }
    }

    private boolean unread(StubState.User user) {
        synchronized (app.backend.state()) {
            return thread.unreadBy.contains(user.id);
        }
    }
}
