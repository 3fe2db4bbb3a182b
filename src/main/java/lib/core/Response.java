/*
 * Holds the result of a successful Request: the raw body string, the header map and the status
 * code, which stays -1 until setCode is called. The body is parsed again on each getter call. The
 * JSONObject, JSONArray and JsonElement getters fall back to an empty object or array when parsing
 * fails, instead of throwing.
 */
package lib.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
  //===================================================================
  // Private Fields
  //===================================================================

  private static JsonParser _parser = new JsonParser();

  private String _content;
  private Map<String, List<String>> _headers;
  private int _code = -1;

  //===================================================================
  // Constructor
  //===================================================================

  public Response(String content, Map<String, List<String>> headers) {
    _content = content;
    _headers = headers;
  }

  //===================================================================
  // Public Methods
  //===================================================================

  public String getContent() {
    return _content;
  }

  public JSONObject getContentAsJson() {
    JSONObject json = new JSONObject();
    try {
      // An empty JSONObject is returned when the content is not a JSON object.
      json = new JSONObject(_content);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public JSONArray getContentAsJsonArray() {
    JSONArray json = new JSONArray();
    try {
      // An empty JSONArray is returned when the content is not a JSON array.
      json = new JSONArray(_content);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }


  public JsonElement getContentAsJsonElement() {
    JsonElement json = new JsonObject();
    try {
      json = _parser.parse(_content);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  public JsonObject getContentAsJsonObject() {
    // Throws IllegalStateException when the body is a JSON array or primitive rather than an
    // object.
    return getContentAsJsonElement().getAsJsonObject();
  }

  public void setCode(int code) {
    _code = code;
  }

  public int getCode() {
    return _code;
  }

  public Map<String, List<String>> getHeaders() {
    return _headers;
  }
}
