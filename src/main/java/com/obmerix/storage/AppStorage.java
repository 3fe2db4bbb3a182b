/*
 * Holds one process-wide Storage named "APP_STORAGE" and the key names used with it. Its keys
 * survive logout: SessionUtils clears other stores but only removes LOGGED_IN from this one.
 */
package com.obmerix.storage;

import android.content.Context;

import lib.core.Storage;

public class AppStorage extends Storage {

    private static final String NAME = "APP_STORAGE";

    public static final String INSTAPAPER_WEBVIEW = "INSTAPAPER_WEBVIEW";
    public static final String FEED_SIZE_INFO = "FEED_SIZE_INFO";
    public static final String INSTALL_REFERRER = "INSTALL_REFERRER";
    public static final String LOGGED_IN = "LOGGED_IN";
    public static final String USERS_WHO_HAVE_SEEN_TUTORIAL = "USERS_WHO_HAVE_SEEN_TUTORIAL";

    private static AppStorage instance = null;

    /**
     * Creates the instance on the first call, without synchronization. Later calls return that
     * instance and ignore the context passed in.
     */
    public static AppStorage get(Context context) {
        if (instance == null) {
            instance = new AppStorage(context, NAME);
        }
        return instance;
    }

    private AppStorage(Context context, String name) {
        super(context, name);
    }

}
