/*
 * Fluent builder for one HTTP call. The setters collect the URL, path and query parameters,
 * headers, cookies, a JSON or raw body and a method. execute then turns them into an OkHttp
 * request on a shared client and returns a Bolts Task. That task completes with a Response for
 * status codes 200 to 204 and fails with a RequestException otherwise. execute(Class) and
 * executeCollection continue the task to parse the body with the shared Gson, and the JSON error
 * message can be read back through GetCodeFromException and GetBodyFromException.
 */
package lib.core;

import android.net.Uri;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Request {
  //===================================================================
  // Fields
  //===================================================================

  protected static Gson _gson = API.getGson();
  /**
   * Shared by every Request, so the limits set below apply across all requests together.
   */
  public static final OkHttpClient client;
  static {
    client = new OkHttpClient();
    // Only the connect phase is capped at 20 seconds here.
    client.setConnectTimeout(20, TimeUnit.SECONDS);
    client.setDispatcher(new Dispatcher(Executors.newCachedThreadPool(Util.threadFactory("OkHttp Dispatcher", false))));
    // At most 16 calls run at once and 2 per host; any others wait in the dispatcher queue.
    client.getDispatcher().setMaxRequests(16);
    client.getDispatcher().setMaxRequestsPerHost(2);
    // Keeps up to 8 idle connections, each for 5 * 60 * 1000 = 300000 ms, which is five minutes.
    client.setConnectionPool(new ConnectionPool(8, 5 * 60 * 1000));
  }

  protected JsonParser _parser = new JsonParser();
  String _url;
  protected JsonObject _bodyParams = null;
  /**
   * execute replaces an empty value with text/plain before parsing it as a MediaType.
   */
  protected String _contentType = "application/json";
  /**
   * Only POST and DELETE change what execute sends, and only when no body was set; GET and NONE
   * both end as a plain GET.
   */
  protected HttpMethod httpMethod = HttpMethod.NONE;
  byte[] _bodyBytes = null;
  ArrayList<String> _cookies = new ArrayList<String>();
  HashMap<String, String> _headers = new HashMap<String, String>();
  HashMap<String, String> _queryParams = new HashMap<String, String>();

  public enum HttpMethod {NONE, PUT, DELETE, GET, POST}

  public static class RequestException extends Exception {
    public RequestException(String msg) {
      super(msg);
    }
  }

  public Request() {
  }

  public Request(String url) {
    _url = url;
  }

  /**
   * Plain concatenation, so the domain or the path must carry the separating slash.
   */
  public Request(String domain, String url) {
    this(domain + url);
  }

  public Request setContentType(String type) {
    _contentType = type;
    return this;
  }

  public Request addCookie(String cookie) {
    _cookies.add(cookie);
    return this;
  }

  public Request setHeader(String header, String value) {
    _headers.put(header, value);
    return this;
  }

  public Request post() {
    httpMethod = HttpMethod.POST;
    return this;
  }

  public Request get() {
    httpMethod = HttpMethod.GET;
    return this;
  }

  public Request delete() {
    httpMethod = HttpMethod.DELETE;
    return this;
  }

  public Request setQueryParameter(String name, String val) {
    // A null value is skipped and leaves any earlier value for that name in place. Values are
    // form-encoded here, so a space becomes "+", but names are not. On an encoding error the raw
    // value is kept.
    if (val != null) {
      String encodedVal = val;
      try {
        encodedVal = URLEncoder.encode(encodedVal, "utf-8");
      } catch (Exception e) {
        e.printStackTrace();
      }
      _queryParams.put(name, encodedVal);
    }
    return this;
  }

  private void maybeCreateBodyParams() {
    // The body object is created lazily, so _bodyParams stays null until a body setter runs;
    // execute relies on that to tell there is no JSON body.
    if (_bodyParams == null) {
      _bodyParams = new JsonObject();
    }
  }

  public Request setPathParameter(String name, String val) {
    // Replaces every "{name}" placeholder in the URL. Uri.encode turns "a b" into "a%20b", and a
    // null value gives an empty string.
    String encodedVal = Uri.encode(val);
    if (encodedVal == null) encodedVal = "";
    _url = _url.replace("{" + name + "}", encodedVal);
    return this;
  }

  public Request setBodyParameter(String name, String val) {
    maybeCreateBodyParams();
    _bodyParams.addProperty(name, val);
    return this;
  }

  public Request setBodyParameter(String name, JsonElement val) {
    maybeCreateBodyParams();
    _bodyParams.add(name, val);
    return this;
  }

  public Request setBodyParameter(String name, boolean val) {
    maybeCreateBodyParams();
    _bodyParams.addProperty(name, val);
    return this;
  }

  public Request setBodyParameter(String name, int val) {
    maybeCreateBodyParams();
    _bodyParams.addProperty(name, val);
    return this;
  }

  public Request setBodyParameter(String name, float val) {
    maybeCreateBodyParams();
    _bodyParams.addProperty(name, val);
    return this;
  }

  public Request setBodyParameter(String name, Object val) {
    maybeCreateBodyParams();
    // Converted to a JSON tree with the shared Gson, so nested objects stay structured instead of
    // becoming strings.
    _bodyParams.add(name, _gson.toJsonTree(val));
    return this;
  }

  public Request setBody(Object[] val) {
    maybeCreateBodyParams();
    // The array is stored as a JSON string under a marker key. execute sends that string as the
    // whole body and ignores any other body parameters.
    _bodyParams.addProperty("__JSON__", _gson.toJson(val));
    return this;
  }

  public Request setBody(byte[] body) {
    // Raw bytes take precedence over every JSON body parameter in execute.
    _bodyBytes = body;
    return this;
  }

  public static int GetCodeFromException(Exception e) {
    // Returns -1 for a null exception. Otherwise the message must be the JSON built in execute's
    // error path; any other message, such as an IOException from onFailure, makes this throw.
    int code = -1;
    if (e != null) {
      final String message = e.getMessage();
      final JsonObject json = new JsonParser().parse(message).getAsJsonObject();
      code = json.get("errorCode").getAsInt();
    }
    return code;
  }

  public static JsonObject GetBodyFromException(Exception e) {
    // Stays null when the exception is null, when its message is not that JSON, or when the error
    // response had no parseable body.
    JsonObject body = null;
    try {
      if (e != null) {
        final String message = e.getMessage();
        final JsonObject json = new JsonParser().parse(message).getAsJsonObject();
        body = json.get("body").getAsJsonObject();
      }
    } catch (Exception ex) {/* no op */}
    return body;
  }

  public <T> Task< ArrayList<T> > executeCollection(final Class<T> clazz) {
    return execute().onSuccess(new Continuation<Response, ArrayList<T>>() {
      @Override
      public ArrayList<T> then(Task<Response> task) throws Exception {
        // Expects the response body to be a JSON array, and parses each element to clazz on its
        // own.
        JsonArray array = _parser.parse(task.getResult().getContent()).getAsJsonArray();

        ArrayList<T> collection = new ArrayList<T>();
        for (int i = 0; i < array.size(); i++) {
          T model = _gson.fromJson(array.get(i), clazz);
          collection.add(model);
        }
        return collection;
      }
    });
  }

  public <T> Task<T> execute(final Class<T> clazz) {
    return execute().onSuccess(new Continuation<Response, T>() {
      @Override
      public T then(Task<Response> task) throws Exception {
        // Void.class skips parsing, for calls whose body the caller ignores.
        return (clazz == Void.class)
          ? null
          : _gson.fromJson(task.getResult().getContent(), clazz);
      }
    });
  }

  public Task<Response> execute() {
    com.squareup.okhttp.Request.Builder rb = new com.squareup.okhttp.Request.Builder();

    rb = rb.url(_url);

    // Set user-agent in the header
    final String agent = System.getProperty("http.agent");
    // Taken from the http.agent system property.
    rb = rb.header("User-Agent", agent);

    if (_headers.size() > 0) {
      for (Map.Entry<String, String> header : _headers.entrySet()) {
        // Custom headers replace headers of the same name, including User-Agent.
        rb = rb.header(header.getKey(), header.getValue());
      }
    }

    if (TextUtils.isEmpty(_contentType)) {
      _contentType = "text/plain";
    }

    MediaType contentType = MediaType.parse(_contentType);

    // append the query params to the url
    if (_queryParams != null && _queryParams.size() > 0) {
      StringBuffer queryStr = new StringBuffer("?");
      boolean isFirst = true;
      // Follows HashMap iteration order, so parameter order in the URL is not fixed: a=1 and b="x
      // y" give either "?a=1&b=x+y" or "?b=x+y&a=1".
      for (Map.Entry<String, String> param : _queryParams.entrySet()) {
        if (!isFirst) {
          queryStr.append("&");
        }
        else {
          isFirst = false;
        }
        queryStr.append(String.format("%s=%s", param.getKey(), param.getValue()));
      }

      // The get() here is only a default; the body and method branches below replace it.
      rb = rb.url(String.format("%s%s", _url, queryStr)).get();
    }

    // Priority is raw bytes, then JSON params, then an empty POST, then DELETE, else GET. Any body
    // is sent as POST, even after delete() or get().
    if (_bodyBytes != null) {
      rb = rb.post(RequestBody.create(contentType, _bodyBytes));
    }
    else if (_bodyParams != null) { // POST
      String body;
      if (_bodyParams.has("__JSON__")) {
        body = _bodyParams.get("__JSON__").getAsString();
      } else {
        body = _bodyParams.toString();
      }
      rb = rb.post(RequestBody.create(contentType, body));
    }
    // empty post and delete, need to be specified explicitly
    else if (httpMethod == HttpMethod.POST) {
      rb = rb.post(RequestBody.create(contentType, new byte[0]));
    }
    else if (httpMethod == HttpMethod.DELETE) {
      rb.delete();
    }
    // plain ol' get
    else {
      rb = rb.get();
    }

    // Make the header cookie.
    if (_cookies != null) {
      // Each cookie is cut after its first ';', which drops its attributes, or has a ';' added.
      // The cookies are then joined with spaces and stripped of double quotes, so "sid=\"ab\";
      // Path=/" becomes "sid=ab; ". With no cookies the header is sent empty.
      String cookiestr = "";
      for (final String cookie: _cookies) {
        int iend = cookie.indexOf(";");
        cookiestr += ((iend < 0 ? cookie + ";" : cookie.substring(0, iend + 1)) + " ");
      }
      rb = rb.header("Cookie", cookiestr.replace("\"", ""));
    }

    // Bridges OkHttp's asynchronous callback to a Bolts task that the caller can chain on.
    final Task<Response>.TaskCompletionSource tcs = Task.create();

    client.newCall(rb.build()).enqueue(new Callback() {
      @Override
      public void onFailure(final com.squareup.okhttp.Request request, final IOException e) {
        tcs.setError(e);
      }

      @Override
      public void onResponse(final com.squareup.okhttp.Response response) throws IOException {
        final int code = response.code();
        // Only 200 through 204 count as success; any other code, including 205 to 299, ends as a
        // RequestException.
        if (code >= 200 && code <= 204) {
          final Headers headers = response.headers();
          // Collects every value of every header name into lists.
          final Map<String, List<String>> headerMap = new HashMap<String, List<String>>();
          for (String key : headers.names()) {
            headerMap.put(key, response.headers(key));
          }
          final Response res = new Response(response.body().string(), headerMap);
          res.setCode(code);
          tcs.setResult(res);
        }
        else {
          String error = response.body().string();
          Timber.e("Request Failed to: %s, %d, %s", _url, code, error);

          // wrap the error
          JsonObject errorObject = new JsonObject();
          // The error is wrapped as {"errorCode": code, "body": parsed body}, and that JSON string
          // becomes the exception message that the static Get helpers parse back.
          errorObject.addProperty("errorCode", code);
          try {
            JsonElement el = _parser.parse(error);
            errorObject.add("body", el);
          } catch(Exception ex) {
            ;
          }

          final Exception e = new RequestException(errorObject.toString());
          tcs.setError(e);
        }
      }
    });

    return tcs.getTask();
  }
}
