package com.aliyun.alink.apiclient.constants;

/** The scheme of a common request. */
public enum Schema {
    HTTP,
    HTTPS
}
