/*
 * Lets the user connect a Facebook account and invite Facebook friends. onCreateView injects the
 * views and creates a UiLifecycleHelper whose status callback forwards to onSessionStateChange.
 * For the INVITE_FACEBOOK type it also wires the connect button to a hidden LoginButton and the
 * invite button to a Facebook message dialog. When the session opens, the access token is sent to
 * the backend to link the account, the progress dialog is dismissed, and the outcome goes to the
 * host activity's UiCallbacks. The lifecycle overrides forward each event to uiHelper, so they
 * depend on onCreateView having created it.
 */
package com.obmerix.fragments.friends;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.gson.JsonObject;
import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.events.FriendEvents;
import com.obmerix.fragments.kifi.KifiBaseFragment;
import com.obmerix.models.ConnectionModel;
import com.obmerix.models.MeModel;
import com.obmerix.network.KifiBackend;
import com.obmerix.storage.UserStorage;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

public class FacebookListFragment extends KifiBaseFragment {

    @InjectView(R.id.connectBtn)
    View connectBtn;
    @InjectView(R.id.connectDescription)
    TextView connectDescription;
    @InjectView(R.id.inviteBtn)
    View inviteBtn;

    boolean shouldShowFacebookInviteHeader = false;
    private ProgressDialog dialog;
    /**
     * Set by newInstance rather than stored in the arguments Bundle; it survives recreation only
     * through the "TYPE" key written in onSaveInstanceState.
     */
    private String fragmentType;
    /**
     * Set to "facebook" only for the INVITE_FACEBOOK type. onReceivedConnections needs this value
     * before it reveals the invite button.
     */
    private String network;

    /**
     * Stays null unless the builder could present when the view was created.
     */
    FacebookDialog fbDialog = null;

    private UiLifecycleHelper uiHelper;
    @InjectView(R.id.facebookShadowedBtn)
    LoginButton facebookShadowedBtn;
    /**
     * Remembered so onCreateView can reapply a connected state that was set before the views
     * existed.
     */
    boolean connected = false;

    public static FacebookListFragment newInstance(String type) {
        FacebookListFragment fragment = new FacebookListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.fragmentType = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_facebook_list, container, false);
        ButterKnife.inject(this, root);

        // Replays the stored flag now that connectBtn and connectDescription are injected.
        setConnected(connected);

