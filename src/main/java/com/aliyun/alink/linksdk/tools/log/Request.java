/*
 * Builds numbered device protocol requests: the Builder sets the method, version and params, build
 * stamps the next id from a class-wide counter, and toString writes the public fields as JSON.
 */
package com.aliyun.alink.linksdk.tools.log;

import com.google.gson.Gson;

/** A device protocol request: {"id":..,"version":..,"method":..,"params":..}; toString gives its JSON. */
public class Request {
    /**
     * Read and advanced only under the Request.class lock in build, so concurrent builds get
     * distinct ids, starting at 1.
     */
    private static int nextId = 1;

    public String id;
    public String version;
    public String method;
    public Object params;

    @Override
    public String toString() {
        // Gson leaves out fields that are null, so a request without params has no "params" key.
        return new Gson().toJson(this);
    }

    public static class Builder {
        private final Request request = new Request();

        public Builder method(String method) {
            request.method = method;
            return this;
        }

        public Builder version(String version) {
            request.version = version;
            return this;
        }

        public Builder params(Object params) {
            request.params = params;
            return this;
        }

        public Request build() {
            synchronized (Request.class) {
                // Each call advances the counter, so building one Builder twice gives its single
                // Request a new id.
                request.id = String.valueOf(nextId++);
            }
            return request;
        }
    }
}
