package com.aliyun.alink.sdk.net.anet.api.transitorynet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request passed through to the cloud: the API (method) name and its parameters.
 */
public class TransitoryRequest {
    public String method;
    public final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
