/*
 * Fetches a user's profile by username, and updates the signed-in user's biography and name
 * through the /m/1/user/me endpoints.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.models.ProfileModel;
import com.obmerix.network.KifiRequest;

import lib.core.Response;

/**
 * ProfileAPI
 * <p/>
 * Interface to user profiles on the Kifi service
 */
public class ProfileAPI extends KifiAPI {

    /**
     * {username} in the path is filled in by setPathParameter, and the reply is unpacked into a
     * ProfileModel.
     */
    public Task<ProfileModel> get(String username) {
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/user/{username}/profile")
                .setPathParameter("username", username);

        return request.execute(ProfileModel.class);
    }

    public Task<Void> updateBiography(String biography) {
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/user/me/biography")
                .setBodyParameter("biography", biography);

        Task<Response> task = request.execute();
        // continueWith runs on both outcomes and returns null without checking the error, so the
        // returned task completes normally even when the request failed.
        return task.continueWith(new Continuation<Response, Void>() {
            @Override
            public Void then(Task<Response> task) throws Exception {
                return null;
            }
        });
    }

    public Task<Void> updateName(String firstName, String lastName) {
        KifiRequest request = new KifiRequest(KifiAPI.API, "/m/1/user/me/name")
                .setBodyParameter("firstName", firstName)
                .setBodyParameter("lastName", lastName);

        return request.execute(Void.class);
    }

}
