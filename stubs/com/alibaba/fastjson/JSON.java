// Stand-in for the JSON library's JSON class that the app imports (parseObject, parseArray, parse, toJSONString,
// toJSON, toJavaObject). Gson does the work: it reads and writes the text and maps beans and generic types;
// GsonBridge teaches it the @JSONField names and hands untyped values back as JSONObject / JSONArray.
package com.alibaba.fastjson;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class JSON {

    public static Object parse(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return GsonBridge.toValue(GsonBridge.parseTree(text));
    }

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("not a JSON object: " + text);
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        return parseObject(text, (Type) clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Type type, Feature... features) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // The features argument is ignored here; fastjson applies each Feature flag while parsing.
        return (T) GsonBridge.fromTree(GsonBridge.parseTree(text), type);
    }

    public static <T> T parseObject(String text, TypeReference<T> type, Feature... features) {
        return parseObject(text, type.getType(), features);
    }

    public static JSONArray parseArray(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("not a JSON array: " + text);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        JsonElement tree = GsonBridge.parseTree(text);
        if (tree.isJsonNull()) {
            return null;
        }
        if (!tree.isJsonArray()) {
            throw new JSONException("not a JSON array: " + text);
        }
        List<T> list = new ArrayList<>();
        for (JsonElement item : tree.getAsJsonArray()) {
            list.add((T) GsonBridge.fromTree(item, clazz));
        }
        return list;
    }

    public static String toJSONString(Object object) {
        return GsonBridge.gson(false, false).toJson(GsonBridge.plain(object));
    }

    public static String toJSONString(Object object, SerializerFeature... features) {
        boolean nulls = false;
        boolean pretty = false;
        // Only WriteMapNullValue and PrettyFormat change the output here, and every other
        // SerializerFeature is ignored, unlike fastjson, which honours the rest as well.
        for (SerializerFeature feature : features) {
            nulls |= feature == SerializerFeature.WriteMapNullValue;
            pretty |= feature == SerializerFeature.PrettyFormat;
        }
        return GsonBridge.gson(nulls, pretty).toJson(GsonBridge.plain(object));
    }

    public static String toJSONString(Object object, boolean prettyFormat) {
        return GsonBridge.gson(false, prettyFormat).toJson(GsonBridge.plain(object));
    }

    /** A bean, map or list as JSONObject / JSONArray; a string, number or boolean as it is. */
    public static Object toJSON(Object javaObject) {
        if (javaObject == null || javaObject instanceof JSON) {
            return javaObject;
        }
        return GsonBridge.toValue(GsonBridge.gson(false, false).toJsonTree(GsonBridge.plain(javaObject)));
    }

    public static <T> T toJavaObject(JSON json, Class<T> clazz) {
        return json == null ? null : json.toJavaObject(clazz);
    }

    @SuppressWarnings("unchecked")
    public <T> T toJavaObject(Class<T> clazz) {
        return (T) GsonBridge.fromTree(GsonBridge.gson(true, false).toJsonTree(this), clazz);
    }

    @SuppressWarnings("unchecked")
    public <T> T toJavaObject(Type type) {
        return (T) GsonBridge.fromTree(GsonBridge.gson(true, false).toJsonTree(this), type);
    }

    public <T> T toJavaObject(TypeReference<T> typeReference) {
        return toJavaObject(typeReference.getType());
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
