// Stand-in for the Twitter kit, which no registry serves; sign-in is not rebuilt, so this kit never
// holds a signed-in session.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    /**
     * Ends the signed-in session. The kit has to be started through Fabric.with first. Since the
     * stand-in never signs anyone in, there is no session left to clear once that holds.
     */
    public static void logOut() {
        if (Fabric.getKit(Twitter.class) == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
    }
}
