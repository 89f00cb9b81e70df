/*
 * Converts between React Native bridge containers and org.json values in both directions,
 * recursing into nested maps and arrays. toJSONObject and toJSONArray turn ReadableMap and
 * ReadableArray into JSON and call each other for nested values. toWritableMap and toWritableArray
 * turn JSON into WritableMap and WritableArray and recurse the same way. Null input yields an
 * empty container rather than null. Whole numbers are narrowed to int when read from RN, and Long
 * values become doubles when written back.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import com.aliyun.alink.linksdk.tools.ALog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertUtils2 {

    /**
     * 转换 Bone 派发的 Map(可能为null) 到 JSONObject
     */
    public static JSONObject toJSONObject(ReadableMap input) {
        // A null input returns an empty object, so callers always get a non-null JSONObject.
        JSONObject params = new JSONObject();
        if (input == null) {
            return params;
        }
        ReadableMapKeySetIterator iterator = input.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            try {
                // Only String, Number, Boolean, Map and Array are matched. A key of Null type is
                // left out of the result, whereas toJSONArray keeps nulls.
                switch (input.getType(key)) {
                    case String:
                        params.put(key, input.getString(key));
                        break;
                    case Number:
                        double doubleNumber = input.getDouble(key);
                        int intNumber = input.getInt(key);

                        // The int form is compared with the double to detect whole numbers. For
                        // example, 3.0 gives 3 == 3.0 and is stored as int 3, while 2.5 gives 2 !=
                        // 2.5 and stays a double. Any value whose int form differs from it is kept
                        // as a double.
                        if (intNumber == doubleNumber) {
                            params.put(key, intNumber);
                        } else {
                            params.put(key, doubleNumber);
                        }
                        break;
                    case Boolean:
                        params.put(key, input.getBoolean(key));
                        break;
                    case Map:
                        params.put(key, toJSONObject(input.getMap(key)));
                        break;
                    case Array:
                        params.put(key, toJSONArray(input.getArray(key)));
                        break;
                }
            } catch (JSONException e) {
                // A JSONException affects only this key, for example JSONObject.put rejecting a
                // NaN or infinite double. The key is skipped and the loop continues with the next
                // one.
                e.printStackTrace();
            }
        }
        return params;
    }

    public static JSONArray toJSONArray(ReadableArray array) {
        JSONArray jsonArray = new JSONArray();
        if (array == null) {
            return jsonArray;
        }
        int length = array.size();
        for (int i = 0; i < length; i++) {
            // Unlike the map conversion, Null entries are kept as JSON null here so the element
            // positions match the source array.
            switch (array.getType(i)) {
                case String:
                    jsonArray.put(array.getString(i));
                    break;
                case Number:
                    int intNumber = array.getInt(i);
                    double doubleNumber = array.getDouble(i);

                    // Uses the same whole-number test as toJSONObject, so 4.0 is stored as int 4
                    // and 4.5 stays a double.
                    if (intNumber == doubleNumber) {
                        jsonArray.put(intNumber);
                    } else {
                        // JSONArray.put(double) throws for NaN or infinite values. The exception
                        // is swallowed, so that element is dropped and later elements move down
                        // one index.
                        try {
                            jsonArray.put(doubleNumber);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case Boolean:
                    jsonArray.put(array.getBoolean(i));
                    break;
                case Null:
                    jsonArray.put(null);
                    break;
                case Map:
                    jsonArray.put(toJSONObject(array.getMap(i)));
                    break;
                case Array:
                    jsonArray.put(toJSONArray(array.getArray(i)));
                    break;
            }
        }
        return jsonArray;
    }


    /**
     * 将 JSONObject 转化为 WritableMap
     */
    public static WritableMap toWritableMap(JSONObject object) {
        WritableMap writableMap = Arguments.createMap();
        if (object == null) {
            return writableMap;
        }
        Iterator<String> iterator = object.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            // opt returns the stored object. A JSON null is JSONObject.NULL, which matches none of
            // the typed branches and reaches the isNull check.
            Object data = object.opt(key);
            if (data instanceof String) {
                writableMap.putString(key, (String) data);
            } else if (data instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) data);
            } else if (data instanceof Integer) {
                writableMap.putInt(key, (Integer) data);
            } else if (data instanceof Long) {
                // Long values are written as doubles. Above 2^53 they lose precision, so
                // 9007199254740993 arrives in JS as 9007199254740992.
                long v = (long) data;
                writableMap.putDouble(key, v);
            } else if (data instanceof Double) {
                double dbl = (double) data;
                writableMap.putDouble(key, dbl);
            } else if (data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                WritableMap childMap = toWritableMap(jsonObject);
                writableMap.putMap(key, childMap);
            } else if (data instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) data;
                WritableArray childArray = toWritableArray(jsonArray);
                writableMap.putArray(key, childArray);
            } else if (object.isNull(key)) {
                // null values are skipped
            } else {
                // Any other value type, such as a Float, is logged and left out of the map.
                ALog.e("ConvertUtils", "JSONObject2WritableMap() does not supported type: " + data.getClass());
            }
        }
        return writableMap;
    }

    public static WritableArray toWritableArray(JSONArray jsonArray) {
        WritableArray array = Arguments.createArray();
        if (jsonArray == null) {
            return array;
        }
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            // opt(i) returns JSONObject.NULL for JSON nulls, and these are handled by the isNull
            // branch below.
            Object data = jsonArray.opt(i);

            if (data instanceof String) {
                String s = (String) data;
                array.pushString(s);
            } else if (data instanceof Boolean) {
                Boolean b = (Boolean) data;
                array.pushBoolean(b);
            } else if (data instanceof Integer) {
                Integer intNumber = (Integer) data;
                array.pushInt(intNumber);
            } else if (data instanceof Long) {
                long longNumber = (long) data;
                // The long is pushed as a double, with the same precision loss beyond 2^53 as in
                // toWritableMap.
                array.pushDouble(longNumber);
            } else if (data instanceof Double) {
                double dbl = (double) data;
                array.pushDouble(dbl);
            } else if (data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) data;
                WritableMap childMap = toWritableMap(jsonObject);
                array.pushMap(childMap);
            } else if (data instanceof JSONArray) {
                JSONArray childJsonArray = (JSONArray) data;
                WritableArray childArray = toWritableArray(childJsonArray);
                array.pushArray(childArray);
            } else if (jsonArray.isNull(i)) {
                // Nulls are pushed rather than skipped, so the JS array keeps the same length and
                // indices as the JSONArray.
                array.pushNull();
            } else {
                ALog.e("ConvertUtils", "JSONArray2WritableArray() does not supported type: " + data.getClass());
            }
        }
        return array;
    }

}
