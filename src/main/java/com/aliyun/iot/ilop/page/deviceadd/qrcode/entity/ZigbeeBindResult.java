/*
 * Plain data holder for a Zigbee bind outcome: a status code plus iotId, productKey and deviceName
 * for the new gateway, the old gateway and the sub-device.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.entity;

public class ZigbeeBindResult {
    public int status; //1:配网 2:换网关成功

    public String newGwIotId;
    public String newGwProductKey;
    public String newGwDeviceName;

    public String oldGwIotId;
    public String oldGwProductKey;
    public String oldGwDeviceName;

    public String subIotId;
    public String subProductKey;
    public String subDeviceName;
}
