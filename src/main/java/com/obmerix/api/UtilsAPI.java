/*
 * Groups miscellaneous API calls: IP lookup, flagging content, registering the app version for an
 * installation, posting store install-referrer parameters, and fetching page details. Each is a
 * KifiRequest returned as a Bolts task.
 */
package com.obmerix.api;

import bolts.Continuation;
import bolts.Task;

import com.obmerix.models.PageDetailsModel;
import com.obmerix.network.KifiRequest;

import lib.core.Model;
import lib.core.Response;

public class UtilsAPI extends KifiAPI {
  /**
   * Hands back the raw Response untouched, without requiring the cookie.
   */
  public Task<Response> getIP() {
    return new KifiRequest(API, "/m/1/whatismyip")
      .setRequiresCookie(false)
      .execute();
  }

  public Task<Void> flagAsOffensive(String url) {
    return new KifiRequest(API, "/m/1/content/flagUrl")
      .setBodyParameter("reason", "offensive")
      .setBodyParameter("url", url)
      .execute(Void.class);
  }

  static public class RegisterVersionResponse {
    public boolean newInstallation;
    public String installation;
  }

  /**
   * Sends a fixed version string with the installation value. The response says whether the server
   * treats it as a new installation and returns an installation value.
   */
  public Task<RegisterVersionResponse> registerVersion(String installation) {
    return new KifiRequest(API, "/m/1/android/version/register")
      .setBodyParameter("version", "2.3.0")
      .setBodyParameter("installation", installation)
      .execute(RegisterVersionResponse.class);
  }

  /**
   * installReferrer is placed after the ? as-is, so it forms the raw query string of the POST.
   */
  public Task<Boolean> postStoreParams(String installReferrer) {
    return new KifiRequest(API, String.format("/m/1/android/store/params?%s", installReferrer))
      .post()
      .execute()
      .continueWith(new Continuation<Response, Boolean>() {
        @Override public Boolean then(Task<Response> task) throws Exception {
          return null;
        }
      });
  }

  /**
   * Unpacks the whole body as one PageDetailsModel. A request error faults the task.
   */
  public Task<PageDetailsModel> getPageDetails(String url) {
    return new KifiRequest(API, "/m/1/page/details")
      .setBodyParameter("url", url)
      .execute()
      .continueWith(new Continuation<Response, PageDetailsModel>() {
        @Override public PageDetailsModel then(Task<Response> task) throws Exception {
          if (task.getError() != null) {
            throw task.getError();
          }
          return Model.Unpack(PageDetailsModel.class, task.getResult().getContent());
        }
      });
  }

}
