/*
 * Builds the single Gson instance that Model, ModelCollection, Request and Storage all read
 * through getGson. It registers a HexColor adapter, a factory that hands every enum type to
 * DefaultEnumTypeAdapter, and a deserializer for NotificationModel, so every class gets the same
 * JSON rules.
 */
package lib.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.obmerix.extras.DefaultEnumTypeAdapter;
import com.obmerix.extras.HexColor;
import com.obmerix.fragments.notifications.NotificationModels;

public class API {
  //===================================================================
  // Fields
  //===================================================================

  protected static Gson gson = new GsonBuilder()
          .registerTypeAdapter(HexColor.class, new HexColor.HexColorAdapter())
          .registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
              // Returning null for a non-enum type tells Gson to try its other factories, so only
              // enums are affected.
              return Enum.class.isAssignableFrom(type.getRawType())
                      ? new DefaultEnumTypeAdapter(type.getRawType())
                      : null;
            }
          })
          .registerTypeAdapter(NotificationModels.NotificationModel.class, new NotificationModels.NotificationDeserializer())
          .create();


  protected JsonParser _parser = new JsonParser();

  //===================================================================
  // Getters
  //===================================================================

  public static Gson getGson() {
    return gson;
  }
}
