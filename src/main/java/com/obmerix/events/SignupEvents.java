/*
 * Wraps one Android Uri, stored by reference with no null check.
 */
package com.obmerix.events;

import android.net.Uri;

public class SignupEvents {
    public static class Photo {
        public Uri uri;
        public Photo(Uri uri){
            this.uri = uri;
        }
    }
}
