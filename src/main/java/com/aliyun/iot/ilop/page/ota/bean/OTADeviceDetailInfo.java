package com.aliyun.iot.ilop.page.ota.bean;

import java.io.Serializable;

/**
 * The firmware offered to a device: where to fetch it, its version and the device's current one, its size and md5.
 */
public class OTADeviceDetailInfo implements Serializable {
    public String iotId;
    public String name;
    public String url;
    public String md5;
    public String size;
    public String version;
    public String currentVersion;
    public String desc;

    @Override
    public String toString() {
        return "OTADeviceDetailInfo{iotId=" + iotId + ", name=" + name + ", url=" + url + ", md5=" + md5 + ", size=" + size
                + ", version=" + version + ", currentVersion=" + currentVersion + ", desc=" + desc + '}';
    }
}
