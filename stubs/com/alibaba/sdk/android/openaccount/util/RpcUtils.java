/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.model.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

/**
 * Calls the account service: POST BASE/account/<target> with {"params": {<requestKey>: params, "riskControlInfo"}}
 * in the envelope of the API paths, BASE being the system property iot.api.base (the cloud stand-in). Code 200
 * comes back as the SDK's success code 1.
 */
public class RpcUtils {

    public static Result<JSONObject> invokeWithRiskControlInfo(String requestKey, Map<String, Object> params, String target) {
        return call("/account/" + target, requestKey, params, true);
    }

    public static Result<JSONObject> invoke(String requestKey, Map<String, Object> params, String target) {
        return call("/account/" + target, requestKey, params, false);
    }

    /** The call with params as they are, not under a request key. */
    public static Result<JSONObject> invokeFlat(Map<String, Object> params, String target) {
        return call("/account/" + target, null, params, false);
    }

    static Result<JSONObject> call(String path, String requestKey, Map<String, Object> params, boolean riskControl) {
        try {
            JSONObject all = requestKey == null && params != null ? (JSONObject) json(params) : new JSONObject();
            if (requestKey != null) all.put(requestKey, json(params));
            if (riskControl) all.put("riskControlInfo", json(OpenAccountRiskControlContext.buildRiskContext()));
            JSONObject request = new JSONObject();
            request.put("apiVer", "1.0");
            request.put("language", ConfigManager.getInstance().getLanguage().toString());
            JSONObject body = new JSONObject();
            body.put("id", UUID.randomUUID().toString());
            body.put("version", "1.0");
            body.put("request", request);
            body.put("params", all);
            HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            }
            JSONObject answer = new JSONObject(text.toString("UTF-8"));
            int code = answer.optInt("code");
            return Result.result(code == 200 ? Result.SUCCESS : code, answer.optString("message", null), answer.optJSONObject("data"));
        } catch (Exception e) {
            return Result.result(10019, ResourceUtils.getString("ali_sdk_openaccount_message_10019"));
        }
    }

    static String base() {
        return System.getProperty("iot.api.base", "http://127.0.0.1:18080");
    }

    /** Maps, lists and text (an Editable too) as JSON. */
    static Object json(Object value) throws Exception {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) object.put(String.valueOf(entry.getKey()), json(entry.getValue()));
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object one : (Collection<?>) value) array.put(json(one));
            return array;
        }
        if (value instanceof CharSequence) return value.toString();
        return value == null ? JSONObject.NULL : value;
    }
}
