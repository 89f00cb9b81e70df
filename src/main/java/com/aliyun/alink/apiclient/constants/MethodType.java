package com.aliyun.alink.apiclient.constants;

/** The HTTP method of a common request. */
public enum MethodType {
    GET,
    POST,
    PUT,
    DELETE
}
