/*
 * Shows the welcome screen to signed-out users and sends them on to the login or signup screen,
 * carrying over any extras and data URI the activity was launched with. onCreate installs the
 * welcome fragment and records the launching intent. onNewIntent replaces that intent, so a later
 * click forwards the newest launch. onResume closes the screen once the stored login flag is set
 * and otherwise calls the soft logout helper. The fragment gets its click handlers through
 * getWelcomeUiCallbacks.
 */
package com.obmerix.activities.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obmerix.R;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.WhoAreYouFragment;
import com.obmerix.fragments.welcome.WelcomeFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.storage.AppStorage;
import com.obmerix.utils.SessionUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WelcomeActivity extends FragmentActivity implements WelcomeFragment.Callbacks{

    /**
     * Holds the last intent delivered to this activity. The click handlers read it at click time,
     * so they copy extras and data from the most recent launch rather than the first.
     */
    Intent receivedIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.container, WelcomeFragment.newInstance())
                .commit();

        Utils.hideKeyboard(getWindow().getDecorView());

        receivedIntent = getIntent();

        WhoAreYouFragment.getPersonas(this, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.receivedIntent = intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with Calligraphy here, before any view is inflated, so the
        // inflated views pick up its font handling.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume. Coming back here after logging in or signing up closes
        // the welcome screen instead of showing it again.
        boolean logged_in = AppStorage.get(this).getBoolean("LOGGED_IN");
        if (logged_in) {
            finish();
        } else {
            SessionUtils.softLogout(this);
        }
    }

    @Override
    public WelcomeFragment.UiCallbacks getWelcomeUiCallbacks() {
        // A new callbacks object is built on each call. Both handlers build the same forwarding
        // intent and differ only in the target activity class.
        return new WelcomeFragment.UiCallbacks() {
            @Override
            public void onClickedLogin() {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, LoginActivity.class);
                // The extras and the data URI are each copied only when present, so an intent with
                // neither still opens the target screen.
                if (receivedIntent != null) {
                    if (receivedIntent.getExtras() != null) {
                        intent.putExtras(receivedIntent.getExtras());
                    }
                    if (receivedIntent.getData() != null) {
                        intent.setData(receivedIntent.getData());
                    }
                }
                startActivity(intent);
                ActivityTransitionHelper.defaultIn(WelcomeActivity.this);
            }

            @Override
            public void onClickedSignup() {
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, SignUpActivity.class);
                if (receivedIntent != null) {
                    if (receivedIntent.getExtras() != null) {
                        intent.putExtras(receivedIntent.getExtras());
                    }
                    if (receivedIntent.getData() != null) {
                        intent.setData(receivedIntent.getData());
                    }
                }
                startActivity(intent);
                ActivityTransitionHelper.defaultIn(WelcomeActivity.this);
            }
        };
    }

    public static void Start(Activity activity, boolean newTask) {
        Intent intent = new Intent();
        intent.setClass(activity, WelcomeActivity.class);
        if (newTask) {
            // When newTask is true, these flags clear the existing task so that the welcome screen
            // starts a fresh one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
