/*
 * Screen for inviting people either to the network or, when a library is passed in, to that
 * library. onCreate restores the launch data, builds three fragments shown in a ViewPager with tab
 * buttons and an underline indicator, and starts async requests for an invite link and invite
 * texts. The fragments call back through the Callbacks interfaces to send invites, open SMS or
 * email apps, or log clicks. The contacts and other-apps callbacks read the shared inviteInfo
 * field, which starts as a default and is replaced when the backend answers. Start builds the
 * intent with launch data under the "DATA" key.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.events.FriendEvents;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.connections.KifiConnectionsFragment;
import com.obmerix.fragments.connections.LocalContactsFragment;
import com.obmerix.fragments.friends.InviteViaOtherAppsFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.ConnectionModel;
import com.obmerix.models.InviteInfoModel;
import com.obmerix.models.LibraryInviteRecipientModel;
import com.obmerix.models.LibraryModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.RecommendedUserModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.search.UserSearchModel;
import com.obmerix.network.KifiBackend;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lib.core.ModelCollection;

import org.parceler.Parcel;
import org.parceler.Parcels;

public class InviteConnectionsActivity extends KifiActionBarActivity implements KifiConnectionsFragment.Callbacks, LocalContactsFragment.Callbacks, InviteViaOtherAppsFragment.Callbacks {
    /**
     * Page indices used by the adapter, the tab buttons, the title and pageSelected; they must
     * stay 0 to 2 to match getCount's 3.
     */
    public static final int POSITION_CONTACTS = 0;
    public static final int POSITION_KIFI = 1;
    public static final int POSITION_OTHER = 2;

    @InjectView(R.id.viewPager) ViewPager viewPager;
    @InjectView(R.id.indicator) UnderlinePageIndicator titleIndicator;
    @InjectView(R.id.contactsTabBtnText) TextView contactsTabBtnText;
    @InjectView(R.id.kifiTabBtnText) TextView kifiTabBtnText;
    @InjectView(R.id.otherTabBtnText) TextView otherTabBtnText;

    private KifiConnectionsFragment kifiConnectionsFragment;
    private InviteViaOtherAppsFragment inviteViaOtherAppsFragment;
    private LocalContactsFragment contactsFragment;

    private int activeColor;
    private int defaultColor;

    /**
     * Overwritten by performAndGetConnectionsTask with the list the server returns.
     */
    private ModelCollection<ConnectionModel> connections = new ModelCollection<>(ConnectionModel.class);
    /**
     * Set to a default in onCreate before any fragment callback can run, then overwritten when the
     * invite-info request succeeds.
     */
    private InviteInfoModel inviteInfo = null;
    /**
     * Filled asynchronously from the invite-link request; it stays null until that request
     * succeeds.
     */
    private String inviteLink;

    /**
     * launchData is not null once onCreate has run. library mirrors launchData.library, and
     * whether it is null selects library-invite or network-invite behavior throughout.
     */
    private InviteConnectionsData launchData;
    private LibraryModel library;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_connections;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.inject(this);

        // Intent extras win over saved state: savedInstanceState is consulted only when the intent
        // carries no extras, as with the no-argument Start. Example: an activity launched through
        // Start(activity) and later recreated reads the saved "DATA" bundle here.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = savedInstanceState;
        }
        if (args != null && args.containsKey("DATA")) {
            launchData = Parcels.unwrap(args.getParcelable("DATA"));
        }

        // Fallback when no data was found: library and startPage stay null, so the screen opens in
        // network-invite mode on page 0.
        if (launchData == null) {
            launchData = new InviteConnectionsData();
        }

        library = launchData.library;

        getToolBar().getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        inviteViaOtherAppsFragment = InviteViaOtherAppsFragment.newInstance();
        contactsFragment = LocalContactsFragment.newInstance();

        // The fragment type follows the mode: MY_CONNECTIONS with a library, OTHER_CONNECTIONS
        // without one. onMyConnectionClicked below relies on library being set.
        if (library != null) {
            kifiConnectionsFragment = KifiConnectionsFragment.newInstance(KifiConnectionsFragment.Type.MY_CONNECTIONS);
        } else {
            kifiConnectionsFragment = KifiConnectionsFragment.newInstance(KifiConnectionsFragment.Type.OTHER_CONNECTIONS);
        }

        defaultColor = getResources().getColor(R.color.white);
        activeColor = getResources().getColor(R.color.kifi_accent);

        // With three pages, a limit of 2 keeps every page's fragment alive whichever page is
        // current, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ScreenSlidePagerAdapter(getSupportFragmentManager()));
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        titleIndicator.setFades(false);
        // Calling pageSelected directly sets the title and tab alpha for the start page. The pager
        // already sits on item 0, so selecting it again sends no page-change event.
        int startPage = launchData.startPage == null ? 0 : launchData.startPage;
        viewPager.setCurrentItem(startPage);
        pageSelected(startPage);

        // The link is stored only on success; a failed request leaves inviteLink null.
        KifiBackend.Get().Friends().getInviteLink().onSuccess(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                inviteLink = task.getResult();
                return null;
            }
        });

        // Each branch tracks a page view and installs a default inviteInfo right away, so
        // callbacks have text before the network answers. It then overwrites that default with the
        // server's version on success.
        if (library == null) {
            setTitle("Expand your network");
            Tracker.Get().userViewedPage("inviteToKifi").send();
            inviteInfo = InviteInfoModel.getDefaultConnectInviteInfo(getApplicationContext());
            KifiBackend.Get().Invites().getConnectInviteInfo().onSuccess(new Continuation<InviteInfoModel, Object>() {
                @Override
                public Object then(Task<InviteInfoModel> task) throws Exception {
                    inviteInfo = task.getResult();
                    return null;
                }
            });
        } else {
            Tracker.Get().userViewedPage("shareLibrary").send();
            inviteInfo = InviteInfoModel.getDefaultLibraryInviteInfo(library);
            KifiBackend.Get().Invites().getLibraryInviteInfo(library.getId()).onSuccess(new Continuation<InviteInfoModel, Object>() {
                @Override
                public Object then(Task<InviteInfoModel> task) throws Exception {
                    inviteInfo = task.getResult();
                    return null;
                }
            });
        }

    }

    /**
     * Retitles only in library mode. The owner comparison picks "your" or "this"; for example, an
     * owner id equal to the current user's id on POSITION_KIFI gives "Invite connections to your
     * library". The contacts and other pages share the same title.
     */
    private void maybeChangeTitle(int position) {
        if (library != null) {
            String qualifier;
            if (library.owner.getId().equals(MeModel.Get(this).getId())) {
                qualifier = "your";
            } else {
                qualifier = "this";
            }

            if (position == POSITION_CONTACTS) {
                setTitle("Invite friends to " + qualifier + " library");
            } else if (position == POSITION_KIFI) {
                setTitle("Invite connections to " + qualifier + " library");
            } else if (position == POSITION_OTHER) {
                setTitle("Invite friends to " + qualifier + " library");
            }
        }
    }

    /**
     * Called from the page-change listener and once from onCreate. It draws the selected tab's
     * label at full alpha and the other two at 0.6, and tracks a page view for that tab.
     */
    private void pageSelected(int position) {
        maybeChangeTitle(position);
        if (position == POSITION_CONTACTS) {
            Tracker.Get().userViewedPage("contacts").send();
            contactsTabBtnText.setAlpha(1.0f);
            kifiTabBtnText.setAlpha(0.6f);
            otherTabBtnText.setAlpha(0.6f);
        } else if (position == POSITION_KIFI) {
            Tracker.Get().userViewedPage("kifiFriends").send();
            contactsTabBtnText.setAlpha(0.6f);
            kifiTabBtnText.setAlpha(1.0f);
            otherTabBtnText.setAlpha(0.6f);
        } else if (position == POSITION_OTHER) {
            Tracker.Get().userViewedPage("other").send();
            contactsTabBtnText.setAlpha(0.6f);
            kifiTabBtnText.setAlpha(0.6f);
            otherTabBtnText.setAlpha(1.0f);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores launchData under the same "DATA" key that onCreate reads, so a recreated activity
        // started without extras keeps its mode and start page.
        if (launchData != null) {
            outState.putParcelable("DATA", Parcels.wrap(launchData));
        }
    }

    /**
     * Requests the user's connections, keeps only those whose networkType is "email", sorts them
     * by label and posts them on the event bus as an EMAIL Connections event. continueWith runs
     * even when the request fails, so the error check skips everything in that case. runOnUiThread
     * delivers the event on the main thread.
     */
    private Task performAndGetConnectionsTask() {
        return KifiBackend.Get().Users().connections().continueWith(new Continuation<ModelCollection<ConnectionModel>, Object>() {
            @Override
            public Object then(Task<ModelCollection<ConnectionModel>> task) throws Exception {
                if (task.getError() == null) {
                    connections = task.getResult();
                    final ArrayList<ConnectionModel> emailConnections = new ArrayList<ConnectionModel>();

                    // Walking from the end only affects the order before sorting; the final order
                    // comes from the label comparison.
                    for(int i = connections.size()-1; i >= 0; i--) {
                        ConnectionModel conn = connections.get(i);
                        if ("email".equals(conn.networkType)) {
                            if (emailConnections.size() == 0) {
                            }
                            emailConnections.add(conn);
                        }
                    }

                    Collections.sort(emailConnections, new Comparator<ConnectionModel>() {
                        @Override
                        public int compare(ConnectionModel conn1, ConnectionModel conn2) {
                            return conn1.label.compareTo(conn2.label);
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.Bus().post(new FriendEvents.Connections(emailConnections, FriendEvents.Connections.Type.EMAIL));
                        }
                    });
                }
                return null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition is applied after super.onBackPressed has started finishing the
        // activity.
        ActivityTransitionHelper.defaultOut(this);
    }

    /**
     * Tab buttons only move the pager; the page-change listener then calls pageSelected to update
     * the title, alpha and tracking.
     */
    @OnClick(R.id.kifiTabBtn)
    public void onClickedKifiTab(View v) {
        viewPager.setCurrentItem(POSITION_KIFI);
    }

    @OnClick(R.id.contactsTabBtn)
    public void onClickedFacebookTab(View v) {
        viewPager.setCurrentItem(POSITION_CONTACTS);
    }

    @OnClick(R.id.otherTabBtn)
    public void onClickedEmailTab(View v) {
        viewPager.setCurrentItem(POSITION_OTHER);
    }

    @Override
    public KifiConnectionsFragment.UiCallbacks getKifiConnectionsCallbacks() {
        // onMyConnectionClicked sends a library invite for one user, built as a
        // LibraryInviteRecipientModel of type "user" in a one-element list, so it needs library to
        // be set. Recommended and search clicks send a plain friend invite by user id instead.
        return new KifiConnectionsFragment.UiCallbacks() {
            @Override
            public void onMyConnectionClicked(final UserModel user) {
                final LibraryInviteRecipientModel model = new LibraryInviteRecipientModel();
                model.type = "user";
                model.id = user.getId();
                KifiBackend.Get().Libraries().invite(library.getId(), "You've been invited to a kifi library", new ArrayList<LibraryInviteRecipientModel>() {
                    {
                        add(model);
                    }
                });
            }

            @Override
            public void onRecommendedConnectionClicked(RecommendedUserModel user) {
                KifiBackend.Get().Friends().invite(user.getId());
            }

            @Override
            public void onSearchConnectionClicked(UserSearchModel user) {
                KifiBackend.Get().Friends().invite(user.getId());
            }
        };
    }

    /**
     * Used by the SMS callback; the email callback reads the field directly.
     */
    private InviteInfoModel getInviteInfo() {
        return inviteInfo;
    }

    /**
     * Logs a click under the page name for the current mode, with type as the socialNetwork
     * property. For example, trackClick("clickedApp", app) in library mode is logged under
     * "shareLibrary".
     */
    private void trackClick(String action, String type) {
        if (library == null) {
            Tracker.Get().userClickedPage("inviteToKifi", action).addProperty("socialNetwork", type).send();
        } else {
            Tracker.Get().userClickedPage("shareLibrary", action).addProperty("socialNetwork", type).send();
        }
    }

    @Override
    public LocalContactsFragment.UiCallbacks getLocalContactsCallbacks() {
        return new LocalContactsFragment.UiCallbacks() {
            @Override
            public void onPhoneNumberContactClicked(String phoneNumber) {
                trackClick("clickedPerson", "sms");
                // ACTION_VIEW on an sms: URI opens a messaging app for that number, with the
                // invite's sms text prefilled through the sms_body extra.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse("sms:" + phoneNumber));
                sendIntent.putExtra("sms_body", InviteConnectionsActivity.this.getInviteInfo().sms);
                startActivity(sendIntent);
            }

            @Override
            public void onEmailContactClicked(String email) {
                trackClick("clickedPerson", "email");
                // ACTION_SENDTO with a mailto URI targets email apps for that address; the subject
                // and body come from the current inviteInfo.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, inviteInfo.email.subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, inviteInfo.email.body);
                startActivity(emailIntent);
            }
        };
    }

    @Override
    public InviteViaOtherAppsFragment.UiCallbacks getInviteviaOtherAppsCallbacks() {
        // Hands the other-apps fragment the inviteInfo current at call time, so it sees the server
        // version once that has arrived.
        return new InviteViaOtherAppsFragment.UiCallbacks() {
            @Override
            public InviteInfoModel getInviteInfo() {
                return InviteConnectionsActivity.this.inviteInfo;
            }

            @Override
            public void onClickedApp(String app) {
                trackClick("clickedApp", app);
            }
        };
    }

    /**
     * Serves the three fragments built in onCreate instead of creating new ones; positions outside
     * 0 to 2 return null. Titles are empty and every index gets the same icon.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (position == POSITION_KIFI) {
                fragment = kifiConnectionsFragment;
            } else if (position == POSITION_CONTACTS) {
                fragment = contactsFragment;
            } else if (position == POSITION_OTHER) {
                fragment = inviteViaOtherAppsFragment;
            }

            return fragment;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.ic_tag;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Wraps the data with Parcels under "DATA", the key that onCreate and onSaveInstanceState use,
     * then applies the entry transition to the calling activity.
     */
    public static void Start(Activity activity, InviteConnectionsData inviteConnectionsData) {
        Intent intent = new Intent();
        intent.setClass(activity, InviteConnectionsActivity.class);
        intent.putExtra("DATA", Parcels.wrap(inviteConnectionsData));
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }

    /**
     * startPage stays null, so the screen opens on POSITION_CONTACTS.
     */
    public static void Start(Activity activity, LibraryModel library) {
        InviteConnectionsData inviteConnectionsData = new InviteConnectionsData();
        inviteConnectionsData.library = library;
        Start(activity, inviteConnectionsData);
    }

    /**
     * Puts no extras on the intent: onCreate falls back to default data, which means
     * network-invite mode on page 0.
     */
    public static void Start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, InviteConnectionsActivity.class);
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }

    /**
     * Launch parameters carried through the intent and saved state; Parcels.wrap turns them into
     * the Parcelable wrapper. startPage is an Integer so that null can mean the default page 0.
     */
    @Parcel
    static public class InviteConnectionsData {
        public LibraryModel library;

        public Integer startPage;
    }
}
