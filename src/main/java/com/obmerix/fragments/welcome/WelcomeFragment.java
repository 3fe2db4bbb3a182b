/*
 * Shows the landing screen with signup and login buttons. onCreateView inflates the layout, and
 * ButterKnife.inject wires both buttons to onClickedSignup and onClickedLogin. Each handler sends
 * an analytics event and forwards the tap to the host activity's UiCallbacks. Those callbacks are
 * fetched in onAttach and cleared in onDestroy, with a no-op fallback when they are null.
 */
package com.obmerix.fragments.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obmerix.R;
import com.obmerix.analytics.Tracker;
import com.obmerix.fragments.kifi.KifiBaseFragment;

public class WelcomeFragment extends KifiBaseFragment {

    UiCallbacks callbacks;

    public static WelcomeFragment newInstance() {
        WelcomeFragment fragment = new WelcomeFragment();

        // An empty arguments bundle; this fragment needs no input.
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_welcome, container, false);
        // Must run after inflation so the @OnClick ids can be found in v.
        ButterKnife.inject(this, v);
        return v;
    }

    @OnClick(R.id.signup)
    void onClickedSignup() {
        Tracker.Get().visitorClickedPage("landing", "tapSignup").send();
        getCallbacks().onClickedSignup();
    }

    @OnClick(R.id.login)
    void onClickedLogin() {
        Tracker.Get().visitorClickedPage("landing", "tapLogin").send();
        getCallbacks().onClickedLogin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callbacks, or this cast throws ClassCastException.
        callbacks = ((Callbacks)activity).getWelcomeUiCallbacks();
        Tracker.Get().visitorViewedPage("landing").send();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        callbacks = null;
    }

    private UiCallbacks getCallbacks() {
        // Returns a no-op when the callbacks have been cleared, so a late click does nothing
        // instead of throwing.
        return callbacks == null ? new UiCallbacks() {
            @Override
            public void onClickedLogin() {

            }

            @Override
            public void onClickedSignup() {

            }
        } : callbacks;
    }

    public static interface UiCallbacks {
        void onClickedSignup();
        void onClickedLogin();
    }

    public static interface Callbacks {
        UiCallbacks getWelcomeUiCallbacks();
    }
}
