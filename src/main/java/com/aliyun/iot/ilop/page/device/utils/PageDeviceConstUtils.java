/*
 * Declares one log tag string constant, PAGE_DEVICE_TAG.
 */
package com.aliyun.iot.ilop.page.device.utils;

public class PageDeviceConstUtils {
    public static final String PAGE_DEVICE_TAG = "[page_device]";
}
