package com.aliyun.iot.song2color;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.aliyun.iot.song2color";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "0.0.1";
    // Building time:
    public static final String BUILD_DATE = "2020-04-08-16-17-30";
    public static final String VERSION = "2.0.1-SNAPSHOT";
}
