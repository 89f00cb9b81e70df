/*
 * Declares another class with no fields or behavior of its own.
 */
package com.aliyun.iot.ilop.page.device.bean;

public class NetworkData {
}
