/*
 * Exposes device-adding operations to a JavaScript bridge by forwarding each exported call to the
 * AddDeviceBiz singleton and answering through a BoneCallback. The getters check that the active
 * network is Wi-Fi before asking the SDK for the Wi-Fi type, signal value or SSID, and the other
 * calls configure, start, toggle or stop provisioning. Progress after startAddDevice is not
 * returned through the callback but pushed as bridge events by a listener. The deviceInfo field is
 * shared: setDevice creates it and setAliProvisionMode only acts once it exists, so setDevice must
 * be called first for that call to do anything.
 */
package com.aliyun.alink.business.devicecenter.extbone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceState;
import com.aliyun.alink.business.devicecenter.api.add.AwssVersion;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BoneAddDeviceBiz extends BaseBonePlugin {

    /**
     * Used as the single bridge event key for every emitted event, so the page tells events apart
     * by the "method" and "eventName" fields instead.
     */
    public static final String API_NAME = "BoneAddDeviceBiz";
    public static final String TAG = "BoneAddDeviceBiz";

    /**
     * Stays null until setDevice succeeds in building it; each setDevice call replaces it with a
     * new object.
     */
    public DeviceInfo deviceInfo = null;

    // --------------------------------EVENT(CB)--------START--------------------------------
    private void emit(String key, JSONObject json) {
        // Mutates the passed json by adding "method"; a precheck failure, for example, goes out as
        // {"error":{...},"result":{"result":"fail"},"eventName":"precheckEvent","method":"addDevBizEvent"}
        // under the key BoneAddDeviceBiz.
        String event_key = API_NAME;
        try {
            json.put("method", key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ALog.d(TAG, "emit key=" + event_key + ", value=" + json);
        jsBridge.emit(event_key, json);
    }

    // --------------------------------EVENT(CB)--------END--------------------------------

    //------- 私有方法-----start-----

    private boolean isWifi(Context mContext) {
        boolean isWifi = false;
        // A null context is treated as not on Wi-Fi rather than throwing.
        if (mContext == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // Only the currently active network counts; with no active network, or one of any
            // other type, the result is false.
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
            }
        }
        return isWifi;
    }

    //------- 私有方法-----end-----


    //------- 业务方法-----start-----
    @MethodExported
    public void getWifiType(BoneCallback callback) {
        ALog.i(TAG, "getWifiType");
        // Without a callback there is nowhere to reply, so the SDK is not queried at all.
        if (callback == null) {
            return;
        }
        // Failing with NO_WIFI here means the SDK is only asked for the Wi-Fi type while connected
        // to Wi-Fi.
        if (!isWifi(context)) {
            callback.failed("NO_WIFI", "当前连接不是WiFi网络");
            return;
        }

        String WifiType = AddDeviceBiz.getInstance().getWifiType(context);
        // Both a null and an empty string from the SDK are reported as EMPTY_WIFITYPE.
        if (TextUtils.isEmpty(WifiType)) {
            callback.failed("EMPTY_WIFITYPE", "获取WIFITYPE失败");
            return;
        }

        JSONObject output = new JSONObject();
        // A failed put is ignored and success is still sent, possibly with an empty object.
        try {
            output.put("wifiType", WifiType);
        } catch (Exception e) {
        }
        callback.success(output);
    }

    @MethodExported
    public void canGetWifiTypeOrFreq(BoneCallback callback) {
        ALog.i(TAG, "getWifiType");
        if (callback == null) {
            return;
        }
        if (!isWifi(context)) {
            callback.failed("NO_WIFI", "当前连接不是WiFi网络");
            return;
        }
        // The answer is the constant true whenever the device is on Wi-Fi; no SDK call is made to
        // decide it.
        JSONObject output = new JSONObject();
        try {
            output.put("support", true);
        } catch (Exception e) {
        }
        callback.success(output);
    }

    @MethodExported
    public void getWifiRssid(BoneCallback callback) {
        ALog.i(TAG, "getWifiType");
        if (callback == null) {
            return;
        }
        if (!isWifi(context)) {
            callback.failed("NO_WIFI", "当前连接不是WiFi网络");
            return;
        }

        // The SDK returns an int, so unlike the string getters there is no empty check and
        // whatever value comes back is passed through.
        int rssid = AddDeviceBiz.getInstance().getWifiRssid(context);

        JSONObject output = new JSONObject();
        try {
            // The value is reported under the key "wifiFreq", which the calling page must use to
            // read it.
            output.put("wifiFreq", rssid);
        } catch (Exception e) {
        }
        callback.success(output);
    }

    @MethodExported
    public void getProcedureState(BoneCallback callback) {
        ALog.i(TAG, "getProcedureState()");
        if (callback == null) {
            return;
        }
        // No Wi-Fi check here, since the procedure state does not depend on the network.
        AddDeviceState stepState = AddDeviceBiz.getInstance().getProcedureState();
        JSONObject output = new JSONObject();
        try {
            // A null state is sent as the literal string "null" so the page always receives a
            // "state" field.
            output.put("state", stepState != null ? stepState.name() : "null");
        } catch (Exception e) {
        }
        callback.success(output);
    }

    @MethodExported
    public void getCurrentSsid(BoneCallback callback) {
        ALog.i(TAG, "getCurrentSsid()");
        if (callback == null) {
            return;
        }
        if (!isWifi(context)) {
            callback.failed("NO_WIFI", "当前连接不是WiFi网络");
            return;
        }
        String ssid = AddDeviceBiz.getInstance().getCurrentSsid(context);
        // Null or empty SSIDs both fail with EMPTY_SSID instead of returning an empty value.
        if (TextUtils.isEmpty(ssid)) {
            callback.failed("EMPTY_SSID", "获取SSID错误");
            return;
        }
        JSONObject output = new JSONObject();
        try {
            output.put("ssid", ssid);
        } catch (Exception e) {
        }
        callback.success(output);
    }


    @MethodExported
    public void startAddDevice(BoneCallback callback) {
        ALog.i(TAG, "startAddDevice()");
        // Each SDK callback is turned into one bridge event whose outcome sits in a nested
        // "result" object, with failure details in a sibling "error" object.
        IAddDeviceListener addDevListener = new IAddDeviceListener() {

            // Tolerates a null payload by starting a fresh object, then tags it with eventName
            // before handing it to emit.
            public final void emitEvent(String eventName, JSONObject output) {
                if (output == null) {
                    output = new JSONObject();
                }
                try {
                    output.put("eventName", eventName);
                } catch (Exception e) {
                }
                emit("addDevBizEvent", output);
            }

            @Override
            public void onPreCheck(boolean isOk, DCErrorCode errorCode) {
                ALog.i(TAG, "【EVENT】[onPreCheck] isSucc = " + (isOk)
                        + ",ErrorCode" + (errorCode != null ? errorCode.toString() : "null"));


                try {
                    JSONObject output = new JSONObject();
                    JSONObject result = new JSONObject();
                    if (isOk) {
                        result.put("result", "success");
                    } else {
                        result.put("result", "fail");

                        // On failure errorCode is dereferenced directly; any exception in building
                        // the event is caught below, logged, and no event is emitted.
                        JSONObject error = new JSONObject();
                        error.put("code", errorCode.code);
                        error.put("msg", errorCode.msg);
                        output.put("error", error);
                    }
                    output.put("result", result);
                    emitEvent("precheckEvent", output);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onPreCheck]" + "," + "callback error");
                }
            }

            @Override
            public void onProvisionPrepare(int prepareType) {
                ALog.i(TAG, "【EVENT】[onProvisionPrepare] prepareType=" + prepareType);

                try {
                    JSONObject output = new JSONObject();
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    // The prepare type is forwarded as the raw int from the SDK, without mapping
                    // it to a name.
                    result.put("type", prepareType);
                    output.put("result", result);
                    emitEvent("provisionPrepareEvent", output);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisionPrepare]" + "," + "callback error");
                }
            }

            @Override
            public void onProvisioning() {
                ALog.i(TAG, "【EVENT】[onProvisioning]");

                try {
                    JSONObject output = new JSONObject();
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    output.put("result", result);
                    emitEvent("provisioningEvent", output);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisioning]" + "," + "callback error");
                }

            }

            @Override
            public void onProvisionStatus(ProvisionStatus provisionStatus) {
                ALog.i(TAG, "【EVENT】[onProvisionStatus]");

                try {
                    JSONObject output = new JSONObject();
                    JSONObject result = new JSONObject();
                    result.put("result", "success");
                    // The status is sent as its message text.
                    result.put("status", provisionStatus.message());
                    output.put("result", result);
                    emitEvent("provisionStatusEvent", output);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisioning]" + "," + "callback error");
                }
            }

            @Override
            public void onProvisionedResult(boolean isOk, DeviceInfo deviceInfo, DCErrorCode errorCode) {
                ALog.i(TAG, "【EVENT】[onProvisionedResult] isSucc = " + (isOk)
                        + ",ErrorCode" + (errorCode != null ? errorCode.toString() : "null"));


                try {
                    JSONObject output = new JSONObject();
                    JSONObject result = new JSONObject();
                    if (isOk) {
                        result.put("result", "success");
                        // On success the page receives the identifying fields of the provisioned
                        // device taken from the SDK's DeviceInfo argument.
                        result.put("token", deviceInfo.token);
                        result.put("productKey",deviceInfo.productKey);
                        result.put("deviceName",deviceInfo.deviceName);
                    } else {
                        result.put("result", "fail");

                        JSONObject error = new JSONObject();
                        // With a null errorCode the failure still goes out, carrying an empty
                        // error object.
                        if(errorCode != null){
                            error.put("code", errorCode.code);
                            error.put("msg", errorCode.msg);
                            // Only a Map extra is copied, and only its token, productKey and
                            // deviceName entries; org.json drops a key whose value is null, so
                            // absent entries are simply missing.
                            if (errorCode.extra instanceof Map){
                                ALog.d(TAG, "【EVENT】[onProvisionedResult] add extra data "+ errorCode.extra);
                                JSONObject extra = new JSONObject();
                                extra.put("token",((Map)errorCode.extra).get("token"));
                                extra.put("productKey",((Map)errorCode.extra).get("productKey"));
                                extra.put("deviceName",((Map)errorCode.extra).get("deviceName"));
                                error.put("extra", extra);
                            }
                        }
                        output.put("error", error);
                    }
                    output.put("result", result);
                    emitEvent("provisionResultEvent", output);
                } catch (Exception e) {
                    ALog.w(TAG, "【EVENT】[onProvisionedResult]" + "," + "callback error");
                }
            }
        };
        // The application context is passed so the listener chain does not hold the bridge's
        // context.
        AddDeviceBiz.getInstance().startAddDevice(context.getApplicationContext(), addDevListener);
        // Success is reported as soon as startAddDevice returns, before any event; the actual
        // outcome arrives later as provisionResultEvent.
        if (callback != null) {
            callback.success(null);
        }
    }


    @MethodExported
    public void stopAddDevice(BoneCallback callback) {
        ALog.i(TAG, "stopAddDevice()");
        // Any exception from the SDK becomes a SDK_ERROR failure carrying the exception text,
        // instead of escaping to the bridge.
        try {
            AddDeviceBiz.getInstance().stopAddDevice();
            if (callback != null) {
                callback.success(null);
            }
        } catch (Exception e) {
            ALog.w(TAG, "stopAddDevice()," + "err = " + e.toString());
            if (callback != null) {

                callback.failed("SDK_ERROR", e.toString());
            }
        }
    }

    @MethodExported
    public void setAliProvisionMode(String linkType, BoneCallback callback) {
        ALog.i(TAG, "setAliProvisionMode()");

        // When setDevice has not run yet, the call returns without answering the callback and
        // without informing the SDK.
        if (callback == null || deviceInfo == null) {
            return;
        }
        // Updates the locally held DeviceInfo as well, so the link type stored here matches what
        // the SDK was just told.
        deviceInfo.linkType = linkType;
        AddDeviceBiz.getInstance().setAliProvisionMode(linkType);

        callback.success(null);
    }


    @MethodExported
    public void toggleProvision(String ssid, String paswd, String timeStr, BoneCallback callback) {
        // The password is masked in the log; only whether it was null is visible.
        ALog.i(TAG, "toggleProvision(), ssid =" + ssid + ", paswd = " + (paswd != null ? "******" : "null") + ", timeout = " + timeStr);
        // Timeout rules: empty or null text gives 60, "30" gives 30, "0" or "-5" give 60 through
        // the range check, and "abc" throws in parseInt, is caught, and leaves 60.
        int timeoutS = 60;
        try {
            int time = 60;
            if (!TextUtils.isEmpty(timeStr)) {
                time = Integer.parseInt(timeStr);
            }
            timeoutS = time >= 1 ? time : 60;
        } catch (Exception e) {
        }

        try {
            AddDeviceBiz.getInstance().toggleProvision(ssid, paswd, timeoutS);
            if (callback != null) {
                callback.success(null);
            }
        } catch (Exception e) {
            ALog.w(TAG, "toggleProvision(), error = " + e.toString());
            if (callback != null) {
                callback.failed("SDK_ERROR", e.toString());
            }
        }
    }

    @MethodExported
    public void setDevice(JSONObject deviceParams, BoneCallback callback) {
        ALog.i(TAG, "setDevice(), call deviceParams=" + deviceParams);
        // A missing params object is rejected with PARAMS_ERROR before any state is touched.
        if (deviceParams == null) {
            ALog.w(TAG, "setDevice(), params json is empty");
            if (callback != null) {
                callback.failed("PARAMS_ERROR", "params json is empty");
            }
            return;
        }

        try {
            // A new DeviceInfo is built on every call, so fields absent from these params do not
            // carry over from an earlier setDevice.
            deviceInfo = new DeviceInfo();
            deviceInfo.productKey = deviceParams.optString("productKey", null);
            deviceInfo.deviceName = deviceParams.optString("deviceName", null);
            deviceInfo.productId = deviceParams.optString("productId", null);
            deviceInfo.id = deviceParams.optString("id", null);

            // awssVer arrives as a JSON string and is parsed with fastjson; the TypeReference
            // supplies the target type, and a malformed string throws into the catch below as
            // SDK_ERROR.
            String awssVerStr = deviceParams.optString("awssVer", null);
            Type awssVersionType = new TypeReference<AwssVersion>() {
            }.getType();
            AwssVersion awssVer = JSON.parseObject(awssVerStr, awssVersionType);
            deviceInfo.awssVer = awssVer;
            deviceInfo.devType = deviceParams.optString("devType", null);

            // Unlike the other fields, a missing linkType defaults to ForceAliLinkTypeNone instead
            // of null.
            deviceInfo.linkType = deviceParams.optString("linkType", "ForceAliLinkTypeNone");
            deviceInfo.addDeviceFrom = deviceParams.optString("addDeviceFrom", null);
            deviceInfo.regProductKey = deviceParams.optString("regProductKey", null);
            deviceInfo.regDeviceName = deviceParams.optString("regDeviceName", null);

            deviceInfo.token = deviceParams.optString("token", null);

            // A missing IotPerformanceId is only logged; it is not an error.
            if (!deviceParams.has("IotPerformanceId")) {
                ALog.d(TAG, "No IotPerformanceId version.");
            }
            // The extra map is always sent, holding a null IotPerformanceId when the params lack
            // one.
            Map extra = new HashMap();
            extra.put("IotPerformanceId", deviceParams.optString("IotPerformanceId", null));
            // The extra info is handed to the SDK before the device itself.
            AddDeviceBiz.getInstance().setExtraInfo(extra);

            ALog.d(TAG, "setDevice(), params = " + deviceParams.toString() + ", " + deviceInfo.toString());
            AddDeviceBiz.getInstance().setDevice(deviceInfo);
            if (callback != null) {
                callback.success(null);
            }
        } catch (Exception e) {
            ALog.w(TAG, "setDevice(), err = " + e.toString());
            if (callback != null) {
                callback.failed("SDK_ERROR", e.toString());
            }
        }

    }


    //------- 业务方法-----end-----


}
