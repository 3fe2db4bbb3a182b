/*
 * Shows one user's profile from a UserData read from saved state or intent extras under
 * "USER_DATA", hosting the profile fragment tagged "VIEW_PROFILE". Start opens it with no window
 * transition when profile animations are enabled, otherwise with the default in transition. finish
 * mirrors this: when animations are on and the fragment exists, the fragment plays its exit
 * animation and only then does the activity really finish, again with no window transition.
 * onSaveInstanceState always writes the user data back, so recreation shows the same user.
 */
package com.obmerix.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obmerix.R;
import com.obmerix.app.KifiActionBarActivity;
import com.obmerix.extras.Utils;
import com.obmerix.fragments.profile.ProfileFragment;
import com.obmerix.fragments.profile.ProfileFragment.UserData;
import com.obmerix.helpers.ActivityTransitionHelper;
import com.obmerix.models.MeModel;

import org.parceler.Parcels;

public class ProfileActivity  extends KifiActionBarActivity {
    private UserData userData;

    public ProfileActivity() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.inject(this);
        // Saved state is preferred over the launching intent, so a recreated screen keeps the user
        // it had.
        Bundle bundle;
        if (savedInstanceState != null)
            bundle = savedInstanceState;
        else
            bundle = getIntent().getExtras();

        final String USER_DATA = "USER_DATA";
        if (bundle.containsKey(USER_DATA)) {
            userData = Parcels.unwrap(bundle.getParcelable(USER_DATA));
        } else {
            // Without user data, a UserData built from an empty string is shown instead.
            userData = new UserData("");
        }
        setTitle(Utils.getFullnameString(userData.firstName, userData.lastName));
        View friendRequestBtn = getToolBar().getCustomView().findViewById(R.id.friendRequestBtn);
        friendRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The lookup by tag keeps a recreated activity from adding a second profile fragment on
        // top of the restored one.
        if (getSupportFragmentManager().findFragmentByTag("VIEW_PROFILE") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ProfileFragment.newInstance(userData), "VIEW_PROFILE")
                    .commit();
        }
    }

    @Override
    protected int getCustomActionBarViewLayoutId() {
        return R.layout.action_bar_profile;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        // The count is read before super.onBackPressed, which may pop a back-stack entry; only
        // when nothing was there to pop does the activity close, so only then is the out
        // transition applied.
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();
        super.onBackPressed();
        if (entryCount == 0)
            ActivityTransitionHelper.defaultOut(this);
    }

    @Override
    public void finish() {
        ProfileFragment fragment = ((ProfileFragment)getSupportFragmentManager().findFragmentByTag("VIEW_PROFILE"));
        if (fragment != null && MeModel.profileAnimationsEnabled(this)) {
            // super.finish runs inside the callback, after the exit animation ends;
            // overridePendingTransition(0, 0) then suppresses the window animation.
            fragment.exitAnimation(new Runnable() {
                @Override
                public void run() {
                    // Calling ProfileActivity.super.finish bypasses this override, so the exit
                    // animation is not started a second time.
                    ProfileActivity.super.finish();
                    ProfileActivity.this.overridePendingTransition(0, 0);
                }
            });
        } else {
            super.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, whether the data came from the intent or from
        // saved state.
        outState.putParcelable("USER_DATA", Parcels.wrap(userData));
    }

    /**
     * Filled by the generated view injector when ButterKnife.inject runs in onCreate.
     */
    @InjectView(R.id.container) View container;

    public static void Start(Activity activity, UserData data) {
        Intent intent = new Intent();
        intent.setClass(activity, ProfileActivity.class);
        intent.putExtra("USER_DATA", Parcels.wrap(data));
        activity.startActivity(intent);

        // Matches finish: with profile animations on, both the window enter and exit transitions
        // are suppressed.
        if (MeModel.profileAnimationsEnabled(activity))
            activity.overridePendingTransition(0, 0);
        else
            ActivityTransitionHelper.defaultIn(activity);
    }
}
