package com.obmerix.extras;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum adapter that maps constants by their @SerializedName (or their name). A value the app
 * doesn't know reads as the constant marked @Default, or null when the enum has none, instead of
 * failing the whole parse.
 */
public class DefaultEnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    private final Map<String, T> nameToConstant = new HashMap<String, T>();
    private final Map<T, String> constantToName = new HashMap<T, String>();
    private T defaultValue = null;

    public DefaultEnumTypeAdapter(Class<T> classOfT) {
        // Constants with a body are anonymous subclasses; their enum is the superclass.
        Class<?> enumClass = classOfT.isEnum() ? classOfT : classOfT.getSuperclass();
        for (Field field : enumClass.getDeclaredFields()) {
            if (!field.isEnumConstant()) {
                continue;
            }
            try {
                field.setAccessible(true);
                @SuppressWarnings("unchecked")
                T constant = (T) field.get(null);
                String name = constant.name();
                SerializedName annotation = field.getAnnotation(SerializedName.class);
                if (annotation != null) {
                    name = annotation.value();
                }
                nameToConstant.put(name, constant);
                constantToName.put(constant, name);
                if (field.getAnnotation(Default.class) != null) {
                    defaultValue = constant;
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public T read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        T value = nameToConstant.get(in.nextString());
        return value != null ? value : defaultValue;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        out.value(value == null ? null : constantToName.get(value));
    }
}
