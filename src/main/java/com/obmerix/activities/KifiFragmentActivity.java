package com.obmerix.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.obmerix.events.AppEvents;
import com.obmerix.extras.ActivityResult;
import com.obmerix.extras.Utils;

/**
 * Base of every app activity. While resumed it is registered on the three event buses, so
 * activities can use @Subscribe methods directly, and it posts AppEvents.OnResume / OnPause.
 * Activity results are held until onResumeFragments and then handed to
 * onActivityResult(ActivityResult), once fragments exist and can receive bus events.
 */
public class KifiFragmentActivity extends FragmentActivity {

    /**
     * Holds only the most recent result until onResumeFragments hands it on; reset afterwards.
     */
    private final ActivityResult activityResult = new ActivityResult();

    @Override
    protected void onResume() {
        super.onResume();

        Utils.Bus().register(this);
        Utils.webSocketBus().register(this);
        Utils.unbufferedBus().register(this);

        Utils.Bus().post(new AppEvents.OnResume());
    }

    @Override
    protected void onPause() {
        super.onPause();

        Utils.Bus().post(new AppEvents.OnPause());

        Utils.Bus().unregister(this);
        Utils.unbufferedBus().unregister(this);
        Utils.webSocketBus().unregister(this);
    }

    /**
     * Android calls this before onResume. The result is only stored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityResult.set(requestCode, resultCode, data);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Called on every resume, with or without a stored result; overrides check hasResults().
        onActivityResult(activityResult);
        activityResult.reset();
    }

    /**
     * Hook for results delivered after fragments are resumed. Overrides call super and check
     * result.hasResults().
     */
    protected void onActivityResult(ActivityResult result) {
    }
}
