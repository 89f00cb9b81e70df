/*
 * Builds the JSON answer of a bridge call. A result code starts as the failure code, and key-value
 * data gathers next to it through addData or setData. toJsonString writes a new object with "ret"
 * first and the data keys after it.
 */
package com.aliyun.sdk.lighter.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The answer a page gets from a bridge call: the result code under "ret" and the data next to it.
 */
public class BHAResult {
    public static final String SUCCESS = "BHA_SUCCESS";
    public static final String FAIL = "BHA_FAILED";

    /**
     * Defaults to failure, so a result never marked a success reads as failed.
     */
    public String result = FAIL;
    public JSONObject data = new JSONObject();

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setSuccess() {
        this.result = SUCCESS;
    }

    public void addData(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The data's keys join those added before.
     */
    public void setData(JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps each value as it is; a key that is already present is overwritten.
            addData(key, json.opt(key));
        }
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // Data keys are put after "ret", so a data key named "ret" replaces the code. Example:
            // FAIL with data {"code":5} gives {"ret":"BHA_FAILED","code":5}.
            json.put("ret", result);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, data.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
