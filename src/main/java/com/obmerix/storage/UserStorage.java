/*
 * Holds one process-wide Storage named "USER_STORAGE" and the key names for the logged-in user's
 * cached data: cookies, version info, profile, threads, keeps, tags, library ids and counters.
 * SessionUtils.softLogout wipes it with clear(), so anything that must outlive a logout belongs in
 * AppStorage or SessionStorage instead.
 */
package com.obmerix.storage;

import android.content.Context;

import lib.core.Storage;

/**
 * A key value store for the logged in user. Cleared on logout.
 */
public class UserStorage extends Storage {

    private static final String NAME = "USER_STORAGE";

    public static final String COOKIES = "COOKIES";

    public static final String VERSION_NAME = "VERSION_NAME";
    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String ME = "ME";
    public static final String FRIENDS = "FRIENDS";
    public static final String THREAD = "THREAD";
    public static final String THREADS = "THREADS";
    public static final String KEEPS = "KEEPS";
    public static final String TAGS = "TAGS";
    public static final String LAST_CLIPBOARD_URLS = "LAST_CLIPBOARD_URLS";
    public static final String ANDROID_EXPERIMENTS_ON = "ANDROID_EXPERIMENTS_ON";
    public static final String MAIN_PUBLIC_LIBRARY_ID = "MAIN_PUBLIC_LIBRARY_ID";
    public static final String MAIN_PRIVATE_LIBRARY_ID = "MAIN_PRIVATE_LIBRARY_ID";
    public static final String UNREAD_NOTIF_COUNT = "UNREAD_NOTIF_COUNT";
    public static final String REGISTER_VERSION_INSTALLATION_ID = "REGISTER_VERSION_INSTALLATION_ID";

    private static UserStorage instance = null;

    /**
     * Lazily creates the singleton on the first call with no synchronization. The first context
     * passed decides the backing store, and later ones are ignored.
     */
    public static UserStorage get(Context context) {
        if (instance == null) {
            instance = new UserStorage(context, NAME);
        }
        return instance;
    }

    private UserStorage(Context context, String name) {
        super(context, name);
    }

}
