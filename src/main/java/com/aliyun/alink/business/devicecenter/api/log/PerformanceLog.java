/*
 * Builds and writes performance-tracking log lines. Each trace call wraps an id, a module, an
 * event name and optional params into one JSON object, then hands its string form to a.b under
 * "PerformanceTag-" plus the caller's tag. The shorter overloads fill in the id from x.a().c() and
 * the module "awss". getJsonObject helps callers build params from alternating key and value
 * strings.
 */
package com.aliyun.alink.business.devicecenter.api.log;

import com.aliyun.alink.business.devicecenter.a;
import com.aliyun.alink.business.devicecenter.x;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性能埋点日志
 */
public class PerformanceLog {

    /**
     * Pairs arguments as key, value, key, value. With fewer than two arguments it returns null,
     * and an odd trailing key is dropped: ("a","1","b") yields {"a":"1"}. A null key makes that
     * put throw; the pair is logged and skipped, and later pairs are still added.
     */
    public static JSONObject getJsonObject(String... params) {
        try {
            if (params == null || params.length < 2) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();

            for (int i = 0; i + 1 < params.length; i += 2) {
                try {
                    jsonObject.put(params[i], params[i + 1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    public static void trace(String tag, String event) {
        // Traces with no params, so the logged object has no params key.
        trace(tag, event, null);
    }

    public static void trace(String tag, String event, JSONObject params) {
        trace(tag, x.a()
                .c(), "awss", event, params);
    }

    /**
     * 打印性能埋点
     *
     * @param tag    自定义TAG
     */
    public static void trace(String tag, String id, String mod, String event, JSONObject params) {

        JSONObject osLog = new JSONObject();
        try {
            osLog.put("id", id);
            osLog.put("mod", mod);
            osLog.put("event", event);
            if (params != null) {
                osLog.put("params", params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, tag "scan" is logged under "PerformanceTag-scan".
        a.b("PerformanceTag-" + tag, osLog.toString());
    }

}
