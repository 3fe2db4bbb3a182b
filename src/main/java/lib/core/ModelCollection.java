/*
 * ArrayList of models that can be filled from a JSON array, with each element parsed by the shared
 * Gson into the class given at construction. unpack(String) refills this list in place, while the
 * static Unpack methods build a new collection from a string or from an already parsed element.
 */
package lib.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;

public class ModelCollection<E> extends ArrayList<E> {

  protected static Gson gson   = API.getGson();
  protected static JsonParser parser = new JsonParser();
  private Class<E> modelClass;
  private String   _id = "";

  public ModelCollection(Class<E> clazz) {
    super();
    // Only this constructor sets modelClass, which unpack(String) needs.
    modelClass = clazz;
  }

  public ModelCollection(ModelCollection<E> models) {
    super(models);
  }

  public void setId(String id) {
    _id = id;
  }

  /**
   * Accepts any list, not only models, and writes it with the shared Gson.
   */
  public static String Pack(ArrayList<? extends Object> models) {
    return gson.toJson(models);
  }

  @Override
  public void add(int index, E object) {
    super.add(index, object);
  }

  @Override
  public boolean add(E object) {
    return super.add(object);
  }

  @Override
  public boolean addAll(Collection<? extends E> collection) {
    return super.addAll(collection);
  }

  @Override
  public boolean addAll(int index, Collection<? extends E> collection) {
    return super.addAll(index, collection);
  }

  public void unpack(String data) {
    this.clear();
    // Parsing comes after clear, so malformed input or a non-array leaves this list empty and
    // throws.
    JsonArray array  = parser.parse(data).getAsJsonArray();
    // Elements are gathered in a separate collection and appended with one addAll.
    ModelCollection<E> models = new ModelCollection<E>(modelClass);
    for(int i = 0; i < array.size(); i ++) {
      // Every parsed element is cast to Model, so E must be a Model subtype or this throws
      // ClassCastException. The static Unpack methods have the same rule.
      Model model = (Model) gson.fromJson(array.get(i), modelClass);
      models.add((E)model);
    }
    addAll(models);
  }

  public void unpack(JsonElement jsonObject) {}

  public static<T> ModelCollection<T> Unpack(Class<T> clazz, String data) {
    ModelCollection<T> models = new ModelCollection<T>(clazz);
    JsonArray array  = parser.parse(data).getAsJsonArray();
    for(int i = 0; i < array.size(); i ++) {
      Model model = (Model) gson.fromJson(array.get(i), clazz);
      models.add((T)model);
    }
    return models;
  }

  public static<T> ModelCollection<T> Unpack(Class<T> clazz, JsonElement jsonObject) {
    ModelCollection<T> models = new ModelCollection<T>(clazz);
    // Throws IllegalStateException when the element is not a JSON array.
    JsonArray array = jsonObject.getAsJsonArray();
    for(int i = 0; i < array.size(); i ++) {
      Model model = (Model) gson.fromJson(array.get(i), clazz);
      models.add((T)model);
    }
    return models;
  }
}
