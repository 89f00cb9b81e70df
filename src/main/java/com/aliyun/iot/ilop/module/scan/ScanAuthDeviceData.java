/*
 * Holds the response's iotId plus the productKey and deviceName that were sent.
 */
package com.aliyun.iot.ilop.module.scan;

public class ScanAuthDeviceData {

    public String iotId;
    public String productKey;
    public String deviceName;

}
