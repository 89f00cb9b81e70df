package com.aliyun.alink.linksdk.tmp.service;

import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.data.SubDevInfo;
import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.Factory;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.biz.BreezeHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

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

    /**
     * Logs in a Bluetooth (Breeze) sub-device through the phone: the device at mac is connected over Breeze
     * and asked for its identity (the system command's TLVs: product key, device name, random, signature).
     * The bundle names the device, a Map of bundlekey_productkey and bundlekey_devicename. A device not
     * found or not connected, or one that names no device or another product than productKey, fails.
     */
    public static void breezeSubDevLogin(final String productKey, final String mac, final ServiceListener listener) {
        ALog.d(TAG, "breezeSubDevLogin " + productKey + " " + mac);
        final AtomicBoolean answered = new AtomicBoolean();
        IBreeze breeze = Factory.createBreeze(TmpSdk.getContext());
        if (!((Breeze) breeze).mConfigured) {
            breeze.configure(new Config.Builder().build());
        }
        breeze.open(false, mac, new IBreeze.ConnectionCallback() {
            @Override
            public void onConnectionStateChange(IBreezeDevice device, int state, int status) {
                // connected is told at the link and again once authenticated: the device is ready then
                if (state == BluetoothProfile.STATE_CONNECTED && device != null && device.ready()) {
                    if (answered.compareAndSet(false, true)) {
                        login(productKey, mac, device, listener);
                    }
                } else if (state == BluetoothProfile.STATE_DISCONNECTED && answered.compareAndSet(false, true)) {
                    ALog.w(TAG, "breezeSubDevLogin " + mac + ": not connected");
                    if (listener != null) {
                        listener.onComplete(false, "no Bluetooth link to " + mac);
                    }
                }
            }
        });
    }

    private static void login(final String productKey, final String mac, IBreezeDevice device, final ServiceListener listener) {
        BreezeHelper.getDeviceInfo(device, new BreezeHelper.IDeviceInfoCallback() {
            @Override
            public void onDeviceInfo(BreezeHelper.DeviceInfo info) {
                if (info == null || TextUtils.isEmpty(info.deviceName)
                        || !TextUtils.isEmpty(productKey) && !productKey.equals(info.productKey)) {
                    ALog.w(TAG, "breezeSubDevLogin " + mac + ": the device did not log in: " + info);
                    Factory.createBreeze(TmpSdk.getContext()).close(mac, null);
                    if (listener != null) {
                        listener.onComplete(false, "the device at " + mac + " did not log in");
                    }
                    return;
                }
                Map<String, String> bundle = new HashMap<>();
                bundle.put("bundlekey_productkey", info.productKey);
                bundle.put("bundlekey_devicename", info.deviceName);
                if (listener != null) {
                    listener.onComplete(true, bundle);
                }
            }
        });
    }

    /** Logs in a sub-device by its signature through the phone: no sub-device link, so it fails. */
    public static void subDeviceAuthenLogin(JSONObject params, ServiceListener listener) {
        ALog.w(TAG, "subDeviceAuthenLogin " + params + ": no sub-device link");
        if (listener != null) {
            listener.onComplete(false, "no sub-device link");
        }
    }
}
