package com.aliyun.alink.business.devicecenter.api.add;

/**
 * The provisioning protocol versions a device supports, per mode (as its awssVer says).
 */
public class AwssVersion {
    public String smartconfig;
    public String zconfig;
    public String router;
    public String ap;

    @Override
    public String toString() {
        return "{\"smartconfig\":\"" + smartconfig + "\",\"zconfig\":\"" + zconfig + "\",\"router\":\"" + router
                + "\",\"ap\":\"" + ap + "\"}";
    }
}
