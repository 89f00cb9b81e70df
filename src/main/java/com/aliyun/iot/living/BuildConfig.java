package com.aliyun.iot.living;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aliyun.iot.living";
  public static final String BUILD_TYPE = "publish";
  public static final String FLAVOR = "";
  public static final String BuildTypes = "publish";
  public static final int VERSION_CODE = 3230;
  public static final String VERSION_NAME = "3.23.0";
  public static final String BUILD_DATE = "2023-07-26-10-27-14";
}
