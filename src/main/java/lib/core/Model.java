/*
 * Base class for JSON-backed models, written and parsed with the shared Gson from API, with
 * equality and hashing defined by getId.
 */
package lib.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class Model {

  protected static Gson gson = API.getGson();

  public static String Pack(Model model) {
    // Hook for subclasses to adjust fields before writing; PackToJson does not call it.
    model.prepareForPack();
    return gson.toJson(model);
  }

  public static JsonElement PackToJson(Model model) {
    return gson.toJsonTree(model);
  }

  public void prepareForPack() {}

  public int compareTo(Model other) { return 0; }

  public static <T extends Model> T Unpack(Class<T> clazz, String data) {
    T model = null;
    try {
      // A null or empty string is parsed as "{}", giving a model with default field values.
      // Malformed JSON returns null instead.
      String toParse = TextUtils.isEmpty(data) ? "{}" : data;
      model = gson.fromJson(toParse, clazz);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return model;
  }

  public static <T extends Model> T Unpack(Class<T> clazz, JsonElement data) {
    T model = null;
    try {
      model = gson.fromJson(data, clazz);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return model;
  }

  public String getId() { return ""; }

  public int getType() { return 0; }

  @Override
  public boolean equals(Object other) {
    // Only getId decides equality, so two models that both keep the base getId, which returns "",
    // are equal.
    return  (other instanceof Model)
            ? (getId().equals(((Model) other).getId()))
            : false;
  }

  @Override
  public int hashCode() {
    final String id = getId();
    return id == null ? 0 : id.hashCode();
  }
}
