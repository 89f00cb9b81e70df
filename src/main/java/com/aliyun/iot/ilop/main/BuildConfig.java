package com.aliyun.iot.ilop.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean JENKINS_CI_OPEN_LEAK = false;
  public static final String BUILD_TYPE = "release";
  @Deprecated
  public static final String APPLICATION_ID = "com.aliyun.iot.ilop.main";
  public static final String BuildTypes = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final String BUILD_DATE = "aar build";
  public static final String BUILD_BASE_VERSION = "app_base_v1.0.1";
  public static final String LIBRARY_PACKAGE_NAME = "com.aliyun.iot.ilop.main";
}
