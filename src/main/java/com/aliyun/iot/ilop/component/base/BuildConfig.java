package com.aliyun.iot.ilop.component.base;

public final class BuildConfig {
  public static final Boolean DEBUGGABLE = BuildConfig.DEBUG;
  public static final boolean DEBUG = false;
  public static final String JENKINS_CI_BONE_ENV = "";
  @Deprecated
  public static final String APPLICATION_ID = "com.aliyun.iot.ilop.component.base";

  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final String LIBRARY_PACKAGE_NAME = "com.aliyun.iot.ilop.component.base";
}
