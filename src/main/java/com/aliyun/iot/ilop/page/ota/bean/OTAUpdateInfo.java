/*
 * Declares an empty class with no fields or methods.
 */
package com.aliyun.iot.ilop.page.ota.bean;

public class OTAUpdateInfo {
}
