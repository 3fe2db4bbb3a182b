/*
 * Keeps a websocket alive only while some activity of the app is in the foreground, using activity
 * lifecycle callbacks registered on the Application. Each activity's latest lifecycle status is
 * tracked alongside a creation-ordered stack. A resume cancels any pending shutdown, starts the
 * runner and subscribes to the websocket bus; a pause schedules a check after a delay that
 * disconnects unless the newest activity has come back. Activity creation also pushes stored
 * cookies into KifiRequest.
 */
package com.obmerix.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.obmerix.events.WebSocketEvents;
import com.obmerix.extras.Utils;
import com.obmerix.storage.UserStorage;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.WeakHashMap;

import timber.log.Timber;

public class WebSocketHandler {
    /**
     * Delay in milliseconds: pausing A and resuming B one second later cancels the shutdown, while
     * backgrounding the app disconnects after five seconds.
     */
    private static final int PAUSED_TIME_UNTIL_KILL = 5000;
    private Handler handler;
    private Application app;
    /**
     * Statuses are weakly keyed, but activityStack holds activities strongly until
     * onActivityDestroyed removes them; the last element is treated as the top activity.
     */
    private WeakHashMap<Activity, Status> statuses = new WeakHashMap<Activity, Status>();
    private ArrayList<Activity> activityStack = new ArrayList<Activity>();
    private WSRunner runner;

    public WebSocketHandler(Application app) {
        this.app = app;
        handler = new Handler();
        runner = new WSRunner(app.getApplicationContext());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityStack.add(activity);
                statuses.put(activity, Status.DEAD);
                // Each created activity re-adds every stored cookie from "COOKIES" to KifiRequest.
                ArrayList<String> cookies = UserStorage.get(WebSocketHandler.this.app).getArrayList("COOKIES", String.class);
                if (cookies.size() > 0) {
                    for (String cookie : cookies) {
                        KifiRequest.AddCookie(cookie);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                statuses.put(activity, Status.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                statuses.put(activity, Status.RESUMED);
                // Cancels any pending shutdown check, including several queued by repeated pauses.
                handler.removeCallbacks(pauseRunnable);
                maybeConnectWebSocket();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                statuses.put(activity, Status.PAUSED);
                queueDisconnectWebSocket();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                statuses.put(activity, Status.STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityStack.remove(activity);
                statuses.remove(activity);
            }
        });
    }

    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            // With no tracked activity the socket is closed; otherwise only the newest activity's
            // status decides, so STARTED or RESUMED keeps the socket open.
            if(activityStack != null && activityStack.size() > 0 ){
                Activity activity = activityStack.get(activityStack.size() - 1);
                Status status = statuses.get(activity);
                if(status == Status.PAUSED || status == Status.DEAD || status == Status.STOPPED) {
                    disconnectWebSocket();
                }
            }else {
                disconnectWebSocket();
            }
        }
    };

    @Subscribe
    public void onUnreadCountReceived(WebSocketEvents.UnreadCount e) {
    }

    // Each resume calls maybeConnectWebSocket, but the bus takes a subscriber only once until
    // disconnectWebSocket unregisters it.
    private boolean registered = false;

    /**
     * The runner is started on every resume.
     */
    private void maybeConnectWebSocket() {
        runner.start();
        if (!registered) {
            Utils.webSocketBus().register(this);
            registered = true;
        }
        Timber.d("Trying to start the websocket");
    }

    /**
     * Must run on the thread whose Looper the handler was created with.
     */
    private void queueDisconnectWebSocket() {
        handler.postDelayed(pauseRunnable, PAUSED_TIME_UNTIL_KILL);
    }

    private void disconnectWebSocket() {
        if (registered) {
            Utils.webSocketBus().unregister(this);
            registered = false;
        }
        runner.stop();
        Timber.d("Trying to stop the websocket");
    }

    /**
     * Only the lifecycle status most recently reported for an activity is kept; DEAD marks one
     * that is created but not yet started.
     */
    enum Status {
        DEAD,
        PAUSED,
        RESUMED,
        STARTED,
        STOPPED;
    }
}
