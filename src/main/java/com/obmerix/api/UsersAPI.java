/*
 * Wraps the user-account endpoints of the API host: profile, networks, friends, connections,
 * invites, preferences, picture upload, personas and password reset. Some calls let the typed
 * execute deserialize the body directly. Others take the raw Response in continueWith, rethrow its
 * error and unpack it with Model or ModelCollection. Friends and connections are filtered
 * client-side before being returned, and uploadImage fails early without any request when the
 * bitmap is unusable.
 */
package com.obmerix.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.JsonObject;
import com.obmerix.models.ConnectionModel;
import com.obmerix.models.MeModel;
import com.obmerix.models.NetworkModel;
import com.obmerix.models.PersonaResponseModel;
import com.obmerix.models.UserModel;
import com.obmerix.models.UserPrefsModel;
import com.obmerix.network.KifiRequest;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Response;

public class UsersAPI extends KifiAPI {

  public UsersAPI() {
    super();
  }

  /**
   * The typed execute deserializes the body straight into MeModel, so no continuation is needed.
   */
  public Task<MeModel> me() {
    return new KifiRequest(API, "/m/1/user/me").execute(MeModel.class);
  }

  public Task<ModelCollection<NetworkModel>> networks() {
    return new KifiRequest(API, "/m/1/user/networks")
      .execute()
      .continueWith(new Continuation<Response, ModelCollection<NetworkModel>>() {
        @Override public ModelCollection<NetworkModel> then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }

          return ModelCollection.Unpack(NetworkModel.class, task.getResult().getContent());
        }
      });
  }

  /**
   * Shape of the friendsDetails body; only the friends array is read from it.
   */
  class FriendsResponse {
    ArrayList<UserModel> friends;
  }

  /**
   * onSuccess runs only when the request succeeded, so errors skip the filter and fault the
   * returned task unchanged.
   */
  public Task<ArrayList<UserModel>> friends() {
    return new KifiRequest(API, "/m/1/user/friendsDetails")
      .execute(FriendsResponse.class)
      .onSuccess(new Continuation<FriendsResponse, ArrayList<UserModel>>() {
        @Override public ArrayList<UserModel> then(Task<FriendsResponse> task) throws Exception {
          ArrayList<UserModel> friends = task.getResult().friends;

          // Walks backwards so that removing index i never shifts an element not yet checked. For
          // example, with [a, b(unfriended), c] it checks c, then removes b, then checks a.
          for (int i=friends.size()-1;i>=0;i--) {
            if (friends.get(i).unfriended) {
              friends.remove(i);
            }
          }

          return friends;
        }
      });
  }

  /**
   * Unpacks all connections, then drops any whose label is null or empty, using the same backward
   * walk as friends.
   */
  public Task<ModelCollection<ConnectionModel>> connections() {
    return new KifiRequest(API, "/m/1/user/connections/all")
      .execute()
      .continueWith(new Continuation<Response, ModelCollection<ConnectionModel>>() {
        @Override public ModelCollection<ConnectionModel> then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }

          ModelCollection<ConnectionModel> connections = ModelCollection.Unpack(ConnectionModel.class, task.getResult().getContent());

          for (int i=connections.size()-1;i>=0; i--) {
            if (TextUtils.isEmpty(connections.get(i).label)) {
              connections.remove(i);
            }
          }

          return connections;
        }
      });

  }

  /**
   * Returns the raw JSON object of the invite response and leaves its meaning to the caller.
   */
  public Task<JsonObject> invite(String socialId) {
    return new KifiRequest(API, "/m/1/invite")
      .setBodyParameter("fullSocialId", socialId)
      .execute()
      .continueWith(new Continuation<Response, JsonObject>() {
        @Override public JsonObject then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }

          return task.getResult().getContentAsJsonObject();
        }
      });
  }

  public Task<UserPrefsModel> prefs() {
    return new KifiRequest(API, "/m/1/user/prefs")
      .execute()
      .continueWith(new Continuation<Response, UserPrefsModel>() {
        @Override public UserPrefsModel then(Task<Response> responseTask) throws Exception {
          if (responseTask.getError() != null) {
            throw responseTask.getError();
          }

          return Model.Unpack(UserPrefsModel.class, responseTask.getResult().getContent());
        }
      });
  }

  /**
   * Only the url field of the upload response is read.
   */
  private static class UploadImageResponse {
    public String url;
  }

  /**
   * The failure is returned as an already faulted task rather than thrown, so callers handle a bad
   * bitmap the same way as a request error.
   */
  public Task<String> uploadImage(Bitmap image) {
    if (image == null || image.isRecycled()) {
      Task<String>.TaskCompletionSource taskCompletionSource = Task.create();
      taskCompletionSource.setError(new Exception("Bitmap is null, or already recycled"));

      return taskCompletionSource.getTask();
    }

    // Encodes the whole bitmap in memory as JPEG at quality 90. Those bytes are then sent as an
    // octet-stream body.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 90, baos);

    return new KifiRequest(API, "/m/1/user/pic/upload")
      .setBody(baos.toByteArray())
      .setContentType("application/octet-stream")
      .execute(UploadImageResponse.class)
      .onSuccess(new Continuation<UploadImageResponse, String>() {
        @Override public String then(Task<UploadImageResponse> task) throws Exception {
          return task.getResult().url;
        }
      });
  }

  /**
   * Marked as not requiring the cookie, like forgotPassword. The other calls in this class leave
   * that setting at its default.
   */
  public Task<PersonaResponseModel> getPersonas() {
    return new KifiRequest(API, "/m/1/user/personas")
      .setRequiresCookie(false)
      .execute(PersonaResponseModel.class);
  }

  /**
   * Posts the list of persona ids as a single body parameter. The task carries no value and faults
   * only when the request did.
   */
  public Task<Void> selectPersonas(ArrayList<String> personaIds) {
    return new KifiRequest(API, "/m/1/user/personas")
      .setBodyParameter("personas", personaIds)
      .execute()
      .continueWith(new Continuation<Response, Void>() {
        @Override public Void then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }
          return null;
        }
      });
  }

  /**
   * onSuccess yields true on success, while on failure the request error passes through. The task
   * therefore never holds false.
   */
  public Task<Boolean> forgotPassword(String email) {
    return new KifiRequest(API, "/m/1/password/forgot")
      .setRequiresCookie(false)
      .setBodyParameter("email", email)
      .execute()
      .onSuccess(new Continuation<Response, Boolean>() {
        @Override public Boolean then(Task<Response> task) throws Exception {
          return true;
        }
      });
  }

}
