/*
 * Attaches the current user's profile, serialized to JSON, to Crashlytics reports under the key
 * "kifi_user".
 */
package com.obmerix.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.obmerix.api.KifiAPI;
import com.obmerix.models.MeModel;

import timber.log.Timber;

public class CrashlyticsUtils {
    public static void setKeys(Context context) {
        // Any failure while loading or serializing the model is only logged, so callers never see
        // an exception.
        try {
            Crashlytics.setString("kifi_user", KifiAPI.getGson().toJson(MeModel.Get(context)));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

    }
}
