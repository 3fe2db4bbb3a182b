/*
 * Holds the signed-in user's extra counts and experiment names, and caches one instance in a
 * static field backed by UserStorage under the key "ME". Get loads it lazily, and Update replaces
 * both the cache and the stored copy. Every flag method goes through areAndroidExperimentsEnabled,
 * so each one returns false until a user has been stored.
 */
package com.obmerix.models;

import android.content.Context;

import com.obmerix.storage.UserStorage;

import java.util.HashSet;

import org.parceler.Parcel;

/**
 * The *logged in* user.
 */
@Parcel
public class MeModel extends UserModel {

    /**
     * Process-wide cache; if storage returns nothing it stays null, and Get tries storage again on
     * its next call.
     */
    static MeModel me = null;
    public int rekeepTotalCount;
    HashSet<String> experiments = new HashSet<String>();
    public int keepCount;
    public int libCount;
    public int friendCount;
    public int libFollowerCount;

    public static MeModel Get(Context context) {
        if (me == null) {
            me = (MeModel) UserStorage.get(context).get("ME", MeModel.class);
        }
        return me;
    }


    public boolean hasExperiment(String s) {
        return experiments.contains(s);
    }

    public static void Update(Context context, MeModel meModel) {
        // Passing null clears both the cache and the stored entry, after which every flag reads
        // false.
        me = meModel;
        if (me != null)
            UserStorage.get(context).put("ME", me);
        else
            UserStorage.get(context).remove("ME");
    }

    public static boolean isMe(Context context, UserModel user) {
        MeModel me = Get(context);
        // Compares by id only, and gives false if either user or either id is null.
        return (me != null && user != null && me.id != null && user.id != null && me.id.equals(user.id));
    }

    public static boolean profileAnimationsEnabled(Context context) {
        return areAndroidExperimentsEnabled(context);
    }

    /*
     * feature flags
     */

    private static boolean areAndroidExperimentsEnabled(Context context) {
        MeModel me = Get(context);
        // Needs the "admin" experiment plus a stored toggle that counts as on when it was never
        // set.
        return me != null && me.hasExperiment("admin") && UserStorage.get(context).getBoolean("ANDROID_EXPERIMENTS_ON", true);
    }

    public static boolean advancedWebviewEnabled(Context context) {
        return areAndroidExperimentsEnabled(context);
    }

    public static boolean keepNotesEnabled(Context context) {
        return areAndroidExperimentsEnabled(context);
    }

    public static boolean libraryImageChooserEnabled(Context context) {
        return areAndroidExperimentsEnabled(context);
    }

    public static boolean explicitSocialPostingEnabled(Context context) {
        MeModel me = Get(context);
        // me cannot be null here, because the first operand already returned false in that case.
        return areAndroidExperimentsEnabled(context) && me.hasExperiment("explicit_social_posting");
    }

    public static boolean peopleYouMayKnowEnabled(Context context) {
        Get(context);
        return areAndroidExperimentsEnabled(context);
    }

}
