// Stand-in for the install-attribution SDK's static entry point (old static API), which no
// registry serves. There is no attribution server: once a key is set, the first tracking call after
// the application registers its listener reports an organic install to it, built locally.
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static String appsFlyerKey;
    private static AppsFlyerConversionListener conversionListener;
    private static boolean conversionDataReported = false;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    /** Registered by each start of the application, whose first tracking call then reports. */
    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        conversionDataReported = false;
    }

    public static void sendTracking(Context context) {
        if (appsFlyerKey == null || conversionListener == null || conversionDataReported) {
            return;
        }
        conversionDataReported = true;
        Map<String, String> conversionData = new HashMap<String, String>();
        conversionData.put("af_status", "Organic");
        conversionListener.onInstallConversionDataLoaded(conversionData);
    }
}
