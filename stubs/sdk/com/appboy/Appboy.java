// Stand-in for the messaging SDK's Appboy 1.x entry point, which no registry serves. There is no
// messaging server: it keeps the configured key, the identified user and the activity whose
// session is open.
package com.appboy;

import android.app.Activity;
import android.content.Context;

public class Appboy {

    private static String apiKey;
    private static Appboy instance;

    private String userId;
    private Activity sessionActivity;

    private Appboy() {
    }

    public static void configure(Context context, String key) {
        apiKey = key;
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void openSession(Activity activity) {
        sessionActivity = activity;
    }

    /**
     * Closes the session only when it belongs to this activity, so the stop of the previous
     * activity after the next one has started keeps the new session open.
     */
    public void closeSession(Activity activity) {
        if (sessionActivity == activity) {
            sessionActivity = null;
        }
    }

    public void changeUser(String userId) {
        this.userId = userId;
    }
}
