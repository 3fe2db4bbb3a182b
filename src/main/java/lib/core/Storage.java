/*
 * Wraps one SharedPreferences file, opened in multi-process mode from the application context.
 * Primitives are stored directly and everything else as JSON strings made with the shared Gson.
 * Writes go through one editor kept for the object's lifetime and are applied asynchronously. The
 * JSON getters catch parse errors and return null, a default, or an empty collection. Cached
 * models share the file under a "__CACHED__" key prefix, and createKey and keyMatches build and
 * test underscore-joined keys.
 */
package lib.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Storage {

  private SharedPreferences prefs;
  /**
   * One editor reused by every write; each put calls apply, so the change is visible through prefs
   * at once and is written to disk in the background.
   */
  private SharedPreferences.Editor editor;
  private Gson gson = API.getGson();
  private JsonParser parser = new JsonParser();

  public Storage(Context context, String filename) {
    prefs = context.getApplicationContext().getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
    editor = prefs.edit();
  }

  public void putString(String key, String val) {
    editor.putString(key, val).apply();
  }

  public String getString(String key, String defaultVal) {
    return prefs.getString(key, defaultVal);
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public int getInt(String key, int defaultVal) {
    return prefs.getInt(key, defaultVal);
  }

  public void putInt(String key, int val) {
    editor.putInt(key, val).apply();
  }

  public void put(String key, Object o) {
    editor.putString(key, gson.toJson(o)).apply();
  }

  @Nullable // in case something goes wrong
  public <T> T get(String key, Type objType) {
    T object = null;
    try {
      String json = prefs.getString(key, null);
      object = gson.fromJson(json, objType);
    } catch (Exception e) {
      // use default return value
    }
    return object;
  }

  @NonNull
  public <T> T get(String key, Type objType, T defaultValue) {
    try {
      String json = prefs.getString(key, null);
      // The default is returned unchanged when the key is missing or when parsing throws.
      if (json != null) {
        defaultValue = gson.fromJson(json, objType);
      }
    } catch (Exception e) {
      // use default return value
    }
    return defaultValue;
  }

  public <T> void putArrayList(String key, ArrayList<T> list) {
    editor.putString(key, gson.toJson(list, new TypeToken<ArrayList<T>>() {}.getType())).apply();
  }

  /**
   * objType is the element type, not the list type, because each array entry is parsed on its own.
   * A missing key, non-array JSON or any bad element gives an empty list, never a partial one.
   */
  public <T> ArrayList<T> getArrayList(String key, Type objType) {
    ArrayList<T> result;

    try {
      String json = prefs.getString(key, null);
      if (json != null) {
        result = new ArrayList<T>();
        JsonArray arr = parser.parse(json).getAsJsonArray();
        for (int i = 0; i < arr.size(); i++) {
          T object = gson.fromJson(arr.get(i), objType);
          result.add(object);
        }
      } else {
        result = new ArrayList<T>();
      }
    } catch (Exception e) {
      result = new ArrayList<T>();
    }

    return result;
  }

  public <T extends Model> void putCachedObject(String key, CachedModel<T> object) {
    // Stored under "__CACHED__" plus the key, so key "feed" becomes "__CACHED__feed". remove(key)
    // and has(key) don't see it; use removeCachedModel or the prefixed name.
    editor.putString(String.format("__CACHED__%s", key), gson.toJson(object, new TypeToken<CachedModel<T>>() {}.getType())).apply();
  }

  public <T extends Model> CachedModel<T> getCachedObject(String key, Type objType) {
    CachedModel<T> cachedModel;
    try {
      String json = prefs.getString(String.format("__CACHED__%s", key), null);
      if (json != null) {
        JsonObject cached = parser.parse(json).getAsJsonObject();
        // Expects the stored JSON to hold "timestamp" and "object" fields. The object is parsed
        // with objType and the timestamp is restored separately.
        long timestamp = cached.get("timestamp").getAsLong();
        T object = gson.fromJson(cached.get("object").getAsJsonObject(), objType);
        cachedModel = new CachedModel<T>(object);
        cachedModel.setTimestamp(timestamp);
      }
      else {
        // A missing or unreadable entry gives a CachedModel wrapping null rather than null itself.
        cachedModel = new CachedModel<T>(null);
      }
    } catch (Exception e) {
      cachedModel = new CachedModel<T>(null);
    }

    return cachedModel;
  }

  public void putBoolean(String key, boolean b) {
    editor.putBoolean(key, b).apply();
  }

  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean defaultVal) {
    return prefs.getBoolean(key, defaultVal);
  }

  public void remove(String key) {
    editor.remove(key).apply();
  }

  public void removeCachedModel(String key) {
    editor.remove(String.format("__CACHED__%s", key)).apply();
  }

  public <T> void putSet(String key, Set<T> set) {
    editor.putString(key, gson.toJson(set, new TypeToken<HashSet<T>>() {}.getType())).apply();
  }

  public <T> Set<T> getSet(String key) {
    Set<T> result;
    try {
      String json = prefs.getString(key, null);
      if (json != null) {
        // A missing key or unparseable JSON gives an empty HashSet.
        result = gson.fromJson(json, new TypeToken<HashSet<T>>() {}.getType());
      } else {
        result = new HashSet<T>();
      }
    } catch (Exception e) {
      result = new HashSet<T>();
    }
    return result;
  }

  public void clear() {
    editor.clear().apply();
  }

  public boolean has(String key) {
    return prefs.contains(key);
  }

  public static String createKey(String... strings) {
    // createKey("user", "42") gives "user_42".
    return TextUtils.join("_", strings);
  }

  public static boolean keyMatches(String key, String... prefix) {
    // A plain prefix test on the joined parts, so keyMatches("user_420", "user", "42") is also
    // true.
    return key != null && key.startsWith(TextUtils.join("_", prefix));
  }

  public Set<String> keys() {
    // Includes cached entries under their "__CACHED__" names.
    return prefs.getAll().keySet();
  }
}
