/*
 * Signs a user in by email and password, by a Facebook or LinkedIn access token, or by an OAuth1
 * token and secret, each as a request run as a bolts Task. When the request succeeds, every path
 * passes the response to processResponse, which stores the session cookies and sends a
 * user_logged_in tracker event. Every returned task is passed through parseServerError, and the
 * constructor registers the messages for the error keys these endpoints use.
 */
package com.obmerix.api;

import android.content.Context;
import android.support.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.analytics.Tracker;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.UserStorage;

import java.util.ArrayList;
import java.util.List;

import lib.core.Request;
import lib.core.Response;

import org.json.JSONObject;

/**
 * LoginAPI
 * <p/>
 * Interface to login to Kifi
 */
public class LoginAPI extends KifiAPI {

    /**
     * Registers six error keys with their messages when the API object is built, so they are in
     * place before any request from this instance can run.
     */
    public LoginAPI() {
        super();
        registerErrorMessage("invalid_token", "Unable to authenticate, try again");
        registerErrorMessage("user_not_found", "That email doesn't have an account, did you mean to sign up?");
        registerErrorMessage("no_such_user", "That email doesn't match any Kifi accounts, did you mean to sign up?");
        registerErrorMessage("bad_form", "That email and / or password are malformed. Please try again");
        registerErrorMessage("wrong_password", "Incorrect password. Please try again");
        registerErrorMessage("bad_email_format", "The email you entered seems to be invalid. Please try again.");
    }


    public Task<JSONObject> withEmail(Context inContext, @NonNull String emailAddress, @NonNull String password) {
        if (emailAddress != null) {
            emailAddress = emailAddress.trim();
        }
        // The address is posted under the key username, whereas the sign-up endpoint takes it as
        // email.
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/auth/log-in")
                .setRequiresCookie(false)
                .setBodyParameter("username", emailAddress)
                .setBodyParameter("password", password);

        final Context context = inContext; // Careful, this might result in a memory leak when using an activity as context

        Task<JSONObject> task = request.execute()
                .continueWith(new Continuation<Response, JSONObject>() {
                    @Override
                    public JSONObject then(Task<Response> responseTask) throws Exception {
                        // continueWith runs even when the request failed, so the error is rethrown
                        // here to keep the task failed and to skip the cookie handling below.
                        if (responseTask.getError() != null) {
                            throw responseTask.getError();
                        }

                        Response response = responseTask.getResult();
                        processResponse(context, response);
                        return response.getContentAsJson();
                    }
                });

        return parseServerError(task);
    }


    public Task<JsonObject> withFacebook(Context inContext, String accessToken) {
        return withNetwork(inContext, accessToken, "facebook");
    }

    public Task<JsonObject> withLinkedIn(Context inContext, String accessToken) {
        return withNetwork(inContext, accessToken, "linkedin");
    }

    /**
     * Uses a plain Request rather than KifiRequest and puts the network name into the path, so
     * "linkedin" gives /m/1/auth/accessTokenLogin/linkedin. The reply comes back as a Gson
     * JsonObject, not the org.json object that withEmail returns.
     */
    private Task<JsonObject> withNetwork(Context inContext, String accessToken, String network) {
        Request request = new Request(KifiAPI.API, String.format("/m/1/auth/accessTokenLogin/%s", network))
                .setBodyParameter("accessToken", accessToken);

        // Careful, this might result in a memory leak when using an activity as context
        final Context context = inContext;

        Task<JsonObject> task = request.execute()
                .continueWith(new Continuation<Response, JsonObject>() {
                    @Override
                    public JsonObject then(Task<Response> task) throws Exception {
                        if (task.getError() != null) {
                            throw task.getError();
                        }

                        Response response = task.getResult();

                        processResponse(context, response);

                        // Reads the same response that processResponse has just handled.
                        return task.getResult().getContentAsJsonObject();
                    }
                });

        return parseServerError(task);
    }

    public Task<Boolean> oauth1(Context inContext, String networkName, String token, String secret) {
        KifiRequest request = new KifiRequest(KifiAPI.API, String.format("/m/1/auth/oauth1TokenLogin/%s", networkName))
                .setRequiresCookie(false)
                .setBodyParameter("token", token)
                .setBodyParameter("secret", secret);

        final Context context = inContext;
        // onSuccess runs only when the request succeeded, so failures and cancellations pass
        // straight through without cookie handling. A completed result is always true.
        Task<Boolean> task = request.execute()
                .onSuccess(new Continuation<Response, Boolean>() {
                    @Override
                    public Boolean then(Task<Response> task) throws Exception {
                        Response response = task.getResult();
                        processResponse(context, response);
                        return true;
                    }
                });

        return parseServerError(task);
    }


    /**
     * Each Set-Cookie header value is added to KifiRequest's cookies, and the full list is saved
     * under COOKIES in the given context's UserStorage. A null response skips the cookies, but the
     * user_logged_in event is sent either way.
     */
    private void processResponse(Context context, Response msg) {
        if(msg != null) {
            ArrayList<String> cookies = new ArrayList<>();
            for (String cookie : (List<String>) msg.getHeaders().get("Set-Cookie")) {
                KifiRequest.AddCookie(cookie);
                cookies.add(cookie);
            }
            UserStorage.get(context).putArrayList("COOKIES", cookies);
        }
        Tracker.Get().event("user_logged_in").send();
    }

}
