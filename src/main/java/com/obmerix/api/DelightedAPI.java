/*
 * Wraps two survey endpoints: one cancels the prompt, and one submits a score with a comment and
 * an answer id. ignore reports the outcome as a Boolean instead of failing the task. submit
 * rethrows request errors and returns the answerId field read from the JSON reply.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.network.KifiRequest;

import lib.core.Response;

public class DelightedAPI extends KifiAPI {


    public Task<Boolean> ignore() {
        return new KifiRequest(API, "/m/1/user/delighted/cancel").execute().continueWith(new Continuation<Response, Boolean>() {
            @Override
            public Boolean then(Task<Response> task) throws Exception {
                // A failed request yields false here rather than a faulted task.
                return task.getError() == null;
            }
        });
    }

    public Task<String> submit(int score, String comment, String answerId) {
        return new KifiRequest(API, "/m/1/user/delighted/answer")
                .setBodyParameter("score", score)
                .setBodyParameter("comment", comment)
                .setBodyParameter("answerId", answerId)
                .execute().continueWith(new Continuation<Response, String>() {
                    @Override
                    public String then(Task<Response> task) throws Exception {
                        if (task.getError() != null) {
                            throw task.getError();
                        }
                        return task.getResult().getContentAsJsonObject().get("answerId").getAsString();
                    }
                });
    }

}
