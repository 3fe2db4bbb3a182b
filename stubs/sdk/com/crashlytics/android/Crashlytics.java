// Stand-in for the Crashlytics kit, which no registry serves; there is no crash-report server, so
// the custom keys set for reports are only kept in memory.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final Map<String, String> keys = new HashMap<String, String>();

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }
}
