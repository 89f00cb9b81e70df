/*
 * Mutable description of an HTTP API request: domain, method, path, schema and query parameters.
 * The constructor defaults to POST over HTTPS against the auth host, with an empty query map. path
 * stays null until it is set.
 */
package com.aliyun.alink.apiclient;

import com.aliyun.alink.apiclient.constants.MethodType;
import com.aliyun.alink.apiclient.constants.Schema;

import java.util.HashMap;
import java.util.Map;

public class CommonRequest {
    public String domain = null;
    public MethodType method = null;
    public String path = null;
    public Schema schema = null;
    public Map<String, Object> queryParams = null;

    /**
     * The defaults are assigned in the constructor body, overriding the null field initializers.
     */
    public CommonRequest() {
        this.method = MethodType.POST;
        this.schema = Schema.HTTPS;
        this.domain = "iot-auth.cn-shanghai.aliyuncs.com";
        this.queryParams = new HashMap<>();
    }

    public void addQueryParam(String key, Object value) {
        // Writes into the current map, so a repeated key overwrites its earlier value; this needs
        // a non-null map.
        queryParams.put(key, value);
    }

    public String getDomain() {
        return domain;
    }

    public MethodType getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getQueryParams() {
        return queryParams;
    }

    public Schema getSchema() {
        return schema;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setMethod(MethodType method) {
        this.method = method;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Stores the caller's map itself, discarding parameters added earlier; later addQueryParam
     * calls then modify the caller's map.
     */
    public void setQueryParams(Map<String, Object> queryParams) {
        this.queryParams = queryParams;
    }

    public void setSchema(Schema schema) {
        this.schema = schema;
    }
}
