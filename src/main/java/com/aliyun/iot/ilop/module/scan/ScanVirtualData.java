/*
 * Mutable holder for three device identifiers, set and read directly through public fields.
 */
package com.aliyun.iot.ilop.module.scan;

public class ScanVirtualData {

    public String iotId;
    public String productKey;
    public String deviceName;
}
