package com.aliyun.iot.aep.sdk.login.oa.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.aliyun.iot.aep.sdk.login.oa.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.aliyun.iot.aep.sdk.login.oa.ui";
  public static final String JENKINS_CI_USERNAME = "";
  public static final String JENKINS_CI_PASSWORD = "";
}
