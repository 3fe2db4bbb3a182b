/*
 * A one-time move of data from the old "DataStore" shared preferences into UserStorage and
 * AppStorage. performMigrations runs the single step. That step copies cookies, the version code
 * and name, and the stored ME user, but only when the recorded version code is 70 or lower, and
 * then empties the old preferences.
 */
package com.obmerix.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obmerix.models.MeModel;
import com.obmerix.storage.AppStorage;
import com.obmerix.storage.UserStorage;

import java.util.ArrayList;

import lib.core.API;
import lib.core.Model;

public class Migrater {

    private static class AppSettingsPre70 {
        ArrayList<String> cookies;
    }

    private static void migrateFromVersionCode70(Context c) {
        SharedPreferences prefs = c.getApplicationContext().getSharedPreferences("DataStore", Context.MODE_MULTI_PROCESS);
        // A missing key reads as 150, so installs without the old data skip the migration.
        int existingCode = prefs.getInt("VERSION_CODE", 150);
        String existingName = prefs.getString("VERSION_NAME", "2.3.0");
        if(existingCode <= 70) {
            String appSettingsRaw = prefs.getString("APP_SETTINGS", null);
            Gson gson = API.getGson();
            AppSettingsPre70 settings = gson.fromJson(appSettingsRaw, AppSettingsPre70.class);

            // Set the relevant settings to the appropriate stores
            UserStorage storage = UserStorage.get(c);
            // Any stored cookie is taken to mean a logged-in session; a null or empty list leaves
            // LOGGED_IN untouched.
            if(settings != null && settings.cookies != null && settings.cookies.size() > 0) {
                storage.putArrayList("COOKIES", settings.cookies);
                AppStorage.get(c).putBoolean("LOGGED_IN", true);
            }
            // The version written here is the old recorded one, not the running app's.
            storage.putInt("VERSION_CODE", existingCode);
            storage.putString("VERSION_NAME", existingName);
            String userRaw = prefs.getString("ME", null);
            if(userRaw != null) {
                MeModel user = Model.Unpack(MeModel.class, userRaw);
                storage.put("ME", user);
            }
            // After clearing, VERSION_CODE is absent and reads as 150, so later calls skip the
            // step; apply() writes in the background.
            prefs.edit().clear().apply();
        }
    }

    public static void performMigrations(Context c) {
        migrateFromVersionCode70(c);
    }
}
