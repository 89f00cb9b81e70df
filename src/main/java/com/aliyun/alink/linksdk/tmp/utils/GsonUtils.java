/*
 * Converts objects to and from JSON with one shared Gson that writes any ValueWrapper as just the
 * value it wraps, not as an object of its fields.
 */
package com.aliyun.alink.linksdk.tmp.utils;

import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/** The thing layer's JSON: Gson, with ValueWrapper written as its bare value. */
public class GsonUtils {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeHierarchyAdapter(ValueWrapper.class, new JsonSerializer<ValueWrapper<?>>() {
                @Override
                public JsonElement serialize(ValueWrapper<?> src, Type typeOfSrc, JsonSerializationContext context) {
                    // The wrapped value goes back through the same Gson, so nested wrappers unwrap
                    // as well.
                    return context.serialize(src.getValue());
                }
            })
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
