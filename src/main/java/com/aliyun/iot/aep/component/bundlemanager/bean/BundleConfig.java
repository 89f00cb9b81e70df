package com.aliyun.iot.aep.component.bundlemanager.bean;

/**
 * The plugin environment the bundle manager asks the cloud for plugins of.
 */
public class BundleConfig {
    public static volatile String Env = "release";
}
