/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the account service: code (1 is success), message and data. It is also the answer's JSON
 * ({"code", "message", "data"}), so callers can read it either way.
 */
public class Result<T> extends JSONObject {

    public static final int SUCCESS = 1;

    public int code;
    public String message;
    public T data;

    public static <T> Result<T> result(int code, String message) {
        return result(code, message, null);
    }

    public static <T> Result<T> result(int code, String message, T data) {
        Result<T> result = new Result<T>();
        result.code = code;
        result.message = message;
        result.data = data;
        try {
            result.put("code", code);
            result.putOpt("message", message);
            result.putOpt("data", data);
        } catch (JSONException ignored) {
            // only non-finite numbers are refused, and none is put
        }
        return result;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
