// Stand-in for the install-attribution SDK's conversion listener (old static API), which no
// registry serves; it has exactly the three methods the app's listener implements.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);
}
