/*
 * Builds requests against the search service and turns the responses into models. users() sends
 * one paged user search and unpacks the response content into a list of user hits.
 * buildSearchQuery() returns a SearchBuilder whose chained setters gather per-section limits,
 * contexts, prefix mode and a filter. Its execute() sends all of them in one request and parses
 * the body into AllSearchResultsModel. Both paths return tasks, so callers continue on either the
 * result or the error.
 */
package com.obmerix.api.search;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.api.KifiAPI;
import com.obmerix.models.search.AllSearchResultsModel;
import com.obmerix.models.search.UserSearchModel;
import com.obmerix.network.KifiRequest;

import java.util.ArrayList;

import lib.core.ModelCollection;
import lib.core.Response;

public class SearchAPI extends KifiAPI {
    public SearchAPI() {
    }

    public Task<ArrayList<UserSearchModel>> users(String query, int pageSize, int page) {
        return new KifiRequest(KifiAPI.SEARCH, "/m/1/search/users/page")
                .setQueryParameter("query", query)
                .setQueryParameter("pageNum", String.valueOf(page))
                .setQueryParameter("pageSize", String.valueOf(pageSize))
                .execute()
                .continueWith(new Continuation<Response, ArrayList<UserSearchModel>>() {
                    @Override
                    public ModelCollection<UserSearchModel> then(Task<Response> task) throws Exception {
                        // Rethrowing the request error makes the returned task fault with that
                        // same error instead of completing with a null list.
                        if (task.getError() != null) {
                            throw task.getError();
                        } else {
                            // ModelCollection is returned where the continuation declares an
                            // ArrayList, which the override allows only because it is an ArrayList
                            // subtype.
                            ModelCollection<UserSearchModel> users = ModelCollection.Unpack(UserSearchModel.class, task.getResult().getContent());
                            return users;
                        }
                    }
                });
    }

    public SearchBuilder buildSearchQuery(String query) {
        return new SearchBuilder(query);
    }

    public static class SearchBuilder {

        /**
         * Each filter has a short code, sent on the wire through toString(), and a separate full
         * name returned by getFullName(), e.g. ME sends m.
         */
        public enum Filter {
            ALL("a", "ALL"), ME("m", "ME");

            String value = null;
            String fullName = null;

            Filter(String f, String full) {
                value = f;
                fullName = full;
            }

            public String getFullName() {
                return fullName;
            }

            public String toString() {
                return value;
            }
        }

        /**
         * Counts default to 0 and contexts to null, so a section whose setter is never called is
         * still requested with max 0 and a null context value.
         */
        String query = null;
        int maxLibraries;
        int maxUris;
        int maxUsers;
        String libraryContext;
        String userContext;
        String uriContext;
        boolean prefixSearch = true;
        Filter filter = Filter.ALL;

        public SearchBuilder(String query) {
            this.query = query;
        }

        /**
         * true keeps prefix matching on; execute() sends the inverse, so prefix(false) sends
         * disablePrefixSearch=true.
         */
        public SearchBuilder prefix(boolean on) {
            prefixSearch = on;
            return this;
        }

        public SearchBuilder libraries(int max, String context) {
            maxLibraries = max;
            libraryContext = context;
            return this;
        }

        public SearchBuilder users(int max, String context) {
            maxUsers = max;
            userContext = context;
            return this;
        }

        public SearchBuilder uris(int max, String context) {
            maxUris = max;
            uriContext = context;
            return this;
        }

        /**
         * The filter must be non-null, because execute() calls toString() on it.
         */
        public SearchBuilder filter(Filter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Sends every collected field in one request, e.g. filter ME with prefix on adds f=m and
         * disablePrefixSearch=false, then parses the reply as AllSearchResultsModel.
         */
        public Task<AllSearchResultsModel> execute() {
            return new KifiRequest(KifiAPI.SEARCH, "/m/2/search").
                    setQueryParameter("q", query).
                    setQueryParameter("maxLibraries", String.valueOf(maxLibraries)).
                    setQueryParameter("maxUris", String.valueOf(maxUris)).
                    setQueryParameter("maxUsers", String.valueOf(maxUsers)).
                    setQueryParameter("libraryContext", libraryContext).
                    setQueryParameter("uriContext", uriContext).
                    setQueryParameter("userContext", userContext).
                    setQueryParameter("disablePrefixSearch", String.valueOf(!prefixSearch)).
                    setQueryParameter("f", filter.toString()).
                    execute(AllSearchResultsModel.class);
        }
    }
}
