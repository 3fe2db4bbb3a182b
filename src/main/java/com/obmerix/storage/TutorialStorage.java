/*
 * Holds one process-wide Storage named "TUTORIAL_STORAGE" with a FINISHED key.
 * SessionUtils.softLogout clears it.
 */
package com.obmerix.storage;

import android.content.Context;

import lib.core.Storage;

/**
 * A key value storage for the tutorial.
 */
public class TutorialStorage extends Storage {

    private static final String NAME = "TUTORIAL_STORAGE";

    public static final String FINISHED = "FINISHED";

    private static TutorialStorage instance = null;

    /**
     * Builds the instance on the first call only, with no locking. Later contexts are ignored.
     */
    public static TutorialStorage get(Context context) {
        if (instance == null) {
            instance = new TutorialStorage(context, NAME);
        }
        return instance;
    }

    private TutorialStorage(Context context, String name) {
        super(context, name);
    }

}
