/*
 * Links a Facebook or LinkedIn account to a Kifi account by posting the access token to
 * /m/1/social-link/ followed by the network name. Both methods rethrow request errors, store any
 * session cookies the reply sets, and return the reply as a JsonObject.
 */
package com.obmerix.api;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.network.KifiRequest;
import com.obmerix.storage.UserStorage;

import java.util.ArrayList;
import java.util.List;

import lib.core.Response;

/**
 * SocialLinkAPI
 * <p/>
 * Interface to linking a new Facebook/LinkedIn Account with an existing Kifi account
 */
public class SocialLinkAPI extends KifiAPI {

    public Task<JsonObject> linkFacebook(Context inContext, String accessToken) {
        // The context is used only by processResponse, to reach UserStorage.
        final Context context = inContext;
        KifiRequest request = new KifiRequest(KifiAPI.API, String.format("/m/1/social-link/%s", "facebook"))
                .setRequiresCookie(false)
                .setBodyParameter("accessToken", accessToken);

        return request.execute().continueWith(new Continuation<Response, JsonObject>() {
            @Override
            public JsonObject then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }

                Response response = task.getResult();
                processResponse(context, response);

                return response.getContentAsJsonObject();
            }
        });
    }

    /**
     * Identical to linkFacebook apart from the network segment, linkedin.
     */
    public Task<JsonObject> linkLinkedIn(Context inContext, String accessToken) {
        final Context context = inContext;

        KifiRequest request = new KifiRequest(KifiAPI.API, String.format("/m/1/social-link/%s", "linkedin"))
                .setRequiresCookie(false)
                .setBodyParameter("accessToken", accessToken);


        return request.execute().continueWith(new Continuation<Response, JsonObject>() {
            @Override
            public JsonObject then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }

                Response response = task.getResult();
                processResponse(context, response);

                return response.getContentAsJsonObject();
            }
        });
    }


    /**
     * Unlike the login and sign-up versions, a reply without Set-Cookie headers is tolerated:
     * nothing is added and UserStorage is not written. When the headers are present, each value
     * goes into KifiRequest's cookies and the list is saved under COOKIES.
     */
    private void processResponse(Context context, Response msg) {
        if (msg != null) {
            ArrayList<String> cookies = new ArrayList<String>();
            List<String> cookieHeaders = (List<String>) msg.getHeaders().get("Set-Cookie");
            if (cookieHeaders != null) {
                for (String cookie : cookieHeaders) {
                    KifiRequest.AddCookie(cookie);
                    cookies.add(cookie);
                }
                UserStorage.get(context).putArrayList("COOKIES", cookies);
            }
        }
    }

}
