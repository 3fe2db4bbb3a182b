/*
 * Robolectric tests of the invite screen's three tabs, opened from the profile's connections
 * button after ContentFixture signs up three users and adds a follow of a published library. A
 * content provider registered under the contacts authority answers the app's address-book queries
 * with one email row and one phone row. The helpers find a tab's fragment by class, read row
 * labels from a RecyclerView and look up a row by its label. The tests then click rows and check
 * the intent captured by Robolectric's application shadow, the clipboard, or the request recorded
 * in the stub backend.
 */
package com.obmerix.activities;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obmerix.ContentFixture;
import com.obmerix.R;
import com.obmerix.fragments.connections.KifiConnectionsFragment;
import com.obmerix.fragments.connections.LocalContactsFragment;
import com.obmerix.fragments.friends.InviteViaOtherAppsFragment;
import com.obmerix.fragments.kifi.KifiRecyclerViewFragment;
import com.obmerix.models.LibraryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting people: the device's contacts, app users, other apps; from one's profile. */
@RunWith(RobolectricTestRunner.class)
public class InviteConnectionsActivityTest {

    /** The device's address book. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true tells the framework that the provider loaded, so queries are routed to
         * it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns come from the caller's projection, so each row's two values fill whichever
            // two columns the app asked for, in order; MatrixCursor.addRow throws if the
            // projection has any other column count. Any other URI gets an empty cursor with those
            // columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                cursor.addRow(new Object[]{"Rory Williams", "rory@example.org"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[]{"Amy Pond", "(555) 123-4567"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private AppDriver app;
    private InviteConnectionsActivity invite;
    private String adaId;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Registering under ContactsContract.AUTHORITY makes the app's contacts queries reach the
        // Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContentFixture people = new ContentFixture(app);
        people.signUp("bob@example.org", "Bob");
        LibraryModel jazz = people.library("Jazz", LibraryModel.Visibility.PUBLISHED);
        people.signUp("cy@example.org", "Cy");
        people.signUp("ada@example.org", "Ada");
        people.follow(jazz);
        adaId = app.backend.state().userByEmail("ada@example.org").id;
        // Logs in, opens the profile and then its connections button; the contacts test clicks no
        // tab, so the contacts tab is the one showing when the screen opens.
        people.logIn("ada@example.org").findViewById(R.id.profileItem).performClick();
        app.settle().findViewById(R.id.connectionsBtn).performClick();
        invite = (InviteConnectionsActivity) app.settle();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The fragment of the tab of that type. */
    private <T extends KifiRecyclerViewFragment> T tab(Class<T> type) {
        // Searches every fragment the activity's support manager holds and returns the first one
        // of the requested class; the AssertionError fails the test when that tab was never added.
        for (Fragment fragment : invite.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, not the adapter's data, so a label is seen only once
        // its row is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // Rows without a name view are read from their title view instead; a row with neither
            // would throw a NullPointerException.
            names.add((name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private View row(RecyclerView list, String name) {
        // A missing label makes indexOf return -1, getChildAt(-1) return null, and the caller's
        // click fail with a NullPointerException.
        return list.getChildAt(names(list).indexOf(name));
    }

    private Intent started() {
        // Each call takes the next started intent off the shadow's queue, so successive calls read
        // launches in the order they happened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aContactGetsTheServersInviteByTextOrMail() {
        RecyclerView contacts = tab(LocalContactsFragment.class).getRecyclerView();
        // The names are compared as an ordered list, so the rows from both the email and the phone
        // queries must appear in exactly this order.
        assertTrue(app.idleUntil(() -> names(contacts).equals(Arrays.asList("Amy Pond", "Rory Williams"))));

        row(contacts, "Amy Pond").performClick();
        Intent sms = started();
        // The phone number loses its formatting in the sms URI: "(555) 123-4567" becomes
        // "5551234567".
        assertEquals("sms:5551234567", sms.getDataString());
        // The invite link ends with the inviter's user id, so the expected text is built from
        // adaId read in setUp.
        assertEquals("Come join Ada on Shelfmark: https://www.app.example/i/" + adaId, sms.getStringExtra("sms_body"));
        row(contacts, "Rory Williams").performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of the SENDTO data is expected to be the bare address.
        assertEquals("rory@example.org", mail.getData().getSchemeSpecificPart());
        assertEquals("Ada invites you to Shelfmark", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void appUsersAreRecommendedAndSearchedAndARequestIsRecorded() {
        invite.findViewById(R.id.kifiTabBtn).performClick();
        RecyclerView users = tab(KifiConnectionsFragment.class).getRecyclerView();
        // The recommendations are expected to be exactly a heading and one user; the third account
        // shows up only through search below.
        List<String> recommended = Arrays.asList("PEOPLE YOU SHOULD KNOW", "Bob Tester");
        assertTrue(app.idleUntil(() -> names(users).equals(recommended)));
        row(users, "Bob Tester").findViewById(R.id.friendIcon).performClick();
        // The confirmation text is searched for in the whole window, not only inside the clicked
        // row.
        assertTrue(app.idleUntil(() -> AppDriver.visibleTexts(invite.getWindow().getDecorView()).contains("Invite Sent")));
        String bobId = app.backend.state().userByEmail("bob@example.org").id;
        // requestTime turns non-null once the stub backend has recorded a request from the inviter
        // to the invitee.
        assertTrue(app.idleUntil(() -> app.backend.state().content().requestTime(adaId, bobId) != null));

        TextView box = tab(KifiConnectionsFragment.class).getSearchBox();
        // A query that matches no one empties the list; clearing the box later must bring back the
        // exact recommended list, heading included.
        box.setText("qwxz");
        assertTrue(app.idleUntil(() -> names(users).isEmpty()));
        box.setText("cy");
        // The lower-case query still finds "Cy Tester", so matching ignores case.
        assertTrue(app.idleUntil(() -> names(users).equals(Arrays.asList("Cy Tester"))));
        box.setText("");
        assertTrue(app.idleUntil(() -> names(users).equals(recommended)));
    }

    @Test
    public void anotherAppGetsTheInviteThroughTheLinkDialog() {
        invite.findViewById(R.id.otherTabBtn).performClick();
        RecyclerView apps = tab(InviteViaOtherAppsFragment.class).getRecyclerView();
        assertTrue(app.idleUntil(() -> names(apps).contains("Invite via SMS")));
        row(apps, "Invite via SMS").performClick();
        // The dialog's button can only be found once the dialog is shown, so the test waits until
        // the lookup stops returning null.
        assertTrue(app.idleUntil(() -> invite.findViewById(R.id.goToBtn) != null));
        assertEquals("Go to SMS", ((TextView) invite.findViewById(R.id.goToBtn)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The invite text is already on the clipboard when the dialog appears, before the go-to
        // button is pressed.
        assertEquals("Come join Ada on Shelfmark: https://www.app.example/i/" + adaId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.findViewById(R.id.goToBtn).performClick();
        // The go-to button starts an activity with a bare "sms:" URI that carries no recipient.
        assertEquals("sms:", started().getDataString());
    }
}
