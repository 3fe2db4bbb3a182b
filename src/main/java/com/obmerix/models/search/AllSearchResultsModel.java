/*
 * Holds one combined search response: link hits with their group totals and a flag that more may
 * exist, user hits, library results, and the query that produced them. The nested classes are
 * plain field holders with no logic.
 */
package com.obmerix.models.search;

import com.obmerix.api.search.LibrariesSearchResultModel;

import java.util.ArrayList;

import lib.core.Model;

public class AllSearchResultsModel extends Model {
    public URIResults uris;
    public UserResults users;
    public LibrariesSearchResultModel libraries;
    public String query;

    public static class URIResults {
        public ArrayList<URISearchResultModel> hits;
        public String context;
        public int friendsTotal;
        public int myTotal;
        public int othersTotal;
        public String uuid;
        public boolean mayHaveMore;
    }

    public static class UserResults {
        public ArrayList<SearchUserModel> hits;
        public String context;
    }
}
