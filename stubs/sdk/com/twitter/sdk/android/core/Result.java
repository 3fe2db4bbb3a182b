// Stand-in for the Twitter kit's call result, which no registry serves; it pairs the parsed body
// with the HTTP response it came from.
package com.twitter.sdk.android.core;

import retrofit.client.Response;

public class Result<T> {

    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
