/*
 * Fetches query completions from Google's public suggestion service and returns the echoed query
 * together with its suggestion strings. The query is URL-encoded before it is put into the request
 * URL. The reply is parsed as a JSON array whose element 0 is the query and whose element 1 is the
 * array of suggestions.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import lib.core.API;
import lib.core.Request;
import lib.core.Response;

public class GoogleAPI extends API {

    public class QuerySuggestion {
        public String query;
        public ArrayList<String> suggestions;
    }

    public Task<QuerySuggestion> suggestQueryCompletion(String query) {
        // If encoding throws, the stack trace is printed and the request goes out with this
        // initial value as the query.
        String encodedQuery = "";
        try {
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new Request(String.format("http://suggestqueries.google.com/complete/search?client=chrome&q=%s", encodedQuery)).setContentType("application/json").execute().continueWith(new Continuation<Response, QuerySuggestion>() {
            @Override
            public QuerySuggestion then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }

                ArrayList<String> suggestions = new ArrayList<>();
                JsonArray arr = task.getResult().getContentAsJsonElement().getAsJsonArray();
                QuerySuggestion qs = new QuerySuggestion();

                // For example, a reply ["kif", ["kifi", "kiffe"], ...] yields query "kif" and
                // those two suggestions. Elements after index 1 are ignored.
                qs.query = arr.get(0).getAsString();
                qs.suggestions = new ArrayList<>();
                JsonArray suggestionArr = arr.get(1).getAsJsonArray();
                Iterator<JsonElement> iter = suggestionArr.iterator();
                while (iter.hasNext()) {
                    qs.suggestions.add(iter.next().getAsString());
                }

                return qs;
            }
        });
    }
}
