/*
 * Carries the email and password input for the Kifi flow and returns its outcome: errorString set
 * on failure, and userExists set when signup found an existing account.
 */
package com.obmerix.auth.kifi;

import com.obmerix.auth.Authenticator;

public class KifiAuthData extends Authenticator.AuthData {
    public String username;
    public String password;
    public String email;

    protected String errorString;
    protected boolean userExists;

    public KifiAuthData() {
        username = null;
        password = null;
        email = null;
        errorString = null;
        userExists = false;
    }

    public boolean userExists() {
        return userExists;
    }

    public String errorString() {
        return errorString;
    }
}
