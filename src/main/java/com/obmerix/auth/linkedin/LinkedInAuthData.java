/*
 * Holds the outcome of a LinkedIn flow: the exchanged access token, an error message on failure,
 * and whether signup hit an existing account; LinkedInAuthenticator fills these fields.
 */
package com.obmerix.auth.linkedin;

import com.obmerix.auth.Authenticator;

public class LinkedInAuthData extends Authenticator.AuthData {
    protected String accessToken;
    protected String errorString;
    protected boolean accountExists;

    public LinkedInAuthData() {
        accessToken = null;
        errorString = null;
        accountExists = false;
    }

    public String accessToken() {
        return accessToken;
    }

    public String errorString() {
        return errorString;
    }

    public boolean accountExists() {
        return accountExists;
    }
}
