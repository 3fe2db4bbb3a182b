// Stand-in for the messaging SDK's Appboy 1.x notification helpers, which no registry serves.
package com.appboy;

import android.content.Intent;

public class AppboyNotificationUtils {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TITLE = "t";
    static final String EXTRA_ALERT = "a";

    /**
     * A push meant for display is a GCM message carrying the alert text the notification shows.
     */
    public static boolean isAppboyPushMessage(Intent intent) {
        return ACTION_RECEIVE.equals(intent.getAction()) && intent.hasExtra(EXTRA_ALERT);
    }
}
