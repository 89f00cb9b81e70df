/*
 * Converts org.json values into plain Java containers. Arrays become Object arrays in which JSON
 * nulls are mapped to Java null. Objects become HashMaps built recursively: nested objects turn
 * into maps and nested arrays into Object arrays.
 */
package com.aliyun.alink.sdk.jsbridge.utils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据类型转换工具
 */
public class ConvertUtils {

    public static Object[] JSONArray2Array(JSONArray array) {
        int length = array.length();

        // An empty input returns a new zero-length array rather than null.
        if (length == 0) return new Object[0];
        Object[] dest = new Object[length];

        for (int i = 0; i < length; i++) {
            // Elements are copied as they are, so nested JSONObject or JSONArray elements stay in
            // JSON form; only JSONObject.NULL is replaced, e.g. [1, null] gives {1, null}.
            final Object object = array.opt(i);
            dest[i] = JSONObject.NULL == object ? null : object;
        }

        return dest;
    }

    public static Map<String, Object> JSONObject2Map(JSONObject json) {
        try {
            Map<String, Object> data = new HashMap<>();
            // A null input yields null, not an empty map.
            if (json == null) {
                return null;
            } else {
                Iterator<String> iter = json.keys();
                String key = "";
                Object value = null;
                while (iter.hasNext()) {
                    key = iter.next();
                    value = json.get(key);
                    if (value instanceof JSONObject) {
                        data.put(key, JSONObject2Map((JSONObject) value));
                    } else if (value instanceof JSONArray) {
                        data.put(key, JSONArray2Array((JSONArray) value));
                    } else {

                        // Keys whose value is JSONObject.NULL are left out, so {"a":null,"b":2}
                        // gives a map holding only b.
                        if (json.isNull(key)) {
                            //如果是JSONObject.NULL,则不put map
                            ALog.d("ConvertUtils", "value is null, so optimize it, key@" + key);
                        } else {
                            data.put(key, value);
                        }
                    }

                }
            }
            return data;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    // Rethrows the checked exception unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no ClassCastException occurs. The method never
        // returns normally, and its RuntimeException return type only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
