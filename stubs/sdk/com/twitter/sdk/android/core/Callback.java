// Stand-in for the Twitter kit's callback, which no registry serves. It is also a Retrofit 1
// callback, because the app passes it as the callback argument of its own Retrofit service
// (SignUpFragment.CustomService); Retrofit's two results are turned into Result / TwitterException.
package com.twitter.sdk.android.core;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class Callback<T> implements retrofit.Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void success(T t, Response response) {
        success(new Result<T>(t, response));
    }

    @Override
    public final void failure(RetrofitError error) {
        failure(new TwitterException(error.getMessage(), error));
    }
}
