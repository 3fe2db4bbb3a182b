package com.obmerix.constants;

import android.net.Uri;

/**
 * OAuth 2 endpoints of the LinkedIn sign-in. HOST is settable so a run can point the flow at
 * another server.
 */
public class LinkedIn {
    public static String HOST = "https://www.linkedin.com";
    public static String CLIENT_ID = "android-client";
    public static String CLIENT_SECRET = "android-client-secret";

    /**
     * LinkedInAuthenticator checks both of these on the redirect it intercepts.
     */
    public static final String STATE = "DCEEFWF45453sdffef424";
    public static final String REDIRECT_URI = Constants.Urls.HOME + "/authenticate/linkedin";

    public static String getAuthorizationUrl() {
        return HOST + "/uas/oauth2/authorization"
                + "?response_type=code"
                + "&client_id=" + Uri.encode(CLIENT_ID)
                + "&state=" + Uri.encode(STATE)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI);
    }

    public static String getAccessTokenUrl(String authorizationCode) {
        return HOST + "/uas/oauth2/accessToken"
                + "?grant_type=authorization_code"
                + "&code=" + Uri.encode(authorizationCode)
                + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
                + "&client_id=" + Uri.encode(CLIENT_ID)
                + "&client_secret=" + Uri.encode(CLIENT_SECRET);
    }
}
