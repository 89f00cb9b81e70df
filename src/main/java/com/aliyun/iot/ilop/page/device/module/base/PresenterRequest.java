package com.aliyun.iot.ilop.page.device.module.base;

/**
 * A cloud request of the device module: the API path and version, and the response class its answer is read into.
 * The public fields of a subclass are the request's parameters.
 */
public class PresenterRequest {
    public transient String path;
    public transient String version = "1.0.0";
    public transient String authType = "iotAuth";
    public transient Class responseClass = PresenterResponse.class;

    public PresenterRequest() {
    }

    public PresenterRequest(PresenterRequest request) {
        if (null != request && this != request) {
            this.path = request.path;
            this.version = request.version;
            this.authType = request.authType;
            this.responseClass = request.responseClass;
        }
    }

    @Override
    public String toString() {
        return "path:" + path + " version:" + version;
    }
}
