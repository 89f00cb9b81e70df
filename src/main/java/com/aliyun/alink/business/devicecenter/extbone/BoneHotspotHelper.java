/*
 * Exposes phone-hotspot setup and the device-switching onboarding flow to a JS bridge. Each
 * exported method answers its BoneCallback at once with {"result":"success"} through
 * succBoneCallback; the real outcome arrives later through listener inner classes that emit events
 * on the bridge under API_NAME. A typical path is autoSetupHotspot to turn the hotspot on, then
 * discoverDevices to report each found LocalDevice, then switchToAccessPoint to hand a device the
 * router ssid and password. On a successful switch, startDevice runs AddDeviceBiz and forwards its
 * progress on the "BoneAddDeviceBiz" channel. The only shared state is discoveryDevices, which
 * onFound appends to.
 */
package com.aliyun.alink.business.devicecenter.extbone;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.AwssVersion;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.hotspot.HotspotHelper;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class BoneHotspotHelper extends BaseBonePlugin {
    public static final String TAG = "BoneHotspotHelper";
    public static final String API_NAME = TAG;

    /**
     * Devices reported by PapDiscoveryListener across discovery runs; it stays null until the
     * first device is found and is then created lazily.
     */
    public ArrayList<LocalDevice> discoveryDevices = null;

    /**
     * Adds the "method" key to the caller's object, so args is mutated, and sends it on the bridge
     * under API_NAME; if the put throws, the event still goes out without "method".
     */
    private void emit(String method, JSONObject args) {
        try {
            args.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit(API_NAME, args);
    }

    /**
     * Same tagging as emit, but sends on the "BoneAddDeviceBiz" channel; only startDevice's
     * emitEvent uses it.
     */
    private void emitAddDevice(String method, JSONObject args) {
        try {
            args.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit("BoneAddDeviceBiz", args);
    }

    @MethodExported
    public void isSupportedHotspot(BoneCallback callback) {
        // Reports success unconditionally; no capability check is made.
        succBoneCallback(callback);
    }

    /**
     * Turns the asynchronous hotspot setup outcome into an "autoSetupHotspot" event with result
     * "success" or "fail"; JS learns the real outcome only from this event.
     */
    public class SetupWifiApListener implements HotspotHelper.ISetupWifiAPListener {
        @Override
        public void onEnable() {
            emit("autoSetupHotspot", result("success"));
        }

        @Override
        public void onFail() {
            emit("autoSetupHotspot", result("fail"));
        }
    }

    /**
     * 打开手机热点，并设置SSID，PASSWORD
     *
     * @param callback
     */
    @MethodExported
    public void autoSetupHotspot(BoneCallback callback) {
        ALog.i(TAG, "autoSetupHotspot()");
        // setupWifiAP is given a listener, so the success callback below only means the request
        // was issued, not that the hotspot is up.
        HotspotHelper.getInstance().setupWifiAP(context, new SetupWifiApListener());
        succBoneCallback(callback);

    }

    /**
     * 关闭手机热点
     *
     * @param callback
     */
    @MethodExported
    public void closeHotspot(BoneCallback callback) {
        ALog.i(TAG, "closeHotspot()");
        // Closing the hotspot is done by restoring the Wi-Fi connection; recoverWiFiConnect below
        // performs the same two calls.
        HotspotHelper.getInstance().recoverWiFiConnect(context);
        succBoneCallback(callback);

    }

    /**
     * 路由wifi列表
     * 优化后不需要再调用，保留接口，但是直接成功。
     *
     * @param params
     * @param callback
     */
    @MethodExported
    public void searchWifiList(JSONObject params, BoneCallback callback) {
        succBoneCallback(callback);
        ALog.d(TAG, "searchWifiList(), is deprecated now.");
    }

    /**
     * 同上接口优化，不需要使用。
     *
     * @param callback
     */
    @MethodExported
    public void stopSearchWifiList(BoneCallback callback) {
        succBoneCallback(callback);
        ALog.d(TAG, "stopSearchWifiList(), is deprecated now.");
    }

    /**
     * 虚拟热点列表
     *
     * @param callback
     */
    @MethodExported
    public void discoverDevices(BoneCallback callback) {
        ALog.i(TAG, "discoverDevices()");
        // Any running discovery is stopped before a new one starts with a fresh listener, so
        // repeated calls do not leave an earlier listener attached through this plugin.
        HotspotHelper.getInstance().stopDiscovery();
        HotspotHelper.getInstance().discoveryDevices(new PapDiscoveryListener());
        succBoneCallback(callback);

    }

    /**
     * For each found device, appends it to discoveryDevices and emits a "discoverDevices" event.
     * The device is serialized with fastjson and reparsed into an org.json object; if that fails,
     * the event is still sent without "device".
     */
    public class PapDiscoveryListener implements HotspotHelper.IPAPDiscoveryListener {
        @Override
        public void onFound(LocalDevice localDevice) {
            if (discoveryDevices == null) {
                discoveryDevices = new ArrayList<>();
            }
            discoveryDevices.add(localDevice);
            JSONObject args = result("success");
            try {
                args.put("device", new JSONObject(JSON.toJSONString(localDevice)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            emit("discoverDevices", args);
        }
    }

    /**
     * 停止发现虚拟热点列表
     *
     * @param callback
     */
    @MethodExported
    public void stopDiscoverDevices(BoneCallback callback) {
        ALog.d(TAG, "stopDiscoverDevices()");
        HotspotHelper.getInstance().stopDiscovery();
        succBoneCallback(callback);

    }

    @MethodExported
    public void switchToAccessPoint(JSONObject devObj, JSONObject wifiObj, BoneCallback callback) {
        ALog.d(TAG, "switchToAccessPoint(), call");
        // Missing device or wifi objects, or an empty ssid below, are reported as PARAMS_ERROR.
        if (devObj == null || wifiObj == null) {
            ALog.d(TAG, "switchToAccessPoint(), parmas is empty");
            callback.failed("PARAMS_ERROR", "Device or wifi params empty.");
            return;
        }
        try {
            // getString throws JSONException when "ssid" or "password" is absent; the catch below
            // reports it as PARAMS_ERROR, so the password key is required even if its value is
            // empty.
            String ssid = wifiObj.getString("ssid");
            String password = wifiObj.getString("password");
            if (TextUtils.isEmpty(ssid)) {
                ALog.d(TAG, "switchToAccessPoint(), ssid is empty.");
                callback.failed("PARAMS_ERROR", "ssid empty.");
                return;
            }
            // When the device gives no awssVer, this JSON string is used and parsed into
            // AwssVersion below.
            String awssVer = devObj.optString("awssVer", "{\"smartconfig\":\"2.0\",\"zconfig\":\"2.0\",\"router\":\"2.0\",\"ap\":\"2.0\"}");

            // With optString and a null fallback, a missing key yields null, which
            // TextUtils.isEmpty below treats as empty.
            String productKey = devObj.optString("productKey", null);
            String deviceName = devObj.optString("deviceName", null);
            String type = devObj.optString("type", "0");
            String token = devObj.optString("token", null);
            String random = devObj.optString("random", null);
            String cipherType = devObj.optString("cipherType", null);
            String ip = devObj.optString("ip", null);

            // productKey, random, cipherType and ip are required; deviceName and token may be
            // null, and type falls back to "0".
            if (TextUtils.isEmpty(productKey) ||
                    TextUtils.isEmpty(random) ||
                    TextUtils.isEmpty(cipherType) ||
                    TextUtils.isEmpty(ip)
                    ) {
                callback.failed("PARAMS_ERROR", "Key property empty.");
                return;
            }

            LocalDevice switchApDevInfo = new LocalDevice();
            Type awssVerType = new TypeReference<AwssVersion>() {
            }.getType();
            // A malformed awssVer string makes fastjson throw, and the failure is reported as
            // PARAMS_ERROR by the catch.
            switchApDevInfo.awssVer = (AwssVersion) JSON.parseObject(awssVer, awssVerType);
            switchApDevInfo.productKey = productKey;
            switchApDevInfo.deviceName = deviceName;
            switchApDevInfo.type = type;
            switchApDevInfo.token = token;
            switchApDevInfo.random = random;
            switchApDevInfo.cipherType = cipherType;
            switchApDevInfo.ip = ip;

            ALog.d(TAG, "swithchToAccessPoint(), " +
                    "host = " + ip +
                    " ,security = " + cipherType +
                    " ,ssid=" + ssid);
            // The switch is asynchronous; its result arrives through SwitchApResultListener, so
            // the success callback below only confirms that the switch was started.
            HotspotHelper.getInstance().switchAP(switchApDevInfo, ssid, password, new SwitchApResultListener());
            succBoneCallback(callback);
        } catch (Exception e) {
            ALog.d(TAG, "switchToAccessPoint(), err = " + e.toString());
            callback.failed("PARAMS_ERROR", e.toString());
        }
    }

    /**
     * On success, emits a "switchToAccessPoint" success event and then starts the add-device flow
     * for the returned DeviceInfo; on failure, emits a fail event with the error text under "msg".
     */
    public class SwitchApResultListener implements HotspotHelper.ISwitchApResultListenr {
        @Override
        public void onSucc(DeviceInfo deviceInfo) {
            emit("switchToAccessPoint", result("success"));
            startDevice(deviceInfo);
        }

        @Override
        public void onFail(String errorInfo) {
            JSONObject args = result("fail");
            try {
                args.put("msg", errorInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            emit("switchToAccessPoint", args);
        }
    }

    /**
     * Builds a fresh {"result": value} object on each call, so the "method" key that emit adds
     * never carries over between events.
     */
    private static JSONObject result(String result) {
        JSONObject args = new JSONObject();
        try {
            args.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return args;
    }

    /**
     * Does the same as closeHotspot, including the log text.
     */
    @MethodExported
    public void recoverWiFiConnect(BoneCallback callback) {
        ALog.i(TAG, "closeHotspot()");
        HotspotHelper.getInstance().recoverWiFiConnect(context);
        succBoneCallback(callback);
    }

    /**
     * Hands the device to the AddDeviceBiz singleton, then starts adding it with the application
     * context. Each listener callback is reshaped into {"result":{...}} plus "error":{code,msg} on
     * failure, and then sent by emitEvent.
     */
    private void startDevice(DeviceInfo device) {
        AddDeviceBiz.getInstance().setDevice(device);
        AddDeviceBiz.getInstance().startAddDevice(context.getApplicationContext(), new IAddDeviceListener() {
            @Override
            public void onPreCheck(boolean isReady, DCErrorCode error) {
                ALog.i(TAG, "【EVENT】[onPreCheck] isSucc = " + isReady + ",ErrorCode" + (error != null ? error.toString() : "null"));
                try {
                    JSONObject ret = new JSONObject();
                    JSONObject result = new JSONObject();
                    if (isReady) {
                        result.put("result", "success");
                    } else {
                        result.put("result", "fail");
                        JSONObject errObject = new JSONObject();
                        errObject.put("code", error.code);
                        errObject.put("msg", error.msg);
                        ret.put("error", errObject);
                    }
                    ret.put("result", result);
                    emitEvent("precheckEvent", ret);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onPreCheck],callback error");
                }
            }

            @Override
            public void onProvisioning() {
                ALog.i(TAG, "【EVENT】[onProvisioning]");
                try {
                    JSONObject ret = new JSONObject();
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    ret.put("result", result);
                    emitEvent("provisioningEvent", ret);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisioning],callback error");
                }
            }

            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo, DCErrorCode error) {
                ALog.i(TAG, "【EVENT】[onProvisionedResult] isSucc = " + isSuccess + ",ErrorCode" + (error != null ? error.toString() : "null"));
                try {
                    JSONObject ret = new JSONObject();
                    JSONObject result = new JSONObject();
                    // Only a successful result carries the token, productKey and deviceName of the
                    // provisioned device; a failure carries the error object beside result
                    // instead.
                    if (isSuccess) {
                        result.put("result", "success");
                        result.put("token", deviceInfo.token);
                        result.put("productKey", deviceInfo.productKey);
                        result.put("deviceName", deviceInfo.deviceName);
                    } else {
                        result.put("result", "fail");
                        JSONObject errObject = new JSONObject();
                        errObject.put("code", error.code);
                        errObject.put("msg", error.msg);
                        ret.put("error", errObject);
                    }
                    ret.put("result", result);
                    emitEvent("provisionResultEvent", ret);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisionedResult],callback error");
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {
                ALog.i(TAG, "【EVENT】[onProvisionStatus]");
                try {
                    JSONObject ret = new JSONObject();
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    // The status is sent as its message() string, not as the enum.
                    result.put("status", status.message());
                    ret.put("result", result);
                    emitEvent("provisionStatusEvent", ret);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisioning],callback error");
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                ALog.i(TAG, "【EVENT】[onProvisionPrepare] prepareType=" + prepareType);
                try {
                    JSONObject ret = new JSONObject();
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    // prepareType is passed through as a number.
                    result.put("type", prepareType);
                    ret.put("result", result);
                    emitEvent("provisionPrepareEvent", ret);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisionPrepare],callback error");
                }
            }

            // Null params become an empty object; "eventName" is added and the object goes out
            // with method "addDevBizEvent". For example, onProvisioning sends
            // {"result":{"result":"success"},"eventName":"provisioningEvent","method":"addDevBizEvent"}
            // on BoneAddDeviceBiz.
            public final void emitEvent(String eventName, JSONObject params) {
                if (null == params) {
                    params = new JSONObject();
                }
                try {
                    params.put("eventName", eventName);
                } catch (Exception e) {

                }
                emitAddDevice("addDevBizEvent", params);
            }


        });
    }

    /**
     * Shared immediate acknowledgement for the exported methods; a null callback would throw here.
     */
    private void succBoneCallback(BoneCallback callback) {
        JSONObject succ = new JSONObject();
        try {
            succ.put("result", "success");
        } catch (Exception e) {
        }
        callback.success(succ);
    }
}
