/*
 * Serializable holder for one API call. It pairs a BaseRequest, whose params become the request
 * parameters, with the scheme, host, path, version and auth type that BaseApiClient.send reads.
 * The host and auth type start empty, and send then falls back to the client's default host and to
 * "iotAuth".
 */
package com.aliyun.iot.network;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.io.Serializable;
import java.util.Map;

/**
 * Ilop中台请求封装data
 */
public class ILopRequest<V extends BaseRequest> implements Serializable {
    public Scheme scheme = Scheme.HTTPS;
    public String host = "";
    public String path;//请求的api路径
    public String apiVersion = "1.0.4";
    public String authType = "";
    public V data;//api请求的参数

    public ILopRequest(V data, String path, String apiVersion) {
        this.data = data;
        this.path = path;
        this.apiVersion = apiVersion;
    }

    /**
     * A null host or auth type acts like an empty one in send, because TextUtils.isEmpty treats
     * null as empty.
     */
    public ILopRequest(V data, String host, String path, String apiVersion, String authType) {
        this.data = data;
        this.path = path;
        this.apiVersion = apiVersion;
        this.host = host;
        this.authType = authType;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public String getAuthType() {
        return this.authType;
    }

    public V getData() {
        return data;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Returns null when no BaseRequest is set, so send builds the request with no parameters.
     */
    public Map<String, Object> getParams() {
        return getData() == null ? null : getData().getParams();
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Neither constructor sets the scheme, so it stays HTTPS unless setScheme is called.
     */
    public Scheme getScheme() {
        return this.scheme;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setData(V data) {
        this.data = data;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScheme(Scheme scheme) {
        this.scheme = scheme;
    }
}
