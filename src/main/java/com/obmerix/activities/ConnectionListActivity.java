package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.friends.ConnectionListFragment;
import com.obmerix.helpers.ActivityTransitionHelper;

/**
 * Lists the user's connections and pending friend requests.
 */
public class ConnectionListActivity extends KifiActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Connections");

        // After recreation the fragment manager restores the list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ConnectionListFragment.newInstance(), "CONNECTION_LIST")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    public static void Start(Activity activity) {
        Intent intent = new Intent(activity, ConnectionListActivity.class);
        activity.startActivity(intent);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
