/*
 * Holds one process-wide Storage named "SESSION_STORAGE", which the logout flow in SessionUtils
 * does not clear, and its single key name.
 */
package com.obmerix.storage;

import android.content.Context;

import lib.core.Storage;

/**
 * Shared between sessions. This persists even after login and logout
 */
public class SessionStorage extends Storage {

    private static final String NAME = "SESSION_STORAGE";

    public static final String BRANCH_DEEP_LINK_URL = "BRANCH_DEEP_LINK_URL";

    private static SessionStorage instance = null;

    /**
     * Creates the instance lazily on the first call. The context given on later calls is not used.
     */
    public static SessionStorage get(Context context) {
        if (instance == null) {
            instance = new SessionStorage(context, NAME);
        }
        return instance;
    }

    private SessionStorage(Context context, String name) {
        super(context, name);
    }

}
