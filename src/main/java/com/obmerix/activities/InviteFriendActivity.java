/*
 * Hosts a friend-invite list whose kind comes from the "com.obmerix.TYPE" extra, and wires the
 * toolbar's back button. When the Facebook variant is shown, its fragment reports connection
 * results here: success marks that fragment connected, failure shows an error bar.
 */
package com.obmerix.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.app.KifiFragments;
import com.obmerix.extras.AnyBar;
import com.obmerix.fragments.friends.FacebookListFragment;
import com.obmerix.fragments.friends.InviteFriendListFragment;
import com.obmerix.helpers.ActivityTransitionHelper;

public class InviteFriendActivity extends KifiActionBarActivity implements FacebookListFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("com.obmerix.TYPE");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The Facebook type has its own fragment, which links the Facebook account.
        Fragment fragment = KifiFragments.INVITE_FACEBOOK.equals(type) ? FacebookListFragment.newInstance(type) : InviteFriendListFragment.newInstance(type);
        // Every onCreate replaces the container's fragment with a new one; the "FRIENDS" tag lets
        // the Facebook callbacks find it again.
        fragmentManager.beginTransaction().replace(R.id.container, fragment, "FRIENDS").commit();

        super.setTitle("Invite Friends");
        View tb = getToolBar().getCustomView();

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes and then plays the exit transition, in the same order as onBackPressed
                // below.
                InviteFriendActivity.this.finish();
                ActivityTransitionHelper.defaultOut(InviteFriendActivity.this);
            }
        };
        tb.findViewById(R.id.back).setOnClickListener(backListener);
    }
    @Override
    public FacebookListFragment.UiCallbacks getFacebookListUiCallbacks() {
        return new FacebookListFragment.UiCallbacks() {
            // Finds the hosted fragment by its "FRIENDS" tag and casts it to FacebookListFragment,
            // which matches the fragment onCreate picks for the Facebook type.
            @Override
            public void onFacebookSuccess() {
                ((FacebookListFragment) getSupportFragmentManager().findFragmentByTag("FRIENDS")).setConnected(true);
            }

            @Override
            public void onFacebookFailed() {
                AnyBar.forStyle(AnyBar.Style.FULL_ERROR).message("Sorry, unable to connect to Facebook").icon(R.drawable.ic_toast_error_default).show(InviteFriendActivity.this);
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition runs after the default back handling has finished the activity.
        ActivityTransitionHelper.defaultOut(this);
    }
}
