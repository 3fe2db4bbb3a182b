// Stand-in for the Twitter kit's REST client, which no registry serves. Services are plain
// Retrofit 1 services against the Twitter API base URL; request signing with the session belongs
// to sign-in, which is not rebuilt, so the server answers them as unauthenticated calls and the
// callers' failure callbacks run.
package com.twitter.sdk.android.core;

import retrofit.RestAdapter;

public class TwitterApiClient {

    private static final String API_URL = "https://api.twitter.com";

    private final RestAdapter restAdapter;

    public TwitterApiClient(TwitterSession session) {
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .build();
    }

    protected <T> T getService(Class<T> cls) {
        return restAdapter.create(cls);
    }
}
