/*
 * Shows an editing screen for one ProfileModel that Start puts into the intent and that survives
 * recreation through the saved-state bundle. onCreate reads the model from the saved bundle when
 * one exists, otherwise from the intent. Only on first creation does it add the editing fragment
 * under tag "EDIT_PROFILE", so a recreated activity keeps the fragment the framework restores
 * instead of adding a second one. Start and onBackPressed pair the launch and the exit with the
 * helper's default in and out transitions.
 */
package com.obmerix.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.fragments.profile.EditProfileFragment;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.ProfileModel;

import org.parceler.Parcels;

/**
 * Hosts EditProfileFragment for one profile, which arrives in the intent as a Parceler-wrapped
 * ProfileModel under "com.obmerix.PROFILE".
 */
public class EditProfileActivity  extends KifiActionBarActivity {
    ProfileModel profile = null;

    public EditProfileActivity(){}
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);


        if (savedInstanceState != null) {
            // The saved bundle holds "PROFILE" only if profile was non-null when state was saved,
            // so profile can stay null here.
            if (savedInstanceState.containsKey("PROFILE"))
                profile = Parcels.unwrap(savedInstanceState.getParcelable("PROFILE"));
        } else if (getIntent().hasExtra("com.obmerix.PROFILE")) {
            profile = Parcels.unwrap(getIntent().getParcelableExtra("com.obmerix.PROFILE"));
        }
        // The fragment receives the profile once through newInstance; later recreations rely on
        // the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, EditProfileFragment.newInstance(profile), "EDIT_PROFILE")
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The exit transition is applied after super.onBackPressed has started finishing the
        // activity.
        super.onBackPressed();
        ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    protected int getCustomActionBarViewLayoutId() {
        return R.layout.action_bar_edit_profile;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (profile != null)
            outState.putParcelable("PROFILE", Parcels.wrap(profile));
    }

    /**
     * The profile is wrapped with Parcels, matching the Parcels.unwrap call in onCreate under the
     * same extra key.
     */
    public static void Start(FragmentActivity activity, ProfileModel profile) {
        Intent i = new Intent();
        i.putExtra("com.obmerix.PROFILE", Parcels.wrap(profile));
        i.setClass(activity, EditProfileActivity.class);
        activity.startActivity(i);
        ActivityTransitionHelper.defaultIn(activity);
    }
}
