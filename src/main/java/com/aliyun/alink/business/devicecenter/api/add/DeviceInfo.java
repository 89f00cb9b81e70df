package com.aliyun.alink.business.devicecenter.api.add;

import java.util.HashMap;
import java.util.Map;

/**
 * A device the device center found or provisions: its identity, how it is provisioned
 * (linkType) and, once bound, the bind result.
 */
public class DeviceInfo extends LKDeviceInfo {
    public String productId;
    public String id;
    public String iotId;
    public String deviceId;
    public String mac;
    public String ip;
    public String token;
    public String linkType;
    public String devType;
    public String protocolVersion;
    public String addDeviceFrom;
    public String regProductKey;
    public String regDeviceName;
    public String regIotId;
    public boolean isInSide;
    public AwssVersion awssVer;
    public RegionInfo regionInfo;
    public DeviceBindResultInfo bindResultInfo;
    /** What the provisioning of this device carries beside its identity, e.g. the Bluetooth device found. */
    public Map<String, Object> extraDeviceInfo;

    public void setExtraDeviceInfo(String key, Object value) {
        if (extraDeviceInfo == null) {
            extraDeviceInfo = new HashMap<>();
        }
        extraDeviceInfo.put(key, value);
    }

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + ", productId=" + productId
                + ", id=" + id + ", mac=" + mac + ", linkType=" + linkType + ", devType=" + devType
                + ", addDeviceFrom=" + addDeviceFrom + ", token=" + token + "}";
    }
}
