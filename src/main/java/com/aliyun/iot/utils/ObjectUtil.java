/*
 * Turns an object into a string-keyed map by serializing it to JSON with Gson and parsing that
 * JSON with fastjson; any failure is logged at debug level and returns null.
 */
package com.aliyun.iot.utils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.ILog;
import com.google.gson.Gson;

import java.util.Map;

public class ObjectUtil {
    public static final String TAG = "ObjectUtil";

    public static Map<String,Object> objectToMap(Object o) {
        try {
            Gson gson = new Gson();
            String jsonOject = gson.toJson(o);
            Map<String,Object> retMap = JSON.parseObject(jsonOject,Map.class);
            return retMap;
        } catch (Exception e) {
            ILog.d(TAG, e.toString());
            return null;
        }
    }
}
