/*
 * Wraps the server's keep endpoints as Bolts tasks. Each method builds a KifiRequest against the
 * API host, executes it, and chains a continuation. The continuation rethrows any request error,
 * then turns the reply into a KeepModel, a collection of keeps, a count or a Boolean.
 * switchPrivacy and setPrivacyForUrl send nothing of their own: they call keep() again with a
 * chosen privacy flag. The class keeps no state between calls apart from the inherited _parser,
 * which turns reply text into JSON.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.models.KeepModel;
import com.obmerix.network.KifiRequest;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Response;

public class KeepAPI extends KifiAPI {

    /**
     * Fetches one page of keeps. beforeId, collection and count go out as query parameters, and
     * withPageInfo=1 is always added. The result is unpacked from the reply's "keeps" field.
     */
    public Task<ModelCollection<KeepModel>> get(int amount, String collection, String beforeId) {
        return new KifiRequest(KifiAPI.API, "/m/1/keeps/all")
                .setQueryParameter("before", beforeId)
                .setQueryParameter("collection", collection)
                .setQueryParameter("count", "" + amount)
                .setQueryParameter("withPageInfo", "1")
                .execute()
                .continueWith(new Continuation<Response, ModelCollection<KeepModel>>() {
                    @Override
                    public ModelCollection<KeepModel> then(Task<Response> task) throws Exception {
                        // Throwing here fails the returned task with the original request error.
                        // Without it, the code below would read a missing result and report a
                        // misleading parse failure instead.
                        if (task.getError()!=null) throw task.getError();
                        // The body must parse to a JSON object; a top-level array or a non-JSON
                        // body makes getAsJsonObject throw, which faults the task.
                        JsonObject json = _parser.parse(task.getResult().getContent()).getAsJsonObject();
                        return ModelCollection.Unpack(KeepModel.class, json.get("keeps"));
                    }
                });
    }

    /**
     * GETs the keep total and reads the int field "numKeeps". If the field is absent, get returns
     * null and getAsInt throws, so the task fails instead of yielding zero.
     */
    public Task<Integer> count() {
        return new KifiRequest(API, "/m/1/keeps/count")
                .get()
                .execute()
                .continueWith(new Continuation<Response, Integer>() {
                    @Override
                    public Integer then(Task<Response> task) throws Exception {
                        if (task.getError() != null) throw task.getError();
                        return task.getResult().getContentAsJsonElement().getAsJsonObject().get("numKeeps").getAsInt();
                    }
                });
    }

    /**
     * The id goes into the path as given, without URL encoding. The withFullInfo=1 flag is written
     * into the path string rather than set through setQueryParameter.
     */
    public Task<KeepModel> getInfo(String id) {
        return new KifiRequest(API, String.format("/site/keeps/%s?withFullInfo=1", id))
                .get()
                .execute()
                .continueWith(new Continuation<Response, KeepModel>() {
                    @Override
                    public KeepModel then(Task<Response> task) throws Exception {
                        if (task.getError() != null) throw task.getError();
                        return Model.Unpack(KeepModel.class, task.getResult().getContent());
                    }
                });
    }

    /**
     * Saves a URL as a keep. One KeepModel carrying only url, title and the privacy flag is sent
     * as a one-element array under "keeps".
     */
    public Task<KeepModel> keep(String url, String title, boolean asPrivate) {

        KeepModel k = new KeepModel();
        k.url = url;
        k.title = title;
        k.isPrivate = asPrivate;

        return new KifiRequest(KifiAPI.API, "/m/1/keeps/add")
                .setBodyParameter("keeps", new KeepModel[] { k })
                .execute()
                .continueWith(new Continuation<Response, KeepModel>() {
                    @Override
                    public KeepModel then(Task<Response> task) throws Exception {
                        if (task.getError()!=null) throw task.getError();

                        // Only element 0 of the reply's "keeps" array is unpacked. An empty array
                        // throws, which faults the task.
                        return Model.Unpack(KeepModel.class, _parser.parse(task.getResult().getContent()).getAsJsonObject().get("keeps").getAsJsonArray().get(0).getAsJsonObject());
                    }
                });
    }

    /**
     * Unlike keep(), the model is packed up front with Model.Pack and sent under the singular key
     * "keep", together with the tag names. The reply is read from the singular "keep" field as
     * well.
     */
    public Task<KeepModel> keepWithTags(String url, String title, boolean asPrivate, String[] tagNames) {

        KeepModel k = new KeepModel();
        k.url = url;
        k.title = title;
        k.isPrivate = asPrivate;

        return new KifiRequest(KifiAPI.API, "/m/1/keeps/addWithTags")
                .setBodyParameter("keep", Model.Pack(k))
                .setBodyParameter("tagNames", tagNames)
                .execute()
                .continueWith(new Continuation<Response, KeepModel>() {
                    @Override
                    public KeepModel then(Task<Response> task) throws Exception {
                        if (task.getError()!=null) throw task.getError();

                        return Model.Unpack(KeepModel.class, _parser.parse(task.getResult().getContent()).getAsJsonObject().get("keep"));
                    }
                });
    }

    /**
     * Re-keeps the same url and title with the flag inverted; a keep with isPrivate true is sent
     * with false. The passed model is not changed, and the task yields the server's copy.
     */
    public Task<KeepModel> switchPrivacy(KeepModel m) {
       return keep(m.url, m.title, !m.isPrivate);
    }

    /**
     * Sends a null title, so only the url and privacy flag carry values.
     */
    public Task<KeepModel> setPrivacyForUrl(String url, boolean fPrivate) {
        return keep(url, null, fPrivate);
    }

    /**
     * Builds a KeepModel with only its id set. setBody sends the one-element array as the whole
     * body, not under a named key as keep() does.
     */
    public Task<Boolean> unkeep(String id) {
        KeepModel k = new KeepModel();
        k.id = id;

        return new KifiRequest(KifiAPI.API, "/m/1/keeps/remove")
                .setBody(new KeepModel[] { k })
                .execute()
                .continueWith(new Continuation<Response, Boolean>() {
                    @Override
                    public Boolean then(Task<Response> task) throws Exception {
                        // The response body is never read. The result is true exactly when the
                        // request finished without error, and any error becomes false instead of a
                        // faulted task.
                        boolean ok = false;
                        if (task.getError() == null) ok = true;
                        return ok;
                    }
                });
    }

    /**
     * Same as unkeep(String), but sends the whole given model instead of one holding only the id.
     */
    public Task<Boolean> unkeep(KeepModel keep) {

        return new KifiRequest(KifiAPI.API, "/m/1/keeps/remove")
                .setBody(new KeepModel[] { keep })
                .execute()
                .continueWith(new Continuation<Response, Boolean>() {
                    @Override
                    public Boolean then(Task<Response> task) throws Exception {
                        boolean ok = false;
                        if (task.getError() == null) ok = true;
                        return ok;
                    }
                });
    }

}
