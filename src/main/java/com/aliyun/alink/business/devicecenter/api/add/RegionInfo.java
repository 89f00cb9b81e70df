package com.aliyun.alink.business.devicecenter.api.add;

/**
 * The cloud region a device is provisioned into.
 */
public class RegionInfo {
    public int shortRegionId;
    public String mqttUrl;
}
