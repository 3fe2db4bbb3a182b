/*
 * Fetches recommendation feeds and sends feedback on single recommendations. Both fetch methods
 * walk a JSON array of items and choose a model class from each item's "kind" field, skipping any
 * item whose kind is neither keep nor library. getTop also returns the uctx and lctx strings from
 * the reply, and getTop accepts those same strings as query parameters. The feedback builders
 * collect optional flags and post them to an endpoint specific to keeps or to libraries.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmerix.models.RecommendedItemModel;
import com.obmerix.models.RecommendedKeepModel;
import com.obmerix.models.RecommendedLibraryModel;
import com.obmerix.network.KifiRequest;

import java.util.ArrayList;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Request;
import lib.core.Response;

public class FeedAPI extends KifiAPI {

    /**
     * Result of getTop, holding the parsed items together with the two context strings from the
     * same response.
     */
    public static class TopRecosResponseModel{
        public ArrayList<RecommendedItemModel> recos;
        public String uctx;
        public String lctx;
    }

    public Task<TopRecosResponseModel> getTop(String uctx, String lctx) {
        // onSuccess runs the parser only when the request succeeded. A failure passes through
        // unchanged as the task's error.
        return new KifiRequest(API, "/m/3/recos/top")
                .setQueryParameter("recency", ".75")
                .setQueryParameter("uctx", uctx)
                .setQueryParameter("lctx", lctx)
                .execute().onSuccess(new Continuation<Response, TopRecosResponseModel>() {
                    @Override
                    public TopRecosResponseModel then(Task<Response> task) throws Exception {
                        // The reply is expected to be an object with a recos array and uctx and
                        // lctx strings. If uctx or lctx is missing, get returns null and the later
                        // getAsString call throws, which faults the task.
                        JsonObject recosObj = _parser.parse(task.getResult().getContent()).getAsJsonObject();
                        JsonArray arr = recosObj.get("recos").getAsJsonArray();
                        ArrayList<RecommendedItemModel> recos = new ModelCollection<>(RecommendedItemModel.class);
                        for (int i = 0; i < arr.size(); ++i) {
                            JsonObject obj = arr.get(i).getAsJsonObject();
                            // For example, kind "keep" becomes a RecommendedKeepModel and kind
                            // "library" becomes a RecommendedLibraryModel. Any other kind, or a
                            // missing kind, is dropped silently.
                            if (obj.has("kind") && obj.get("kind").getAsString().equals("keep")) {
                                recos.add(Model.Unpack(RecommendedKeepModel.class, obj));
                            } else if (obj.has("kind") && obj.get("kind").getAsString().equals("library")) {
                                recos.add(Model.Unpack(RecommendedLibraryModel.class, obj));
                            }
                        }
                        TopRecosResponseModel response =  new TopRecosResponseModel();
                        response.recos = recos;
                        response.uctx = recosObj.get("uctx").getAsString();
                        response.lctx = recosObj.get("lctx").getAsString();
                        return response;
                    }
                });
    }

    public Task<ModelCollection<RecommendedItemModel>> getPublic() {
        // Unlike getTop, this reply is a bare array with no context strings. continueWith rethrows
        // request errors so they still reach the caller.
        return new KifiRequest(API, "/m/1/recos/public").execute().continueWith(new Continuation<Response, ModelCollection<RecommendedItemModel>>() {
            @Override
            public ModelCollection<RecommendedItemModel> then(Task<Response> task) throws Exception {
                if (task.getError() != null) {
                    throw task.getError();
                }
                JsonArray arr = _parser.parse(task.getResult().getContent()).getAsJsonArray();
                ModelCollection<RecommendedItemModel> models = new ModelCollection<>(RecommendedItemModel.class);
                for(int i=0;i<arr.size();++i) {
                    JsonObject obj = arr.get(i).getAsJsonObject();
                    if(obj.has("kind") && obj.get("kind").getAsString().equals("keep")) {
                        models.add(Model.Unpack(RecommendedKeepModel.class, obj));
                    } else if(obj.has("kind") && obj.get("kind").getAsString().equals("library")) {
                        models.add(Model.Unpack(RecommendedLibraryModel.class, obj));
                    }
                }
                return models;
            }
        });
    }

    public class KeepFeedbackBuilder extends BaseFeedBackBuilder<KeepFeedbackBuilder> {
        /**
         * Stays null unless kept() is called, and kept() can only set it to true.
         */
        Boolean kept = null;

        KeepFeedbackBuilder(String keepId) {
            super(keepId);
        }

        public KeepFeedbackBuilder kept() {
            kept = true;
            return this;
        }

        public Task<Void> execute() {
            return buildRequest("/m/1/recos/feedback").setBodyParameter("kept", kept).execute(Void.class);
        }
    }

    public class LibraryFeedbackBuilder extends BaseFeedBackBuilder<LibraryFeedbackBuilder> {
        Boolean followed = null;

        LibraryFeedbackBuilder(String libraryId) {
            super(libraryId);
        }

        public LibraryFeedbackBuilder followed() {
            followed = true;
            return this;
        }

        public Task<Void> execute() {
            return buildRequest("/m/1/libraries/recos/feedback").setBodyParameter("followed", followed).execute(Void.class);
        }
    }

    /**
     * The self-typed generic lets the shared setters return the concrete subclass, so calls such
     * as keepFeedback(id).clicked().kept() chain. The unchecked (T) cast holds because each
     * subclass passes itself as T.
     */
    public class BaseFeedBackBuilder<T extends BaseFeedBackBuilder<T>> {
        /**
         * Each flag stays null until its setter runs. buildRequest passes all of them to
         * setBodyParameter whether or not they were set.
         */
        Boolean clicked = null;
        Boolean trashed = null;
        Boolean vote = null;
        String comment = null;
        String id = null;

        BaseFeedBackBuilder(String id) {
            this.id = id;
        }

        public T clicked() {
            this.clicked = true;
            return (T)this;
        }

        public T trashed() {
            this.trashed = true;
            return (T)this;
        }

        public T vote(boolean vote) {
            this.vote = vote;
            return (T)this;
        }

        public T comment(String comment) {
            this.comment = comment;
            return (T)this;
        }

        /**
         * The id goes in the query string and the flags go in the body. Each subclass then adds
         * its own flag and executes the request.
         */
        protected Request buildRequest(String endpoint) {
            return new KifiRequest(API, endpoint)
                    .setQueryParameter("id", this.id)
                    .setBodyParameter("clicked", this.clicked)
                    .setBodyParameter("trashed", this.trashed)
                    .setBodyParameter("vote", this.vote)
                    .setBodyParameter("comment", this.comment);
        }
    }

    /**
     * The builders are inner classes of this API, so their requests use its API base.
     */
    public KeepFeedbackBuilder keepFeedback(String keepId) {
        return new KeepFeedbackBuilder(keepId);
    }

    public LibraryFeedbackBuilder libraryFeedback(String libraryId) {
        return new LibraryFeedbackBuilder(libraryId);
    }
}
