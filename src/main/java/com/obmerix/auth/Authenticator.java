/*
 * Provides the shared skeleton for sign-in flows: the caller passes a Context, an AuthData whose
 * authType picks the operation, and a Callback, and a subclass starts the work. When the work
 * ends, the subclass calls success() or failure(), which hand the callback the object from
 * getAuthData(). The callback is stored in authenticate, so subclasses must call
 * super.authenticate before any result can be reported. Each new authenticate call replaces the
 * stored callback.
 */
package com.obmerix.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

public abstract class Authenticator {

    public enum AuthType {
        NONE,
        SIGNUP,
        LOGIN,
        AUTH
    }

    public static class AuthData {
        public AuthType authType;

        public AuthData() {authType = AuthType.NONE;}
    }

    public static abstract class Callback {
        public abstract void onSuccess(AuthData data);
        public abstract void onFailure(AuthData data);
    }

    private Callback callback;

    public Authenticator() {
        callback = null;
    }

    public void authenticate(@NonNull Context context,
                             AuthData data,
                             @NonNull Callback callback) {
        // A null data argument fails here with a NullPointerException, before any subclass work
        // starts.
        if (data.authType == AuthType.NONE) {
            throw new RuntimeException("AuthType must not be NONE");
        }
        // success() and failure() always report to the most recently stored callback.
        this.callback = callback;
    }

    protected void success() {
        // Already on the main thread, the callback runs at once; otherwise it is posted there, so
        // callers always receive results on the UI thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            callback.onSuccess(getAuthData());
        } else {
            // The posted Runnable reads callback and getAuthData() when it runs, not when it is
            // posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onSuccess(getAuthData());
                }
            });
        }
    }

    protected void failure() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            callback.onFailure(getAuthData());
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    callback.onFailure(getAuthData());
                }
            });
        }
    }

    protected abstract AuthData getAuthData();
}
