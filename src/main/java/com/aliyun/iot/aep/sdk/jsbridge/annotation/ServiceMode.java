/*
 * Lists three modes, DEFAULT, SINGLE_INSTANCE and ALWAYS_NEW, with no behavior attached here.
 */
package com.aliyun.iot.aep.sdk.jsbridge.annotation;

public enum ServiceMode {
    DEFAULT,

    SINGLE_INSTANCE,

    ALWAYS_NEW
}
