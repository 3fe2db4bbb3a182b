package com.obmerix.data;

import org.parceler.Parcel;

/**
 * Where a keep or library came from. Only Twitter attribution exists.
 */
@Parcel
public class AttributionData {
    public Twitter twitter;

    @Parcel
    public static class Twitter {
        String handle;
        String screenName;
        public String idString;

        /**
         * The account's handle, or its screen name when the handle is absent.
         */
        public String getHandle() {
            return handle != null ? handle : screenName;
        }
    }
}
