/*
 * Registers ConnectivityChangeReceiver while the app's activities are in use and unregisters it
 * some time after they stop. Lifecycle callbacks record each activity in creation order along with
 * its latest state. A resume registers the receiver if none is registered and cancels any pending
 * unregister, and a pause queues pauseRunnable after PAUSED_TIME_UNTIL_KILL. When the runnable
 * fires, it checks the most recently created live activity and unregisters only if that activity
 * is not started or resumed, so moving between activities keeps the receiver.
 */
package com.obmerix.network;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ConnectivityHandler {
    private Handler handler;
    private Application app;
    /**
     * Activities in creation order, where the last entry counts as the top one. Entries leave only
     * on destroy.
     */
    private ArrayList<Activity> activityStack;
    /**
     * Weak keys let a state entry vanish once its activity is otherwise unreachable;
     * onActivityDestroyed also removes it.
     */
    private WeakHashMap<Activity, Status> statuses = new WeakHashMap<Activity, Status>();
    // Delay after a pause before the receiver is unregistered
    private final static int PAUSED_TIME_UNTIL_KILL = 5000;
    /**
     * Null means no receiver is registered. onActivityResumed and pauseRunnable keep this field in
     * step with registerReceiver and unregisterReceiver.
     */
    ConnectivityChangeReceiver connectivityChangeReceiver;

    public ConnectivityHandler(final Application application) {
        activityStack = new ArrayList<>();
        app = application;
        handler = new Handler();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                activityStack.add(activity);
                // A created activity counts as DEAD until it starts, so pauseRunnable may
                // unregister if the top activity never started.
                statuses.put(activity, Status.DEAD);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                statuses.put(activity, Status.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                statuses.put(activity, Status.RESUMED);
                // Cancels an unregister queued by an earlier pause, so a pause followed within the
                // delay by a resume keeps the same receiver.
                handler.removeCallbacks(pauseRunnable);
                if ( connectivityChangeReceiver == null ) {
                    connectivityChangeReceiver = new ConnectivityChangeReceiver();

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                    app.registerReceiver(connectivityChangeReceiver, intentFilter);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                statuses.put(activity, Status.PAUSED);
                queueUnregisterReceiver();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                statuses.put(activity, Status.STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
                statuses.remove(activity);
            }
        });
    }


    private void queueUnregisterReceiver() {
        // Each pause posts the same runnable object, and removeCallbacks on resume drops every
        // queued copy of it.
        handler.postDelayed(pauseRunnable, PAUSED_TIME_UNTIL_KILL);
    }

    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            if ( activityStack != null && activityStack.size() > 0 ) {
                Activity top = activityStack.get(activityStack.size()-1);
                Status status = statuses.get(top);
                // Example: the app goes to the background, so the top activity becomes PAUSED and
                // then STOPPED. Once the delay passes, shared receiver state is reset first, so no
                // pending error bar remains, and then the receiver is removed.
                if ( status == Status.PAUSED || status == Status.DEAD || status == Status.STOPPED ) {
                    ConnectivityChangeReceiver.reset();
                    if ( app != null ) {
                        app.unregisterReceiver(connectivityChangeReceiver);
                    }
                    connectivityChangeReceiver = null;
                }
            } else {
                // With no activities left, the receiver is dropped without checking any state.
                ConnectivityChangeReceiver.reset();
                if ( app != null ) {
                    app.unregisterReceiver(connectivityChangeReceiver);
                }
                connectivityChangeReceiver = null;

            }
        }
    };

    enum Status {
        DEAD,
        PAUSED,
        RESUMED,
        STARTED,
        STOPPED
    }
}
