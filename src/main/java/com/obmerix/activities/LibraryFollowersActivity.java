/*
 * Lists the followers of one library in a FollowersFragment, titled "Followers" with the library's
 * name as subtitle. The library model is read from the intent on first creation and from saved
 * state afterwards, both under "com.obmerix.LIBRARY_DATA".
 */
package com.obmerix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.library.FollowersFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.LibraryModel;

import org.parceler.Parcels;

public class LibraryFollowersActivity extends KifiActionBarActivity {
    LibraryModel library;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The fragment is added without a tag and only on first creation; after recreation the
        // fragment manager restores it.
        if (savedInstanceState == null) {
            library = Parcels.unwrap(getIntent().getParcelableExtra("com.obmerix.LIBRARY_DATA"));
            fragmentManager.beginTransaction().add(R.id.container, FollowersFragment.newInstance(library)).commit();
        } else {
            library = Parcels.unwrap(savedInstanceState.getParcelable("com.obmerix.LIBRARY_DATA"));
        }

        setTitle("Followers");
        // The library is needed here, so the intent or the saved state must carry it; Start always
        // puts it in the intent.
        setSubtitle(library.getName());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("com.obmerix.LIBRARY_DATA", Parcels.wrap(library));
    }

    public static void Start(Activity activity, LibraryModel library) {
        Intent i = new Intent(activity, LibraryFollowersActivity.class);
        i.putExtra("com.obmerix.LIBRARY_DATA", Parcels.wrap(library));
        // Started with startActivity, not for a result, so nothing is returned to the caller.
        activity.startActivity(i);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
