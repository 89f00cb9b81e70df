/*
 * Sends one cloud request per bind to the Bluetooth bind path. The request carries the product key
 * and a device name resolved from the scan cache or the local network list, and the answer becomes
 * a BindResult or a BindErrorCode. Every outcome, including the empty-parameter check, goes
 * through report, which posts it to the main thread and drops it if mCancelled is set by then. The
 * listener overload turns the two-method callback into the code-and-message listener. Each bind
 * call clears mCancelled first, so a cancel set before calling bindBleDevice has no effect on that
 * bind.
 */
package com.aliyun.iot.component.bind;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.data.find.DeviceFindData;

/**
 * Binds a Bluetooth (or combo) device found nearby to the account. The device is known by its product
 * key and mac; its device name is the one it advertised when found (the mac when it named none). A bind
 * cancelled before the cloud answers reports nothing.
 */
public class BindDeviceBusines {
    public static final String TAG = "BindDeviceBusines";
    public static final String PATH_BLE_BIND = "/awss/ble/user/bind";

    /**
     * It may be written from any thread and is read inside the posted Runnable. It is checked when
     * the outcome is delivered, not when the request is sent, so setting it while the request is
     * in flight suppresses the outcome.
     */
    public volatile boolean mCancelled = false;
    /**
     * A main-looper handler, so callbacks run on the UI thread whatever thread the API client
     * answers on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void setmCancelled(boolean cancelled) {
        this.mCancelled = cancelled;
    }

    public boolean ismCancelled() {
        return mCancelled;
    }

    /**
     * Adapter overload: a failure reaches the listener as the error's code and message strings. A
     * null listener still runs the bind, and its outcome is discarded.
     */
    public void bindBleDevice(String productKey, String mac, final BindResultListener listener) {
        bindBleDevice(productKey, mac, new BindDeviceCallBack() {
            @Override
            public void bindSuccess(BindResult bindResult) {
                if (listener != null) {
                    listener.onBindSuccess(bindResult);
                }
            }

            @Override
            public void bindFailure(BindErrorCode bindErrorCode) {
                if (listener != null) {
                    listener.onBindFailed(bindErrorCode.getCode(), bindErrorCode.getMessage());
                }
            }
        });
    }

    /**
     * An empty product key or mac fails at once with ERROR_PARAMS and sends no request. A
     * transport error maps to ERROR_FAIL_CODE with the exception message, or null when there is no
     * exception.
     */
    public void bindBleDevice(final String productKey, final String mac, final BindDeviceCallBack callBack) {
        mCancelled = false;
        if (TextUtils.isEmpty(productKey) || TextUtils.isEmpty(mac)) {
            report(callBack, null, new BindErrorCode(ErrorCodes.ERROR_PARAMS, "productKey or mac is empty"));
            return;
        }
        // Resolved once, so the same name goes into the request and into the result.
        final String deviceName = deviceNameOf(productKey, mac);
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_BLE_BIND)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("productKey", productKey)
                .addParam("deviceName", deviceName)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                report(callBack, null, new BindErrorCode(ErrorCodes.ERROR_FAIL_CODE, e == null ? null : e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // A 200 with null data counts as a failure too: code 200 with data null gives
                // BindErrorCode("200", message). The localized message is preferred over the plain
                // one.
                if (response.getCode() != 200 || response.getData() == null) {
                    String message = response.getLocalizedMsg() != null ? response.getLocalizedMsg() : response.getMessage();
                    report(callBack, null, new BindErrorCode(String.valueOf(response.getCode()), message));
                    return;
                }
                BindResult result = new BindResult();
                result.setPk(productKey);
                result.setDn(deviceName);
                // The data may arrive as a parsed JSONObject or as some other value. A string
                // starting with { is parsed as JSON, and any other value is taken as the iotId
                // itself, e.g. data "abc123" gives iotId "abc123" and no page URL.
                Object data = response.getData();
                if (data instanceof JSONObject) {
                    result.setIotId(((JSONObject) data).getString("iotId"));
                    result.setPageRouterUrl(((JSONObject) data).getString("pageRouterUrl"));
                } else {
                    String text = String.valueOf(data);
                    if (text.startsWith("{")) {
                        JSONObject object = JSON.parseObject(text);
                        result.setIotId(object.getString("iotId"));
                        result.setPageRouterUrl(object.getString("pageRouterUrl"));
                    } else {
                        result.setIotId(text);
                    }
                }
                report(callBack, result, null);
            }
        });
    }

    /**
     * The name the device advertised when it was found, else its mac.
     */
    public static String deviceNameOf(String productKey, String mac) {
        // The scan helper's cache is searched first, on a copy. The product key must match exactly
        // and the mac ignoring case, and entries with no name are skipped, e.g. mac "aa:bb"
        // matches a cached "AA:BB".
        for (DeviceFindData found : ILopScanHelper.getHelper().querCachFindList()) {
            if (productKey.equals(found.getProductKey()) && mac.equalsIgnoreCase(found.getMac()) && !TextUtils.isEmpty(found.getDeviceName())) {
                return found.getDeviceName();
            }
        }
        // Then the device centre's LAN list is searched, with the same matching rules.
        for (DeviceInfo info : LocalDeviceMgr.getInstance().getLanDevices()) {
            if (productKey.equals(info.productKey) && mac.equalsIgnoreCase(info.mac) && !TextUtils.isEmpty(info.deviceName)) {
                return info.deviceName;
            }
        }
        // With no named match anywhere, the mac itself serves as the device name.
        return mac;
    }

    /**
     * Result and error travel together, and a non-null result wins, so callers pass null for the
     * side that does not apply.
     */
    private void report(final BindDeviceCallBack callBack, final BindResult result, final BindErrorCode error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the post runs, so a cancel that lands between
                // the answer and its delivery still suppresses it.
                if (mCancelled) {
                    ALog.d(TAG, "bind cancelled, result dropped");
                    return;
                }
                if (callBack == null) {
                    return;
                }
                if (result != null) {
                    callBack.bindSuccess(result);
                } else {
                    callBack.bindFailure(error);
                }
            }
        });
    }
}
