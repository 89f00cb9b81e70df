/*
 * Converts org.json objects into the rhythm beans and the Visualizer colour parameters, and builds
 * a small JSON reply. Most parse methods catch JSONException, print it and return whatever was
 * built before the failure. Callers can therefore receive null or partly filled results instead of
 * an exception. getInstance returns one lazily created shared instance. The class keeps no other
 * state, so its methods can be called in any order.
 */
package com.aliyun.alink.linksdk.rhythm.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.rhythm.bean.AlgorithmStrategyData;
import com.aliyun.alink.linksdk.rhythm.bean.BoneStartData;
import com.aliyun.alink.linksdk.rhythm.bean.ControlStrategyData;
import com.aliyun.iot.visualizer.Visualizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static final String TAG = "BoneJSON";
    public static JsonUtil instance;

    /**
     * Created on the first call and reused on every later call.
     */
    public static JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    /**
     * Returns null when the key is absent or when reading it throws JSONException, so callers must
     * handle null.
     */
    private String jsonToString(JSONObject jsonObject, String key) {
        String tmp = null;
        try {
            if (jsonObject.has(key)) {
                tmp = jsonObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Builds a reply of the form {"code": true} or {"code": false}.
     */
    public JSONObject isCheck(boolean isCheck) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", isCheck);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * controlStrategyType is required. If it is missing, getString throws, the catch prints the
     * error, and the non-null object is returned with neither field assigned here. The data block
     * and each of its three keys are optional, and any absent key leaves its field unset.
     */
    public ControlStrategyData jsonToControlStrategy(JSONObject jsonObject) {
        ControlStrategyData controlStrategyData = null;
        try {
            Log.d(TAG, "jsonToControlStrategy: " + JSON.toJSONString(jsonObject));
            controlStrategyData = new ControlStrategyData();
            controlStrategyData.controlStrategyType = jsonObject.getString("controlStrategyType");
            ControlStrategyData.Data data = new ControlStrategyData.Data();
            if (jsonObject.has("data")) {
                JSONObject json = jsonObject.getJSONObject("data");
                if (json.has("controlMode")) {
                    data.controlMode = json.getString("controlMode");
                }
                if (json.has("groupId")) {
                    data.groupId = json.getString("groupId");
                }
                if (json.has("iotId")) {
                    data.iotId = json.getString("iotId");
                }
            }
            // Assigned even when "data" is absent, so a successfully parsed object always carries
            // a Data instance, possibly with no fields set.
            controlStrategyData.data = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return controlStrategyData;
    }

    /**
     * Returns the given default when the key is absent or reading it as an int throws. For
     * example, jsonToInt({}, "x", 60) gives 60.
     */
    public int jsonToInt(JSONObject jsonObject, String key, int value) {
        int tmp = value;
        try {
            if (jsonObject.has(key)) {
                tmp = jsonObject.getInt(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Each element of the "multipleColor" array must have integer Hue, Saturation and Value. On
     * the first failure the loop stops and the colours added so far are returned, so the result is
     * non-null but may be partial. A missing array gives an empty param.
     */
    public Visualizer.MultipleColorParam jsonToMultipleColor(JSONObject json) {
        Visualizer.MultipleColorParam multipleColor = null;
        try {
            multipleColor = new Visualizer.MultipleColorParam();
            JSONArray multipleJson = json.getJSONArray("multipleColor");
            for (int i = 0; i < multipleJson.length(); i++) {
                JSONObject itemJson = multipleJson.getJSONObject(i);
                int hue = itemJson.getInt("Hue");
                int Saturation = itemJson.getInt("Saturation");
                int Value = itemJson.getInt("Value");
                multipleColor.add(new Visualizer.MultipleColorItem(hue, Saturation, Value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return multipleColor;
    }

    /**
     * The Hue, Saturation and Value objects must all be present, each with integer max, min and
     * value. Otherwise null is returned, because the param is created only after every read has
     * succeeded.
     */
    public Visualizer.SingleColorParam jsonToSingleObject(JSONObject json) {
        Visualizer.SingleColorParam hsv = null;
        try {
            JSONObject singleJson = json.getJSONObject("singleColor");
            JSONObject hue = singleJson.getJSONObject("Hue");
            int HueMax = hue.getInt("max");
            int HueMin = hue.getInt("min");
            int Huevalue = hue.getInt("value");
            JSONObject satur = singleJson.getJSONObject("Saturation");
            int SaturationMax = satur.getInt("max");
            int SaturationMin = satur.getInt("min");
            int Saturationvalue = satur.getInt("value");

            JSONObject v = singleJson.getJSONObject("Value");
            int ValueMax = v.getInt("max");
            int ValueMin = v.getInt("min");
            int ValueValue = v.getInt("value");
            hsv = new Visualizer.SingleColorParam();
            hsv.hue.max = HueMax;
            hsv.hue.min = HueMin;

            hsv.saturation.max = SaturationMax;
            hsv.saturation.min = SaturationMin;

            hsv.value.max = ValueMax;
            hsv.value.min = ValueMin;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hsv;
    }

    /**
     * Never throws JSONException: a missing iotId becomes null and the three numbers fall back to
     * their defaults. For example, {"iotId":"a"} yields an interval of 100, a frequencyNumber of
     * 60 and a channelStrategy of 2.
     */
    public BoneStartData pareStartData(JSONObject object) {
        BoneStartData startData = new BoneStartData();
        startData.setIotId(jsonToString(object, "iotId"));
        startData.setFrequencyNotifyInterval(jsonToInt(object, "frequenceNotifyInterval", 100));
        startData.setFrequencyNumber(jsonToInt(object, "frequencyNumber", 60));
        startData.setChannelStrategy(jsonToInt(object, "channelStrategy", 2));
        return startData;
    }

    /**
     * Always returns a non-null object with a non-null data, and every key is optional. An
     * unreadable value stops parsing but keeps the fields already read. For example, a non-integer
     * deviceEffectValue leaves both data fields unset.
     */
    public AlgorithmStrategyData parseAlgorithmStrategyData(JSONObject object) {
        AlgorithmStrategyData.Data data = new AlgorithmStrategyData.Data();
        AlgorithmStrategyData algorithmStrategyData = new AlgorithmStrategyData();
        try {
            if (object.has("algorithmStrategyType")) {
                algorithmStrategyData.algorithmStrategyType = object.getString("algorithmStrategyType");
            }
            if (object.has("data")) {
                JSONObject json = object.getJSONObject("data");
                if (json.has("deviceEffectValue")) {
                    data.deviceEffectValue = json.getInt("deviceEffectValue");
                }
                if (json.has("silenceThresholdValue")) {
                    data.silenceThresholdValue = json.getInt("silenceThresholdValue");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Attached after the try so that data is set even when parsing failed partway.
        algorithmStrategyData.data = data;
        return algorithmStrategyData;
    }

}
