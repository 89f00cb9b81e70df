package com.aliyun.iot.ilop.mc.router.data;

/**
 * The app the router lookups are made for.
 */
public class AppContext {
}
