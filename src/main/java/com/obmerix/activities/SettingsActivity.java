/*
 * Hosts the settings fragment under a "Settings" title and adds a LOG OUT action to the action bar
 * that passes this activity to the session helper. It is started for result with request code
 * 4007, so the caller receives that code in onActivityResult.
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.SettingsFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.utils.SessionUtils;

public class SettingsActivity extends KifiActionBarActivity {

    public static void Start(Activity activity) {
        Intent i = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(i, 4007);
        ActivityTransitionHelper.defaultIn(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only a fresh start adds the fragment; after recreation the restored one is kept, so the
        // container never holds two copies.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, SettingsFragment.newInstance()).commit();
        }
        setTitle("Settings");
        // The listener passes this activity as the context, so logout runs from the settings
        // screen itself.
        setActionBarAction("LOG OUT", new View.OnClickListener() {
            @Override
            public void onClick(View v) { SessionUtils.logout(SettingsActivity.this); }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }
}
