package com.aliyun.alink.linksdk.tmp.service;

import com.aliyun.alink.linksdk.tmp.data.SubDevInfo;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;

import org.json.JSONObject;

/**
 * The thing layer's services around binding: what the app learns of a device it just bound, its
 * Wi-Fi status, and the log-in of sub-devices that reach the cloud through the phone.
 */
public class DevService {
    public static final String TAG = "DevService";

    /** The outcome of a service; a log-in's bundle names the device (bundlekey_productkey, bundlekey_devicename). */
    public interface ServiceListener<T> {
        void onComplete(boolean isSuccess, T bundle);
    }

    /** A device was bound: its shadow is filled from the cloud, with the Wi-Fi status the binder gave. */
    public static void notifySubDeviceBinded(SubDevInfo info) {
        if (info == null || info.iotId == null) {
            ALog.w(TAG, "notifySubDeviceBinded without iotId");
            return;
        }
        if (info.deviceWifiStatus != null) {
            DeviceShadowMgr.getInstance().setWifiStatus(info.iotId, info.deviceWifiStatus);
        }
        DeviceShadowMgr.getInstance().refreshDeviceShadow(info.iotId, new UpdateParam(), null);
    }

    /** As notifySubDeviceBinded(SubDevInfo), from {"iotId","productKey","deviceName"}. */
    public static void notifySubDeviceBinded(JSONObject params) {
        SubDevInfo info = new SubDevInfo();
        info.iotId = params.optString("iotId", null);
        info.productKey = params.optString("productKey", null);
        info.deviceName = params.optString("deviceName", null);
        notifySubDeviceBinded(info);
    }

    public static void setWifiStatus(String iotId, TmpEnum.DeviceWifiStatus status, ServiceListener<String> listener) {
        DeviceShadowMgr.getInstance().setWifiStatus(iotId, status);
        if (listener != null) {
            listener.onComplete(true, null);
        }
    }

    /** Logs in a Bluetooth sub-device through the phone: this phone has no Bluetooth link to it, so it fails. */
    public static void breezeSubDevLogin(String productKey, String mac, ServiceListener listener) {
        ALog.w(TAG, "breezeSubDevLogin " + productKey + " " + mac + ": no Bluetooth link");
        if (listener != null) {
            listener.onComplete(false, "no Bluetooth link to " + mac);
        }
    }

    /** Logs in a sub-device by its signature through the phone: no sub-device link, so it fails. */
    public static void subDeviceAuthenLogin(JSONObject params, ServiceListener listener) {
        ALog.w(TAG, "subDeviceAuthenLogin " + params + ": no sub-device link");
        if (listener != null) {
            listener.onComplete(false, "no sub-device link");
        }
    }
}
