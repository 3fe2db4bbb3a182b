/*
 * Wraps the message-thread endpoints on the ELIZA host: looking up threads by page URL, fetching
 * one thread (whole or paged), and adding participants. The lookups log the request error through
 * Timber and rethrow it, so the returned task faults. The participant call reports only success or
 * failure as a Boolean.
 */
package com.obmerix.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.models.ThreadModel;
import com.obmerix.network.KifiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.core.Model;
import lib.core.ModelCollection;
import lib.core.Response;

import timber.log.Timber;

public class ThreadAPI extends KifiAPI {

  /**
   * Sends the page URL as a query parameter and unpacks the whole body as a collection of
   * ThreadModel.
   */
  public Task<ModelCollection<ThreadModel>> threadsForURL(@NonNull String url) {
    return new KifiRequest(ELIZA, "/m/1/eliza/getThreadsByUrl")
      .setQueryParameter("url", url)
      .execute()
      .continueWith(new Continuation<Response, ModelCollection<ThreadModel>>() {
        @Override public ModelCollection<ThreadModel> then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            Timber.e(ThreadAPI.class.getName(), "EXCEPTION", task.getError());
            throw task.getError();
          }

          return ModelCollection.Unpack(ThreadModel.class, task.getResult().getContent());
        }
      });
  }

  /**
   * Fetches a whole thread from the version-1 path, with id concatenated into the path exactly as
   * given.
   */
  public Task<ThreadModel> forID(@NonNull String id) {
    return new KifiRequest(ELIZA, "/m/1/eliza/thread/" + id)
      .execute()
      .continueWith(new Continuation<Response, ThreadModel>() {
        @Override public ThreadModel then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            Timber.e(ThreadAPI.class.getName(), "EXCEPTION", task.getError());

            throw task.getError();
          }

          return Model.Unpack(ThreadModel.class, task.getResult().getContent());
        }
      });
  }

  /**
   * Paged variant on the version-2 path. pageSize and fromMessageId go out as query parameters,
   * with pageSize as decimal text, so 20 becomes "20".
   */
  public Task<ThreadModel> forID(@NonNull String id, int pageSize, String fromMessageId) {
    return new KifiRequest(ELIZA, String.format("/m/2/eliza/thread/%s", id))
      .setQueryParameter("pageSize", String.valueOf(pageSize))
      .setQueryParameter("fromMessageId", fromMessageId)
      .execute()
      .continueWith(new Continuation<Response, ThreadModel>() {
        @Override public ThreadModel then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            Timber.e(ThreadAPI.class.getName(), "EXCEPTION", task.getError());

            throw task.getError();
          }

          return Model.Unpack(ThreadModel.class, task.getResult().getContent());
        }
      });
  }

  public Task<Boolean> addParticipants(String threadId, ArrayList<String> recipients, ArrayList<String> emails) {
    String usersStr = TextUtils.join(",", recipients);
    String emailsStr = TextUtils.join(",", emails);

    // Stays empty if UTF-8 encoding throws, in which case the request goes out with an empty
    // emailContacts value.
    String encodedEmailStr = "";
    try {
      encodedEmailStr = URLEncoder.encode(emailsStr, "utf-8");
    } catch (UnsupportedEncodingException e) {
      Timber.e(e, "Failed to URL encode emailStr");
    }

    String queryParams = String.format("?users=%s&emailContacts=%s", usersStr, encodedEmailStr);
    String url = String.format("/m/1/eliza/thread/%s/addParticipantsToThread%s", threadId, queryParams);
    Timber.d(url);

    // Sent as a POST with a text/plain content type and no body parameters. The continuation maps
    // any request error to false and success to true.
    return new KifiRequest(ELIZA, url)
      .setContentType("text/plain")
      .post()
      .execute()
      .continueWith(new Continuation<Response, Boolean>() {
        @Override public Boolean then(Task<Response> task) throws Exception {
          return task.getError() == null;
        }
      });
  }
}
