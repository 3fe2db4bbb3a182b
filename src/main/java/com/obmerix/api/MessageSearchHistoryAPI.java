/*
 * Requests the message search history from the ELIZA service as a bolts Task.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.models.search.SearchResultWrapperModel;
import com.obmerix.network.KifiRequest;

import lib.core.Response;

/**
 * MessageSearchHistoryAPI
 * <p/>
 * Interface to requesting the message search history from Kifi
 */
public class MessageSearchHistoryAPI extends KifiAPI {


    /**
     * Errors from the request are rethrown in the continuation, so the returned task fails with
     * them.
     */
    public Task<SearchResultWrapperModel> history() {
        KifiRequest request = new KifiRequest(ELIZA, "/m/1/eliza/messageSearchHistory");

        return request.execute()
                .continueWith(new Continuation<Response, SearchResultWrapperModel>() {
                    @Override
                    public SearchResultWrapperModel then(Task<Response> task) throws Exception {
                        if (task.getError() != null) {
                            throw task.getError();
                        }

                        return null;
                    }
                });
    }
}
