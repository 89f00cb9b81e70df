/*
 * Collects the parts of one API call and turns them into an immutable request; the builder stays
 * usable afterwards. Each build takes a snapshot of the current fields and params and gives it a
 * fresh random UUID. The same builder can therefore produce several requests that share content
 * but have different ids, and later edits to the builder never reach a request already built.
 */
package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds an IoTRequest; every request gets its own id.
 */
public class IoTRequestBuilder {

    /**
     * Defaults used when the caller does not set them: HTTPS and POST.
     */
    private Scheme scheme = Scheme.HTTPS;
    private Method method = Method.POST;
    private String host;
    private String path;
    private String apiVersion;
    private String authType;
    private String mockType;
    /**
     * Kept in insertion order. Adding a key that is already present replaces its value but keeps
     * its first position: a=1, b=2, then a=3 gives {a=3, b=2}.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public IoTRequestBuilder setScheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public IoTRequestBuilder setMethod(Method method) {
        this.method = method;
        return this;
    }

    public IoTRequestBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public IoTRequestBuilder setMockType(String mockType) {
        this.mockType = mockType;
        return this;
    }

    /**
     * Replaces the params set so far.
     */
    public IoTRequestBuilder setParams(Map<String, ?> params) {
        // Clearing first means setParams(null) leaves the builder with no params at all.
        this.params.clear();
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public IoTRequestBuilder addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public IoTRequest build() {
        // Path is the only part checked. Host, version, auth type and mock type may stay null in
        // the built request.
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("path can not be empty");
        }
        // Params are copied and then wrapped, so putting into the request's map throws
        // UnsupportedOperationException, and later addParam calls on the builder do not change it.
        return new Request(UUID.randomUUID().toString(), scheme, method, host, path, apiVersion, authType,
                Collections.unmodifiableMap(new LinkedHashMap<>(params)), mockType);
    }

    /**
     * Value object handed out by build(); every field is final and set once from the builder's
     * snapshot.
     */
    private static final class Request implements IoTRequest {
        private final String id;
        private final Scheme scheme;
        private final Method method;
        private final String host;
        private final String path;
        private final String apiVersion;
        private final String authType;
        private final Map<String, Object> params;
        private final String mockType;

        Request(String id, Scheme scheme, Method method, String host, String path, String apiVersion,
                String authType, Map<String, Object> params, String mockType) {
            this.id = id;
            this.scheme = scheme;
            this.method = method;
            this.host = host;
            this.path = path;
            this.apiVersion = apiVersion;
            this.authType = authType;
            this.params = params;
            this.mockType = mockType;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Scheme getScheme() {
            return scheme;
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getAPIVersion() {
            return apiVersion;
        }

        @Override
        public String getAuthType() {
            return authType;
        }

        @Override
        public Map<String, Object> getParams() {
            return params;
        }

        @Override
        public String getMockType() {
            return mockType;
        }

        @Override
        public String toString() {
            // Prints path, version, auth type and params only; id, scheme, method, host and mock
            // type are left out.
            return "IoTRequest{path=" + path + ", apiVersion=" + apiVersion + ", authType=" + authType + ", params=" + params + "}";
        }
    }
}
