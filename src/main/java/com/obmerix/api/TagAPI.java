/*
 * Wraps the tag and collection endpoints of the API host in Bolts tasks. Each method builds a
 * KifiRequest, executes it and maps the Response in a continuation. The fetch and create calls
 * rethrow the request error so the returned task faults, while add and remove turn any error into
 * false instead of failing.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.models.TagModel;
import com.obmerix.network.KifiRequest;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Response;

public class TagAPI extends KifiAPI {
  public TagAPI() {
    super();
  }

  /**
   * Asks for the collections sorted by user and parses the body with the inherited _parser. Only
   * the "collections" member of the top-level object is unpacked into TagModels. A body that is
   * not a JSON object fails inside the continuation, which faults the returned task.
   */
  public Task<ModelCollection<TagModel>> getAll() {

    return new KifiRequest(API, "/m/1/collections/all")
      .setQueryParameter("sort", "user")
      .execute()
      .continueWith(new Continuation<Response, ModelCollection<TagModel>>() {
        @Override public ModelCollection<TagModel> then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }

          return ModelCollection.Unpack(
            TagModel.class,
            _parser
              .parse(task.getResult().getContent())
              .getAsJsonObject()
              .get("collections")
          );
        }
      });
  }

  /**
   * Attaches the keep for url to the tag tag_id, which is placed in the path. The result is true
   * when the request finished without error and false otherwise, so callers never see the error
   * itself.
   */
  public Task<Boolean> add(String url, String tag_id) {
    return new KifiRequest(API, String.format("/m/1/tags/%s/addToKeep", tag_id))
      .setBodyParameter("url", url)
      .execute()
      .continueWith(new Continuation<Response, Boolean>() {
        @Override public Boolean then(Task<Response> task) throws Exception {
          return task.getError() == null;
        }
      });
  }

  /**
   * Mirror of add against removeFromKeep, with the same true/false mapping of the request outcome.
   */
  public Task<Boolean> remove(String url, String tag_id) {
    return new KifiRequest(API, String.format("/m/1/tags/%s/removeFromKeep", tag_id))
      .setBodyParameter("url", url)
      .execute()
      .continueWith(new Continuation<Response, Boolean>() {
        @Override public Boolean then(Task<Response> task) throws Exception {
          return task.getError() == null;
        }
      });
  }

  /**
   * Creates a tag by name and unpacks the whole response body as one TagModel. A request error
   * faults the task.
   */
  public Task<TagModel> create(String name) {
    return new KifiRequest(API, "/m/1/collections/create")
      .setBodyParameter("name", name)
      .execute()
      .continueWith(new Continuation<Response, TagModel>() {
        @Override public TagModel then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }

          return Model.Unpack(TagModel.class, task.getResult().getContent());
        }
      });
  }

}
