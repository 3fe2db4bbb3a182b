/*
 * Calls the friend-related endpoints. Each mutation posts an empty JSON object to a path built
 * from the user id and turns the reply into a Boolean. acceptRequest and ignoreRequest compare the
 * reply's code field with an expected string, unfriend reads removed, showInSearchResults reads
 * changed, and invite returns true on any successful response. Request errors are rethrown, so the
 * returned task faults. getInviteLink returns an already completed task without any network call.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.models.RecommendedUserModel;
import com.obmerix.models.UserModel;
import com.obmerix.network.KifiRequest;

import java.util.ArrayList;

import lib.core.Response;

public class FriendAPI extends KifiAPI {

    /**
     * Shape used to deserialize the recommended-friends reply. Only its users list is passed on to
     * the caller.
     */
    class RecommendedFriendsResponse {
        ArrayList<RecommendedUserModel> users;
    }

    public Task<String> getInviteLink() {
        // The task is completed immediately with a fixed link, and no request is made.
        Task<String>.TaskCompletionSource task = Task.create();
        task.setResult("http://invite.example/get");
        return task.getTask();
    }

    public Task<ArrayList<RecommendedUserModel>> recommended(int offset, int limit) {
        // offset and limit are converted to strings and sent as query parameters.
        return new KifiRequest(API, "/m/1/user/friends/recommended")
                .setQueryParameter("offset", String.valueOf(offset))
                .setQueryParameter("limit", String.valueOf(limit))
                .execute(RecommendedFriendsResponse.class)
                .onSuccess(new Continuation<RecommendedFriendsResponse, ArrayList<RecommendedUserModel>>() {
                    @Override
                    public ArrayList<RecommendedUserModel> then(Task<RecommendedFriendsResponse> task) throws Exception {
                        return task.getResult().users;
                    }
                });
    }

    public Task<ArrayList<UserModel>> getRequests() {
        return new KifiRequest(API, "/m/1/user/incomingFriendRequests").executeCollection(UserModel.class);
    }

    public Task<Boolean> acceptRequest(String userId) {
        // Posts to the same endpoint as invite. Returns true only when the reply code is
        // "acceptedRequest", and any other code gives false.
        return new KifiRequest(API, String.format("/m/1/user/%s/friend", userId)).setBody("{}".getBytes()).execute().continueWith(new Continuation<Response, Boolean>() {
            @Override
            public Boolean then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }
                String code =  task.getResult().getContentAsJsonElement().getAsJsonObject().get("code").getAsString();
                return "acceptedRequest".equals(code);
            }
        });
    }

    public Task<Boolean> invite(String userId) {
        // Shares acceptRequest's endpoint but ignores the reply body.
        return new KifiRequest(API, String.format("/m/1/user/%s/friend", userId)).setBody("{}".getBytes()).execute().continueWith(new Continuation<Response, Boolean>() {
            @Override
            public Boolean then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }
                return true;
            }
        });
    }

    public Task<Boolean> ignoreRequest(String userId) {
        return new KifiRequest(API, String.format("/m/1/user/%s/ignoreRequest", userId)).setBody("{}".getBytes()).execute().continueWith(new Continuation<Response, Boolean>() {
            @Override
            public Boolean then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }
                String code =  task.getResult().getContentAsJsonElement().getAsJsonObject().get("code").getAsString();
                return "friend_request_ignored".equals(code);
            }
        });
    }

    public Task<Boolean> unfriend(UserModel user) {
        return unfriend(user.getId());
    }

    public Task<Boolean> unfriend(String userId) {
        return new KifiRequest(API, String.format("/m/1/user/%s/unfriend", userId)).setBody("{}".getBytes()).execute().continueWith(new Continuation<Response, Boolean>() {
            @Override
            public Boolean then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }
                JsonObject res = task.getResult().getContentAsJsonObject();
                // A reply without a removed field counts as false.
                return res.has("removed") ? res.get("removed").getAsBoolean() : false;
            }
        });
    }

    public Task<Boolean> showInSearchResults(UserModel user, boolean status) {
        // For example, status true posts to /m/1/user/{id}/include, and false posts to
        // /m/1/user/{id}/exclude.
        String operation = status ? "include" : "exclude";
        return new KifiRequest(API, String.format("/m/1/user/%s/%s", user.getId(), operation)).setBody("{}".getBytes()).execute().continueWith(new Continuation<Response, Boolean>() {
            @Override
            public Boolean then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }
                // A reply without a changed field makes get return null, and the getAsBoolean call
                // then throws, which faults the task.
                return task.getResult().getContentAsJsonObject().get("changed").getAsBoolean();
            }
        });
    }
}
