package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Method;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

/**
 * One cloud API call: the path and version of the API, its auth type and params.
 */
public interface IoTRequest {
    String getId();

    Scheme getScheme();

    Method getMethod();

    String getHost();

    String getPath();

    String getAPIVersion();

    String getAuthType();

    Map<String, Object> getParams();

    String getMockType();
}