        uiHelper = new UiLifecycleHelper(getActivity(), new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState sessionState, Exception e) {
                onSessionStateChange(session, sessionState, e);
        }});
        uiHelper.onCreate(savedInstanceState);

        // setFragment sends the login result to this fragment's onActivityResult, which passes it
        // on to uiHelper.
        facebookShadowedBtn.setReadPermissions("email", "public_profile", "user_friends");
        facebookShadowedBtn.setFragment(this);

        // A saved type takes precedence over the one given to newInstance.
        if (savedInstanceState != null) {
            fragmentType = savedInstanceState.getString("TYPE");
        }

        if ("INVITE_FACEBOOK".equals(fragmentType)) {
            network = "facebook";

            // The layout's text is treated as a format pattern, and its placeholder is filled with
            // "facebook".
            connectDescription.setText(String.format(connectDescription.getText().toString(), "facebook"));

            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.Get().userClickedPage("friends", "connect").addProperty("source", "facebook").send();
                    // A click on the hidden LoginButton starts the Facebook login. The cancelable
                    // progress dialog stays up until onSessionStateChange calls tryDialogDismiss.
                    facebookShadowedBtn.performClick();
                    dialog = ProgressDialog.show(activity(), null, "Authenticating...", true, true);
                }
            });

            // When nothing is stored under "ME", an empty MeModel supplies the name used in the
            // invite title.
            final MeModel me = UserStorage.get(activity()).get("ME", MeModel.class, new MeModel());
            final FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(activity())
                    .setLink("https://www.pinwell.example/get")
                    .setName(String.format("%s has invited you to join Pinwell!", me.getFullName()))
                    .setCaption("Try Pinwell, the best way to organize, discover, and share.")
                    .setPicture("https://www.pinwell.example/assets/android/logo.png")
                    .setDescription("Pinwell is a remarkable new way to collect, discover, and share knowledge. " +
                            "Powered by people, search, and recommendations.")
                    .setFragment(this);

            if (builder.canPresent()) {
                fbDialog = builder.build();
            }

            inviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.Get().userClickedPage("friends", "invite").addProperty("source", "facebook").send();
                    // canPresent is checked again at click time. When it is false, the user is
                    // sent to a store listing instead of the dialog.
                    if (builder.canPresent()) {
                        fbDialog.present();
                    } else {
                        // Messenger is missing, send the user to its store page
                        Intent openFacebookIntent = new Intent(Intent.ACTION_VIEW);
                        openFacebookIntent.setData(Uri.parse("market://details?id=com.facebook.orca"));
                        startActivity(openFacebookIntent);
                    }
                }
            });

        }

        return root;
    }

    /**
     * An opened session links the account through the backend. A change from OPENING to closed,
     * such as a cancelled login, only dismisses the spinner. Any other transition does nothing.
     */
    private void onSessionStateChange(Session session, SessionState prevState, Exception e) {
        SessionState state = session.getState();
        if (state.isOpened()) {
            // isValid is checked again inside the continuation because the continuation runs later
            // on the UI thread, after the network call.
            if (isValid()) {
                KifiBackend.Get().SocialLink().linkFacebook(activity(), session.getAccessToken()).continueWith(new Continuation<JsonObject, Object>() {
                    @Override
                    public Object then(Task<JsonObject> task) throws Exception {
                        // The spinner is dismissed before checking the outcome, so it closes on
                        // both success and failure.
                        tryDialogDismiss();

                        if (task.getError() == null) {
                            if (isValid()) {
                                getCallbacks().onFacebookSuccess();
                            }
                        } else {
                            if (isValid()) {
                                getCallbacks().onFacebookFailed();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else if (prevState == SessionState.OPENING && state.isClosed()) {
            if (isValid()) {
                tryDialogDismiss();
            }
        }
    }

    /**
     * dialog is null when the session opened without the connect button being pressed, and dismiss
     * can throw IllegalArgumentException when its window is no longer attached. Both cases are
     * only logged.
     */
    private void tryDialogDismiss() {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Timber.d("Dialog not attached for some reason", e);
        } catch (NullPointerException e) {
            Timber.d("Dialog is null", e);
        }
    }

    /**
     * Reacts only to Facebook connection events while this fragment is in Facebook mode. The
     * invite button is shown only when the list is non-empty, and the change is posted to the UI
     * thread.
     */
    @Subscribe
    public void onReceivedConnections(FriendEvents.Connections event) {
        ArrayList<ConnectionModel> data = null;

        if (event.type == FriendEvents.Connections.Type.FACEBOOK && "facebook".equals(network)) {
            data = event.connections;
        }

        if (data != null) {
            if (data.size() > 0) {
                activity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("facebook".equals(network)) {
                            inviteBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written here so onCreateView can restore the type after recreation.
        outState.putString("TYPE", fragmentType);
        uiHelper.onSaveInstanceState(outState);
    }

    public interface UiCallbacks {
        public void onFacebookSuccess();
        public void onFacebookFailed();
    }

    public interface Callbacks {
        public UiCallbacks getFacebookListUiCallbacks();
    }

    UiCallbacks callbacks = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        callbacks = ((Callbacks) activity).getFacebookListUiCallbacks();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is cleared, getCallbacks returns a no-op implementation.
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a true value changes the views, and only while isValid holds. Setting false leaves the
     * button and text as they are.
     */
    public void setConnected(boolean value) {
        connected = value;
        if (connected && isValid()) {
            connectBtn.setVisibility(View.INVISIBLE);
            connectDescription.setText("You've connected your Facebook to Pinwell! Your friends will be automatically added!");
        }
    }

    /**
     * The no-op fallback lets the backend continuation report a result after detach without
     * checking for null.
     */
    private UiCallbacks getCallbacks() {
        if (callbacks == null) {
            return new UiCallbacks() {
                @Override
                public void onFacebookSuccess() {

                }

                @Override
                public void onFacebookFailed() {

                }
            };
        }

        return callbacks;
    }
}
