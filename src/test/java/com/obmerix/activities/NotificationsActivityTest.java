/*
 * Robolectric tests of the notifications screen, reached from the main screen's notifications
 * item. Threads and system notifications are created directly in the stub backend's
 * MessagingState, before or during a test. The app's list, counters and menus are then driven, and
 * the results are checked against what is read back from that state. choose long-presses a row and
 * clicks a named item in the dialog that opens; unread and muted read a thread's sets while
 * holding the state's lock.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obmerix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import backend.AppDriver;
import backend.MessagingState;
import backend.People;
import backend.StubState;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox: message and system tabs from the server, read and mute marks, the unread count. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private AppDriver app;
    private MessagingState messaging;
    private StubState.User ada;
    private StubState.User bob;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        messaging = app.backend.state().messaging;
        ada = People.signUp(app, "ada@example.org", "Ada", "Lovelace");
        bob = People.signUp(app, "bob@example.org", "Bob", "Builder");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void inboxMarksThreadsReadUnreadMutedAndAllRead() {
        StubState.User carol = People.signUp(app, "carol@example.org", "Carol", "Jones");
        // Two threads from different senders, started in this order, give the logged-in user two
        // unread threads.
        MessagingState.Thread fromBob = messaging.startThread(bob.id, "http://pages.example/a", "Page A", "Look at this", asList(ada.id), Collections.<String>emptyList());
        MessagingState.Thread fromCarol = messaging.startThread(carol.id, "http://pages.example/b", "Page B", "Read this", asList(ada.id), Collections.<String>emptyList());
        MainActivity main = People.logIn(app, "ada@example.org");
        assertTrue(app.idleUntil(() -> main.findViewById(R.id.unread).isShown()));

        main.findViewById(R.id.notificationsItem).performClick();
        Activity inbox = app.settle();
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> list.getChildCount() == 2));
        // The badge shows 2, one for each thread, since each holds a single message.
        assertEquals("2", ((TextView) inbox.findViewById(R.id.messagesCount)).getText().toString());
        // Newest first.
        assertTrue(AppDriver.visibleTexts(list.getChildAt(0)).containsAll(asList("Carol Jones", "Read this")));
        assertTrue(AppDriver.visibleTexts(list.getChildAt(1)).containsAll(asList("Bob Builder", "Look at this")));

        choose(list.getChildAt(0), "Mark as read");
        assertTrue(app.idleUntil(() -> !unread(fromCarol)));
        // A row's selected state tracks unread: it is cleared after Mark as read and set again
        // after Mark as unread.
        assertFalse(list.getChildAt(0).isSelected());
        choose(list.getChildAt(0), "Mark as unread");
        assertTrue(app.idleUntil(() -> unread(fromCarol) && list.getChildAt(0).isSelected()));
        choose(list.getChildAt(1), "Mute");
        // Muting is checked only in the backend state, not on the row.
        assertTrue(app.idleUntil(() -> muted(fromBob)));
        // A new message moves its thread's row to the top.
        messaging.addMessage(fromBob, bob.id, "One more thing", Collections.<String>emptyList());
        // Nothing in the test refreshes the list, so row 0 is polled until the new message shows
        // there.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list.getChildAt(0)).contains("One more thing")));

        // The Messages list's own header, not the action bar's "More".
        View header = (View) list.getParent().getParent().getParent();
        header.findViewById(R.id.overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the menu's own item, which runs the same
        // handler that a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_mark_all_as_read));
        assertTrue(app.idleUntil(() -> messaging.unreadCount(ada.id) == 0));
        // Once everything is read, the count badge is hidden rather than showing zero.
        assertFalse(inbox.findViewById(R.id.messagesCount).isShown());

        inbox.onBackPressed();
        assertEquals(main, app.settle());
        // Back on the main screen, the unread indicator clears once the new count reaches it.
        assertTrue(app.idleUntil(() -> !main.findViewById(R.id.unread).isShown()));
    }

    @Test
    public void systemTabIsMarkedReadOnceSeenAndLeft() {
        JsonObject friend = new JsonObject();
        friend.addProperty("id", bob.id);
        friend.addProperty("firstName", "Bob");
        friend.addProperty("lastName", "Builder");
        JsonObject extra = new JsonObject();
        extra.add("friend", friend);
        // The extra payload nests the requester's id and names under "friend"; the row is expected
        // to render them as "Bob Builder\nInvited you to connect".
        MessagingState.SystemNotification request = messaging.addSystemNotification(ada.id, "friend_request", "Bob Builder", "wants to connect", "/bob", extra);
        MainActivity main = People.logIn(app, "ada@example.org");
        main.findViewById(R.id.notificationsItem).performClick();
        Activity inbox = app.settle();

        inbox.findViewById(R.id.notificationsTab).performClick();
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(inbox.getWindow().getDecorView()).contains("Bob Builder\nInvited you to connect")));
        // Seeing the notification leaves it unread; only switching away from the tab marks it
        // read, which the wait below checks through the unread count.
        assertTrue(request.unread);
        inbox.findViewById(R.id.messagesTab).performClick();
        assertTrue(app.idleUntil(() -> messaging.unreadCount(ada.id) == 0));
    }

    @Test
    public void olderRowsArePagedIn() {
        // 55 threads is more than one page: the first load must show exactly 50 rows.
        for (int i = 0; i < 55; i++) {
            messaging.startThread(bob.id, "http://pages.example/" + i, "Page " + i, "Message " + i, asList(ada.id), Collections.<String>emptyList());
        }
        MainActivity main = People.logIn(app, "ada@example.org");
        main.findViewById(R.id.notificationsItem).performClick();
        Activity inbox = app.settle();
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.recyclerView);
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() == 50));

        list.scrollToPosition(49);
        // Scrolling to the last loaded row, index 49, brings in the remaining 5, for 55 in all.
        assertTrue(app.idleUntil(() -> list.getAdapter().getItemCount() == 55));
        list.scrollToPosition(54);
        // "Message 0" belongs to the oldest thread, so it shows only after the second page has
        // loaded and been scrolled to.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(list).contains("Message 0")));
    }

    /** Long-presses the row and picks the item from its menu. */
    private void choose(View row, String item) {
        row.performLongClick();
        // The long press opens an AlertDialog, and its list items are matched by their text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        // Reached when no item's text equals the requested one, which fails the test.
        throw new AssertionError("no menu item " + item);
    }

    private boolean unread(MessagingState.Thread thread) {
        // Synchronizes on the state object, so this read is ordered with any backend update that
        // holds the same lock.
        synchronized (app.backend.state()) {
            return thread.unreadBy.contains(ada.id);
        }
    }

    private boolean muted(MessagingState.Thread thread) {
        synchronized (app.backend.state()) {
            return thread.mutedBy.contains(ada.id);
        }
    }
}
