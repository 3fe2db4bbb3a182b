package com.obmerix.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.friends.InviteFriendListFragment;
import com.obmerix.helpers.ActivityTransitionHelper;

public class InviteFriendActivity extends KifiActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passed straight to the list fragment and may be null if the intent has no such extra.
        String type = getIntent().getStringExtra("com.obmerix.TYPE");

        FragmentManager fragmentManager = getSupportFragmentManager();
        InviteFriendListFragment fragment = InviteFriendListFragment.newInstance(type);
        // There is no savedInstanceState check, so on recreation a fresh fragment replaces the
        // restored one.
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();

        super.setTitle("Invite Friends");
        View tb = getToolBar().getCustomView();

        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar back button gives the same exit transition as the system back key.
                InviteFriendActivity.this.finish();
                ActivityTransitionHelper.defaultOut(InviteFriendActivity.this);
            }
        };
        tb.findViewById(R.id.back).setOnClickListener(backListener);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }
}
