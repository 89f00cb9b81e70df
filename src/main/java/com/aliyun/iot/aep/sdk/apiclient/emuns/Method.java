package com.aliyun.iot.aep.sdk.apiclient.emuns;

/**
 * The HTTP method of an API request.
 */
public enum Method {
    GET,
    POST
}
