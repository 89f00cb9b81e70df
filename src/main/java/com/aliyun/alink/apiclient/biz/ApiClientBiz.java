package com.aliyun.alink.apiclient.biz;

import com.aliyun.alink.linksdk.tools.ut.AUserTrack;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDKs' business calls. usageTrack records that an SDK was used (its name and the event,
 * with any extra properties) as a usage event of the given type, through the app's usage
 * tracking (AUserTrack).
 */
public class ApiClientBiz {
    private static final ApiClientBiz INSTANCE = new ApiClientBiz();

    public static ApiClientBiz getInstance() {
        return INSTANCE;
    }

    public void usageTrack(String trackType, String sdkName, String event, Map<String, String> extra,
                           IApiClientBizCallback callback) {
        final Map<String, String> properties = new HashMap<>();
        if (extra != null) {
            properties.putAll(extra);
        }
        properties.put("sdk", sdkName);
        properties.put("event", event);
        try {
            AUserTrack.record(trackType, properties);
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFail(e);
            }
            return;
        }
        if (callback != null) {
            callback.onResponse(new IApiClientResponse() {
                @Override
                public int getCode() {
                    return 200;
                }

                @Override
                public Object getData() {
                    return properties;
                }

                @Override
                public String toString() {
                    return "{code=200, data=" + properties + "}";
                }
            });
        }
    }
}
