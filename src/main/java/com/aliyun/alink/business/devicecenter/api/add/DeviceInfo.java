package com.aliyun.alink.business.devicecenter.api.add;

import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;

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

    /** A device found on the phone's hotspot, as the device center provisions it: through the phone's AP. */
    public static DeviceInfo convertLocalDevice(LocalDevice device) {
        DeviceInfo info = new DeviceInfo();
        info.productKey = device.productKey;
        info.deviceName = device.deviceName;
        info.token = device.token;
        info.ip = device.ip;
        info.devType = device.type;
        info.awssVer = device.awssVer;
        info.linkType = LinkType.ALI_PHONE_AP.getName();
        return info;
    }

    @Override
    public String toString() {
        return "DeviceInfo{productKey=" + productKey + ", deviceName=" + deviceName + ", productId=" + productId
                + ", id=" + id + ", mac=" + mac + ", linkType=" + linkType + ", devType=" + devType
                + ", addDeviceFrom=" + addDeviceFrom + ", token=" + token + "}";
    }
}
