package com.aliyun.iot.ilop.page.device.utils;

import android.widget.ImageView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.response.ListDevicesResponse;

/**
 * The device list's helpers: the signed-in identity, a device's picture and the line that tells its state. The
 * identity and the picture are those of the deploy guide's DeviceCommonUtil.
 */
public class DeviceCommonUtil {
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_OFFLINE = 3;
    public static final int STATUS_DISABLED = 8;

    public static String getIdentity() {
        return com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeviceCommonUtil.getIdentity();
    }

    public static void showDeviceImage(ImageView imageView, String productImage) {
        com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeviceCommonUtil.showDeviceImage(imageView, productImage);
    }

    /**
     * The state line of a device: offline, not activated or disabled, else on or off by its switch property. The
     * Bluetooth mark shows for a Bluetooth device.
     */
    public static String deviceStatus(ImageView bleMark, ListDevicesResponse.Device device) {
        if (bleMark != null) {
            com.aliyun.iot.ilop.page.deviceadd.deployguide.view.DeviceCommonUtil.isBle(bleMark, device == null ? null : device.netType);
        }
        if (device == null) {
            return "";
        }
        switch (device.status) {
            case STATUS_OFFLINE:
                return string(R.string.device_status_offline);
            case STATUS_INACTIVE:
                return string(R.string.device_status_inactive);
            case STATUS_DISABLED:
                return string(R.string.device_status_disabled);
            default:
                break;
        }
        if (device.propertyList != null) {
            for (ListDevicesResponse.DeviceProperty property : device.propertyList) {
                if (property != null && ("LightSwitch".equals(property.identifier) || "PowerSwitch".equals(property.identifier)
                        || "WorkSwitch".equals(property.identifier))) {
                    return string("1".equals(property.value) ? R.string.device_open_status : R.string.device_close_status);
                }
            }
        }
        return string(R.string.device_status_online);
    }

    private static String string(int id) {
        return AApplication.getInstance().getString(id);
    }
}
