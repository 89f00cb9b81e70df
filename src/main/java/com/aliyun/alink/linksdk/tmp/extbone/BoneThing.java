/*
 * Exposes device operations (property reads and writes, service calls, status, events, TSL, detail
 * info, Wi-Fi and local connection state) and Android Bluetooth/location permission checks to a JS
 * bridge. Most @BoneMethod methods parse an iotId from their JSON params, hand the work to the
 * shared SerializeDeviceMgr with an IPanelCallback, and turn the asynchronous result into success
 * or failed on the BoneCallback, often through onCallback, which treats a "code" of 200 as
 * success. subscribeAll records JS contexts per iotId in jsContextMap and an on/off flag in
 * subFlagMap; device notifications are then routed by topic to those contexts, and unsubscribeAll
 * clears both. onInitialize must run before the permission-listener methods because they use the
 * stored context, and onDestroy unregisters the broadcast receiver and calls unInit on the device
 * manager.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.DeviceBasicData;
import com.aliyun.alink.linksdk.tmp.api.IDevice;
import com.aliyun.alink.linksdk.tmp.config.DeviceConfig;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneFactory;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneMethod;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneService;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.ServiceMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Annotated as a bridge service named by API_NAME with mode SINGLE_INSTANCE; the fields below hold
 * state shared by every call that reaches this object.
 */
@BoneFactory(name = "BoneThingFactory", sdkName = "BoneThingSDK", sdkVersion = "1.0.0")
@BoneService(name = BoneThing.API_NAME, mode = ServiceMode.SINGLE_INSTANCE)
public class BoneThing extends BaseBoneService {
    public static final String TAG = "BoneThing";
    public static final String API_NAME = "BoneThing";
    public static final String API_Properties = "BoneThingPropertiesChange"; // property change
    public static final String API_Events = "BoneThingEvent"; // event change
    public static final String API_Status = "BoneThingStatusChange"; // status change
    public static final String API_UNBIND = "BoneThingUnbind"; // unbind
    public static final String API_LOCALCONNECTCHANGE = "BoneThingLocalConnectionChange"; // localconnectchange
    public static final String API_PERMISSION_CHANGE = "BoneThingPermissionChange"; // permissionchange
    public static final String API_EVENTNOTIFY = "BoneThingEventNotify"; // eventnotifiy
    /**
     * Event name that subscribeAll emits directly on the subscribing bridge for Wi-Fi connect
     * notifications, instead of routing it through sendJsBride.
     */
    public static final String WIFI_CONNECT_RECONNECTING = "wifiConnectEvent";

    /**
     * Messages and codes passed to BoneCallback.failed: CODE_PARAMS marks a missing iotId or
     * unreadable arguments, and CODE_ERRPR marks a failed request or an unparsable result.
     */
    public static final String MSG_THINGID_EMPTY = "thing id cannot be empty";
    public static final String CODE_ERRPR = "ERROR";
    public static final String CODE_PARAMS = "PARAMS_ERROR";

    /**
     * Event name for device Wi-Fi status notifications, emitted through sendJsBride to every
     * context subscribed for the payload's iotId.
     */
    public static final String API_ON_DEVICE_WIFI_STATUS = "onDeviceWifiStatus";

    /**
     * Maps an iotId to the JS contexts that subscribed to it. sendJsBride and onDevStateChange
     * read it to choose emit targets. The lists inside are plain ArrayLists created in
     * subscribeAll.
     */
    public ConcurrentHashMap<String, List<JSContext>> jsContextMap;
    /**
     * Created in the constructor, before onInitialize, so it is handed a context that is still
     * null at that point.
     */
    public SerializeDeviceMgr mSerializeDevMgr;
    /**
     * Set by onInitialize. startListenPermissionChange, stopListenPermissionChange and onDestroy
     * use it to register and unregister the broadcast receiver.
     */
    public Context context = null;
    /**
     * iotId mapped to whether notifications for it are forwarded. It is created lazily by
     * subscribeAll or unsubscribeAll, set true on subscribe and false on unsubscribe, and entries
     * are never removed.
     */
    public Map<String, Boolean> subFlagMap = null;
    /**
     * Guards registerReceiver and unregisterReceiver so mReceiver is registered at most once until
     * it is unregistered.
     */
    public AtomicBoolean hasRegistered = new AtomicBoolean(false);
    /**
     * Built lazily by registerReceiver and set back to null by unregisterReceiver, so each new
     * registration builds a fresh receiver bound to that call's JS context.
     */
    public BroadcastReceiver mReceiver = null;

    public BoneThing() {
        jsContextMap = new ConcurrentHashMap<>();
        // The field has no initializer, so this test always passes in the constructor, and the
        // manager is built with the still-null context.
        if (mSerializeDevMgr == null) {
            mSerializeDevMgr = new SerializeDeviceMgr(context);
        }
    }

    /**
     * Builds a device handle from an iotId alone by wrapping it in DeviceBasicData and
     * DeviceConfig and asking the SDK device manager to create the device.
     */
    private IDevice getDevice(String thingId) {
        DeviceBasicData deviceBasicData = new DeviceBasicData();
        deviceBasicData.setIotId(thingId);
        DeviceConfig config = new DeviceConfig();
        config.setBasicData(deviceBasicData);
        return TmpSdk.getDeviceManager().createDevice(config);
    }

    @BoneMethod
    public void callService(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "callService params:" + params + " boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);

        try {
            if (TextUtils.isEmpty(itemThingId)) {
                boneCallback.failed(CODE_PARAMS, MSG_THINGID_EMPTY, "");
                return;
            }

            String funcId = params.getString("identifier");
            JSONObject value = params.getJSONObject("args");

            try {
                // Removing absent keys does nothing; the inner try keeps any failure here from
                // being reported as a missing identifier.
                params.remove("QosLevel");
                params.remove("NeedRsp");
            } catch (Exception e) {
            }


        } catch (Exception e) {
            ALog.d(TAG, "callService(), get identifier or value error, e=" + e.toString());
            try {
                boneCallback.failed(CODE_PARAMS, "cannot get corret identifier or value", "");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return;
        }

        // The manager receives the whole params object as a string, including iotId, identifier
        // and args, but without QosLevel and NeedRsp.
        String p = params.toString();
        mSerializeDevMgr.callService(this, itemThingId, p, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "callService(), request complete," + isSuccess);
                try {
                    // A false isSuccess maps to CODE_ERRPR. Otherwise the result string is parsed
                    // and passed to onCallback, so its own "code" decides the outcome. A null
                    // result becomes an empty object, whose missing code reads as 0, giving
                    // failed("0", "", "", null).
                    if (!isSuccess) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        ALog.d(TAG, "callService(), request complete," + isSuccess
                                + ", " + (o != null ? (String) o : ""));

                        JSONObject jsonObject = new JSONObject();
                        if (o != null) {
                            jsonObject = new JSONObject((String) o);
                        }

                        onCallback(boneCallback, jsonObject);
                    }
                } catch (Exception e) {
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
        });
    }

    @BoneMethod
    public void checkPermission(JSContext jsContext, JSONObject jsonObject, BoneCallback callback) {
        ALog.d(TAG, "checkPermission() called with: context = [" + jsContext + "], jsonObject = [" +
                jsonObject + "], callback = [" + callback + "]");
        try {
            if (callback == null) {
                ALog.w(TAG, "checkPermission callback=null, return.");
                return;
            }

            if (jsContext != null) {
                Activity contextActivity = jsContext.getCurrentActivity();
                if (contextActivity == null || contextActivity.isFinishing() || contextActivity.isDestroyed()) {
                    ALog.w(TAG, "checkPermission contextActivity is null or finished or destroyed");
                    if (callback != null) {
                        callback.failed("10001", "checkPermission contextActivity is null or finished or destroyed", "ignore");
                    }
                    return;
                }

                if (jsonObject == null) { // 对方api没有传入此参数。不需要任何权限
                    ALog.w(TAG, "checkPermission no netType, do not need any permission.");
                    if (callback != null) {
                        callback.success(new JSONObject());
                    }
                    return;
                }

                // getString throws a JSONException when netType is absent; the catch below reports
                // it with code "10001", while other throwables get "10002".
                String netType = jsonObject.getString("netType");

                if (!"NET_BT".equals(netType)) {
                    ALog.w(TAG, "checkPermission netType= " + jsonObject.getString("netType") + ", do not need any permission.");
                    if (callback != null) {
                        callback.success(new JSONObject());
                    }
                    return;
                }

                JSONObject ret = new JSONObject();
                // The report has ble_service, ble_scan, ble_connect and location_service as
                // "on"/"off", and location_permission as "granted"/"denied", each taken from
                // PermissionUtils at call time.
                ret.put("ble_service", PermissionUtils.checkBlue() ? "on" : "off");
                ret.put("ble_scan", PermissionUtils.hasBleScanPermission(contextActivity.getApplicationContext()) ? "on" : "off");
                ret.put("ble_connect", PermissionUtils.hasBleConnectPermission(contextActivity.getApplicationContext()) ? "on" : "off");
                ret.put("location_permission", PermissionUtils.checkLocationCompetence(contextActivity.getApplicationContext()) ? "granted" : "denied");
                ret.put("location_service", PermissionUtils.isLocationEnabled(contextActivity.getApplicationContext()) ? "on" : "off");

                ALog.d(TAG, "checkPermission response" + jsonObject + ", callback=" + callback);
                if (callback != null) {
                    callback.success(ret);
                }
            } else {
                ALog.w(TAG, "checkPermission context=null, return.");
                if (callback != null) {
                    callback.failed("10001", "checkPermission context=null", "ignore");
                }
                return;
            }
        } catch (JSONException e) {
            ALog.w(TAG, "checkPermission json exception " + e);
            e.printStackTrace();
            if (callback != null) {
                try {
                    callback.failed("10001", "checkPermission " + e.getMessage(), e.getLocalizedMessage());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        } catch (Throwable throwable) {
            ALog.w(TAG, "checkPermission exception " + throwable);
            throwable.printStackTrace();
            if (callback != null) {
                try {
                    callback.failed("10002", "checkPermission " + throwable.getMessage(), throwable.getLocalizedMessage());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    @BoneMethod
    public void getDetailInfo(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getDetailInfo boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);
        mSerializeDevMgr.getDetailInfo(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getDetailInfo onComplete isSuccess:" + isSuccess
                        + " data:" + (o != null ? String.valueOf(o) : ""));
                try {
                    if (!isSuccess) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        if (o != null) {
                            jsonObject = new JSONObject(String.valueOf(o));
                        }

                        onCallback(boneCallback, jsonObject);
                    }
                } catch (Exception e) {
                    ALog.d(TAG, "getDetailInfo(), request complete, parse error");
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void getDeviceNetTypesSupported(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getDeviceNetTypesSupported params:" + params + " boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);
        mSerializeDevMgr.getDeviceNetTypesSupported(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getDeviceNetTypesSupported onComplete isSuccess:" + isSuccess
                        + " data:" + (o != null ? String.valueOf(o) : ""));
                try {
                    if (!isSuccess && boneCallback != null) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("types", Integer.valueOf((String) o));

                        if (boneCallback != null) {
                            boneCallback.success(jsonObject);
                        }
                    }
                } catch (Exception e) {
                    ALog.d(TAG, "getDeviceNetTypesSupported(), request complete, parse error");
                    try {
                        if (boneCallback != null) {
                            boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void getEvents(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getEvents()");
        String itemThingId = parseThingId(params);
        try {
            if (TextUtils.isEmpty(itemThingId)) {
                boneCallback.failed(CODE_PARAMS, MSG_THINGID_EMPTY, "");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSerializeDevMgr.getLastEvent(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getEvents(), request complete," + isSuccess);

                try {
                    if (!isSuccess) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        ALog.d(TAG, "getEvents(), request complete," + isSuccess
                                + ", " + (o != null ? (String) o : ""));

                        JSONObject jsonObject = new JSONObject((String) o);
                        onCallback(boneCallback, jsonObject);
                    }
                } catch (Exception e) {
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void getLocalConnectionState(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getLocalConnectionState() boneCallback:" + boneCallback);
        if (boneCallback == null) {
            ALog.e(TAG, "getLocalConnectionState boneCallback null");
            return;
        }

        String itemThingId = parseThingId(params);
        mSerializeDevMgr.getLocalConnectionState(itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                try {
                    if (!isSuccess) {
                        onCallback(boneCallback, RespUtils.getResp(300, "getLocalConnectionState return false"));
                    } else {
                        JSONObject resp = new JSONObject();

                        // The result may be a TmpEnum.DeviceState, a numeric string, a ready-made
                        // JSONObject or something else. The first two are converted by RespUtils,
                        // a JSONObject is returned as is, and anything else, null included, is
                        // reported as DISCONNECTED.
                        if (o instanceof TmpEnum.DeviceState) {
                            TmpEnum.DeviceState state = (TmpEnum.DeviceState) o;
                            resp = RespUtils.getLocalConnectStateResp(state);
                        } else if (o instanceof String) {
                            // A non-numeric string throws here. The catch below only prints it, so
                            // in that case no reply reaches the JS side.
                            int state = Integer.valueOf((String) o);
                            resp = RespUtils.getLocalConnectStateResp(state);
                        } else if (o instanceof JSONObject) {
                            ALog.d(TAG, "getLocalConnectionState onComplete JSONObject.");
                            resp = (JSONObject) o;
                        } else {
                            resp = RespUtils.getLocalConnectStateResp(TmpEnum.DeviceState.DISCONNECTED);
                        }

                        boneCallback.success(resp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @BoneMethod
    public void getProps(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getProps()");
        String itemThingId = parseThingId(params);

        try {
            if (TextUtils.isEmpty(itemThingId)) {
                boneCallback.failed(CODE_PARAMS, MSG_THINGID_EMPTY, "");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSerializeDevMgr.getProps(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getProps(), request complete," + isSuccess);

                try {
                    if (!isSuccess) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        ALog.d(TAG, "getProps(), request complete, data = " + (o != null ? (String) o : ""));
                        JSONObject jsonObject = new JSONObject((String) o);
                        onCallback(boneCallback, jsonObject);
                    }
                } catch (Exception e) {
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void getStatus(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getStatus()");
        String itemThingId = parseThingId(params);

        try {
            if (TextUtils.isEmpty(itemThingId)) {
                boneCallback.failed(CODE_PARAMS, MSG_THINGID_EMPTY, "");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mSerializeDevMgr.getStatus(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getStatus(), request complete," + isSuccess);

                try {
                    if (!isSuccess) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        ALog.d(TAG, "getStatus(), request complete," + isSuccess
                                + ", " + (o != null ? (String) o : ""));
                        JSONObject jsonObject = new JSONObject((String) o);
                        onCallback(boneCallback, jsonObject);
                    }
                } catch (Exception e) {
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void getTsl(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getTsl boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);

        mSerializeDevMgr.getTsl(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getTsl onComplete isSuccess:" + isSuccess
                        + " data:" + (o != null ? String.valueOf(o) : ""));
                try {
                    if (!isSuccess) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        if (o != null) {
                            jsonObject = new JSONObject(String.valueOf(o));
                        }

                        onCallback(boneCallback, jsonObject);
                    }
                } catch (Exception e) {
                    ALog.d(TAG, "getTsl(), request complete, parse error");
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void getWifiStatus(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "getWifiStatus params:" + params + " boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);
        mSerializeDevMgr.getWifiStatus(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "getWifiStatus onComplete isSuccess:" + isSuccess
                        + " data:" + (o != null ? String.valueOf(o) : ""));
                try {
                    if (!isSuccess && boneCallback != null) {
                        boneCallback.failed(CODE_ERRPR, "request error", "");
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", Integer.valueOf((String) o));

                        if (boneCallback != null) {
                            boneCallback.success(jsonObject);
                        }
                    }
                } catch (Exception e) {
                    ALog.d(TAG, "getWifiStatus(), request complete, parse error");
                    try {
                        if (boneCallback != null) {
                            boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void reset(JSONObject jsonObj, BoneCallback boneCallback) {
        ALog.d(TAG, "reset params:" + jsonObj + " boneCallback:" + boneCallback);
        try {
            if (jsonObj == null) {
                ALog.w(TAG, "reset params empty. return");
                if (boneCallback != null) {
                    boneCallback.failed(CODE_ERRPR, "request params error", "");
                }
                return;
            }
            String iotId = parseThingId(jsonObj);
            if (TextUtils.isEmpty(iotId)) {
                ALog.w(TAG, "reset params with no iotId. return");
                if (boneCallback != null) {
                    boneCallback.failed(CODE_ERRPR, "request params(iotId) empty", "");
                }
                return;
            }
            String deviceKey = parseString(jsonObj, "deviceKey");
            if (TextUtils.isEmpty(deviceKey)) {
                if (boneCallback != null) {
                    boneCallback.failed(CODE_ERRPR, "request params(deviceKey) empty", "");
                }
                return;
            }
            int netKeyIndex = parseInt(jsonObj, "netKeyIndex");
            int primaryUnicastAddress = parseInt(jsonObj, "primaryUnicastAddress");

            invokeResetMeshNodeMethod(iotId, deviceKey,
                    netKeyIndex, primaryUnicastAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the mesh manager class by its name at run time, gets its instance through the static
     * getInstance, and calls resetMeshNode(deviceKey, netKeyIndex, primaryUnicastAddress). iotId
     * is only logged. Nothing here links against that class directly; if it is absent,
     * ClassNotFoundException lands in the Throwable branch and is only logged.
     */
    public static void invokeResetMeshNodeMethod(
            String iotId,
            String deviceKey,
            int netKeyIndex,
            int primaryUnicastAddress) {
        ALog.d(TAG, "invokeResetMeshNodeMethod() called with: iotId = [" + iotId
                + "], deviceKey = [" + deviceKey + "], netKeyIndex = [" + netKeyIndex
                + "], primaryUnicastAddress = [" + primaryUnicastAddress + "]");
        try {
            Class<?> meshDeviceMgrClass = Class.forName("com.aliyun.alink.business.devicecenter.api.mesh.MeshDeviceMgr");
            // static
            Method getInstanceMethod = meshDeviceMgrClass.getDeclaredMethod("getInstance");
            // normal
            Method resetMeshNodeMethod = meshDeviceMgrClass.getDeclaredMethod("resetMeshNode", new Class[]{
                    String.class,
                    int.class,
                    int.class});

            // getInstance is static, so Method.invoke ignores the receiver argument; passing the
            // Class object here has no effect on the call.
            Object meshDeviceMgr = getInstanceMethod.invoke(meshDeviceMgrClass);
            resetMeshNodeMethod.invoke(meshDeviceMgr, deviceKey, netKeyIndex, primaryUnicastAddress);
            ALog.d(TAG, "invokeResetMeshNodeMethod success. iotId=" + iotId);
        } catch (NoSuchMethodException nsme) {
            ALog.w(TAG, "invokeResetMeshNodeMethod nsme = " + Log.getStackTraceString(nsme));
            nsme.printStackTrace();
        } catch (IllegalAccessException iae) {
            ALog.w(TAG, "invokeResetMeshNodeMethod iae = " + Log.getStackTraceString(iae));
            iae.printStackTrace();
        } catch (InvocationTargetException ite) {
            ALog.w(TAG, "invokeResetMeshNodeMethod ite = " + Log.getStackTraceString(ite));
            ite.printStackTrace();
        } catch (Throwable t) {
            ALog.w(TAG, "invokeResetMeshNodeMethod t = " + Log.getStackTraceString(t));
            t.printStackTrace();
        }
    }

    @BoneMethod
    public void requestPermission(JSContext jsContext, String permissionType, BoneCallback callback) {
        ALog.d(TAG, "requestPermission() called with: context = [" + jsContext + "], permissionType = [" +
                permissionType + "], callback = [" + callback + "]");

        try {
            if (callback == null) {
                ALog.w(TAG, "requestPermission callback=null, return.");
                return;
            }
            if (jsContext != null) {
                Activity contextActivity = jsContext.getCurrentActivity();
                if (contextActivity == null || contextActivity.isFinishing() || contextActivity.isDestroyed()) {
                    ALog.w(TAG, "requestPermission contextActivity is null or finished or destroyed");
                    if (callback != null) {
                        callback.failed("10001", "requestPermission contextActivity is null or finished or destroyed", "ignore");
                    }
                    return;
                }


                if (TextUtils.isEmpty(permissionType)) {
                    ALog.w(TAG, "requestPermission context=null, return.");
                    if (callback != null) {
                        callback.failed("10001", "requestPermission permissionType invalid", "ignore");
                    }
                    return;
                }

                if ("ble_service".equals(permissionType)) {
                    PermissionUtils.openBlue(contextActivity.getApplicationContext());
                    if (callback != null) {
                        callback.success(new JSONObject());
                    }
                } else if ("location_permission".equals(permissionType)) {
                    PermissionUtils.requestLocationPermission(contextActivity);
                    if (callback != null) {
                        callback.success(new JSONObject());
                    }
                } else if ("location_service".equals(permissionType)) {
                    PermissionUtils.requestLocationService(contextActivity.getApplicationContext());
                    if (callback != null) {
                        callback.success(new JSONObject());
                    }
                } else {
                    if (callback != null) {
                        callback.failed("10001", "requestPermission permissionType invalid", "ignore");
                    }
                    return;
                }
            } else {
                ALog.w(TAG, "requestPermission context=null, return.");
                if (callback != null) {
                    callback.failed("10001", "requestPermission context=null", "ignore");
                }
                return;
            }
        } catch (Throwable throwable) {
            ALog.w(TAG, "requestPermission exception " + throwable);
            throwable.printStackTrace();
            if (callback != null) {
                callback.failed("10002", "requestPermission " + throwable.getMessage(), throwable.getLocalizedMessage());
            }
        }
    }

    @BoneMethod
    public void setProps(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "setProps(),params = " + params);
        String itemThingId = parseThingId(params);
        try {
            if (TextUtils.isEmpty(itemThingId)) {
                boneCallback.failed(CODE_PARAMS, MSG_THINGID_EMPTY, "");
                return;
            }

            // QosLevel and NeedRsp are stripped before params is serialised, so the manager never
            // sees them; removing absent keys does nothing.
            params.remove("QosLevel");
            params.remove("NeedRsp");

        } catch (Exception e) {
            ALog.d(TAG, "setProps(), remove error, e=" + e.toString());
        }
        String p = params.toString();
        mSerializeDevMgr.setProps(this, itemThingId, p, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "setProps(), request complete," + isSuccess);

                try {
                    ALog.d(TAG, "setProps(), request complete," + isSuccess
                            + ", " + (o != null ? (String) o : ""));

                    JSONObject jsonObject = new JSONObject();
                    if (o != null) {
                        jsonObject = new JSONObject((String) o);
                    }

                    onCallback(boneCallback, jsonObject);
                } catch (Exception e) {
                    ALog.d(TAG, "setProps(), request complete, parse error");
                    try {
                        boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }

    @BoneMethod
    public void setPropertyAlias(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "setPropertyAlias params:" + params + " boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);

        if (TextUtils.isEmpty(itemThingId)) {
            boneCallback.failed(CODE_PARAMS, MSG_THINGID_EMPTY, "");
            return;
        }

        mSerializeDevMgr.setPropertyAlias(this, itemThingId, params.toString(),
                new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object o) {
                        ALog.d(TAG, "setPropertyAlias onComplete isSuccess:" + isSuccess
                                + " data:" + (o != null ? String.valueOf(o) : ""));
                        try {
                            if (!isSuccess) {
                                boneCallback.failed(CODE_ERRPR, "request error", "");
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                if (o != null) {
                                    jsonObject = new JSONObject(String.valueOf(o));
                                }

                                onCallback(boneCallback, jsonObject);
                            }
                        } catch (Exception e) {
                            ALog.d(TAG, "setPropertyAlias(), request complete, parse error");
                            try {
                                boneCallback.failed(CODE_ERRPR, "request success, parse error", "");
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                });
    }

    @BoneMethod
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void startListenPermissionChange(JSContext jsContext, JSONObject permissionObject, BoneCallback callback) {
        ALog.d(TAG, "startListenPermissionChange() called with: context = [" + context + "], permissionObject = [" +
                permissionObject + "], callback = [" + callback + "]");
        try {
            if (callback == null) {
                ALog.w(TAG, "startListenPermissionChange callback=null, return.");
                return;
            }
            if (context == null) {
                ALog.w(TAG, "startListenPermissionChange context=null, return.");
                if (callback != null) {
                    callback.failed("10001", "startListenPermissionChange context=null", "ignore");
                }
                return;
            }

            // A null jsContext or permissionObject throws a NullPointerException here or below;
            // the Throwable catch reports it with "10002".
            Activity contextActivity = jsContext.getCurrentActivity();
            if (contextActivity == null || contextActivity.isFinishing() || contextActivity.isDestroyed()) {
                ALog.w(TAG, "startListenPermissionChange contextActivity is null or finished or destroyed");
                if (callback != null) {
                    callback.failed("10001", "startListenPermissionChange contextActivity is null or finished or destroyed", "ignore");
                }
                return;
            }

            boolean locationService = permissionObject.has("location_service");
            boolean bleService = permissionObject.has("ble_service");

            // The non-short-circuit | on two booleans that are already computed gives the same
            // result as ||.
            if (locationService | bleService) {
                registerReceiver(context, jsContext, locationService, bleService);
            }
            if (callback != null) {
                callback.success(new JSONObject());
            }
        } catch (Throwable throwable) {
            ALog.w(TAG, "startListenPermissionChange exception " + throwable);
            throwable.printStackTrace();
            if (callback != null) {
                callback.failed("10002", "startListenPermissionChange " + throwable.getMessage(), throwable.getLocalizedMessage());
            }
        }
    }

    @BoneMethod
    public void stopListenPermissionChange(JSContext jsContext, BoneCallback callback) {
        ALog.d(TAG, "stopListenPermissionChange() called with: context = [" + context + "], callback = [" + callback + "]");
        try {
            if (callback == null) {
                ALog.w(TAG, "startListenPermissionChange callback=null, return.");
                return;
            }

            if (jsContext == null) {
                ALog.w(TAG, "startListenPermissionChange context=null, return.");
                if (callback != null) {
                    callback.failed("10001", "startListenPermissionChange context=null", "ignore");
                }
                return;
            }

            unregisterReceiver(context);
            if (callback != null) {
                callback.success(new JSONObject());
            }
        } catch (Throwable throwable) {
            ALog.w(TAG, "startListenPermissionChange exception " + throwable);
            throwable.printStackTrace();
            if (callback != null) {
                callback.failed("10002", "startListenPermissionChange " + throwable.getMessage(), throwable.getLocalizedMessage());
            }
        }
    }

    @BoneMethod
    public void startLocalConnect(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "startLocalConnect() boneCallback:" + boneCallback);
        if (boneCallback == null) {
            ALog.e(TAG, "startLocalConnect boneCallback error");
            return;
        }

        String itemThingId = parseThingId(params);

        mSerializeDevMgr.startLocalConnect(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                try {
                    if (isSuccess) {
                        boneCallback.success(RespUtils.getResultResp("success"));
                    } else {
                        boneCallback.success(RespUtils.getResultResp("failure"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @BoneMethod
    public void stopLocalConnect(JSONObject params, final BoneCallback boneCallback) {
        ALog.d(TAG, "stopLocalConnect() boneCallback:" + boneCallback);
        String itemThingId = parseThingId(params);


        mSerializeDevMgr.stopLocalConnect(this, itemThingId, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object o) {
                ALog.d(TAG, "stopLocalConnect onComplete isSuccess:" + isSuccess);
                try {
                    if (isSuccess) {
                        boneCallback.success(RespUtils.getResultResp("success"));
                    } else {
                        boneCallback.success(RespUtils.getResultResp("failure"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 监听属性事件
     */
    @BoneMethod
    public void subscribeAll(final JSContext jsBridge, JSONObject kv, BoneCallback callback) {
        // Records jsBridge under the iotId and sets that id's flag to true, then replies success
        // before the subscription is made. Subscribing twice with the same bridge adds it twice to
        // the list, so sendJsBride emits each event to it twice. With an empty iotId nothing is
        // recorded, yet subAllEvents is still called.
        ALog.d(TAG, "subscribeAll() this:" + this);
        String itemThingId = parseThingId(kv);

        if (subFlagMap == null) {
            subFlagMap = new HashMap<>();
        }

        if (!TextUtils.isEmpty(itemThingId)) {
            subFlagMap.put(itemThingId, true);

            if (jsContextMap.containsKey(itemThingId)) {
                List<JSContext> list = jsContextMap.get(itemThingId);
                list.add(jsBridge);
            } else {
                List<JSContext> list = new ArrayList<>();
                list.add(jsBridge);
                jsContextMap.put(itemThingId, list);
            }
        }

        // 设置一个默认成功
        callback.success(getSuccessRspJson(new JSONObject()));

        mSerializeDevMgr.subAllEvents(this, itemThingId, null, new IPanelEventCallback() {
            @Override
            public void onNotify(String thingId, String s, Object o) {
                ALog.d(TAG, "onNofity(),s = " + s);
                // Notifications go on only while the flag for thingId is true. unsubscribeAll sets
                // it to false without removing this callback, so later events are received here
                // and dropped.
                if (subFlagMap == null || !subFlagMap.containsKey(thingId)
                        || !subFlagMap.get(thingId)) {
                    return;
                }

                if (jsBridge == null) {
                    ALog.e(TAG, "subAllEvents onNotify jsBridge null thingId:" + thingId + " this:" + this);
                    return;
                }

                JSONObject params = new JSONObject();
                try {
                    ALog.d(TAG, "onNofity(),s = " + s
                            + ", data = " + (o != null ? (String) o : ""));
                    // A null, non-string or malformed payload leaves params as an empty object,
                    // which is still forwarded below.
                    params = new JSONObject((String) o);
                } catch (Exception e) {
                    ALog.d(TAG, "onNofity(), parse error, e" + e.toString());
                }

                // Topics are matched by substring in this order, and the first match wins. For
                // example, a topic containing "thing/properties" is sent as API_Properties.
                // "thing/events" does not match "_thing/event/notify", so notify topics reach
                // their own branch.
                if (s.contains("thing/properties") && jsBridge != null) {
                    sendJsBride(API_Properties, params);
                } else if (s.contains("thing/events") && jsBridge != null) {
                    sendJsBride(API_Events, params);
                } else if (s.contains("thing/status") && jsBridge != null) {
                    sendJsBride(API_Status, params);
                } else if (s.contains(API_LOCALCONNECTCHANGE) && jsBridge != null) {
                    sendJsBride(API_LOCALCONNECTCHANGE, params);
                } else if (s.contains("_thing/event/notify") && jsBridge != null) {
                    // A notify payload whose value.operation equals "Unbind" (ignoring case) is
                    // sent as API_UNBIND. Other operations are only logged. A payload without
                    // value or operation throws and is sent as API_EVENTNOTIFY instead.
                    try {
                        String m = params.getJSONObject("value").getString("operation");
                        if (!TextUtils.isEmpty(m) && m.equalsIgnoreCase("Unbind")) {
                            ALog.d(TAG, "API_UNBIND notify API_UNBIND:" + API_UNBIND + " data:" + params);
                            sendJsBride(API_UNBIND, params);
                        } else {
                            ALog.e(TAG, "not API_UNBIND data:" + params);
                        }
                    } catch (Exception e) {
                        sendJsBride(API_EVENTNOTIFY, params);
                    }
                } else if (s.contains("thing/wifi/status/notify") && jsBridge != null) {
                    try {
                        ALog.d(TAG, "emitter topic=" + s + ", data=" + params);
                        sendJsBride(API_ON_DEVICE_WIFI_STATUS, params);
                    } catch (Exception e) {
                        sendJsBride(API_EVENTNOTIFY, params);
                    }
                } else if (s.contains("thing/wifi/connect/event/notify") && jsBridge != null) {
                    // Wi-Fi connect events are emitted only on this subscription's jsBridge, not
                    // on every context for the iotId as sendJsBride does.
                    try {
                        ALog.d(TAG, "emitter topic=" + s + ", data=" + params);
                        jsBridge.emitter(WIFI_CONNECT_RECONNECTING, params);
                    } catch (Exception e) {
                        jsBridge.emitter(API_EVENTNOTIFY, params);
                    }
                }
            }
        });
    }

    @BoneMethod
    public void unsubscribeAll(JSContext jsBridge, JSONObject kv, BoneCallback callback) {
        ALog.d(TAG, "unsubscribeAll()");
        String itemThingId = parseThingId(kv);
        if (subFlagMap == null) {
            subFlagMap = new HashMap<>();
        }

        if (!TextUtils.isEmpty(itemThingId)) {
            subFlagMap.put(itemThingId, false);
            jsContextMap.remove(itemThingId);
        }


        // 设置一个默认成功
        callback.success(getSuccessRspJson(new JSONObject()));
    }

    @Override
    public void onInitialize(Context ctx) {
        super.onInitialize(ctx);
        // Stored after super.onInitialize; the permission listener methods and onDestroy depend on
        // this value.
        this.context = ctx;
    }

    @Override
    public void onDestroy() {
        ALog.d(TAG, "onDestroy this:" + this);
        unregisterReceiver(context);
        if (mSerializeDevMgr != null) {
            mSerializeDevMgr.unInit();
        }
    }


    /**
     * Returns null for null params or when the key is absent. Otherwise it returns getString's
     * value, which on Android's org.json is also the text form of non-string values, such as "5"
     * for the number 5.
     */
    public static String parseString(JSONObject params, String key) {
        String str = null;
        if (params == null) {
            return str;
        }

        try {
            str = params.getString(key);
        } catch (Exception e) {
            ALog.e(TAG, "parseIntFromString(),error = " + e.toString());
        }
        return str;
    }

    /**
     * Returns -1 when params is null or the value is missing or cannot be read as an int; getInt
     * also accepts numeric strings, so "7" gives 7.
     */
    public static int parseInt(JSONObject params, String key) {
        int ret = -1;
        if (params == null) {
            return ret;
        }

        try {
            ret = params.getInt(key);
        } catch (Exception e) {
            ALog.e(TAG, "parseIntFromString(),error = " + e.toString());
        }
        return ret;
    }

    /**
     * Reads the "iotId" key, giving null when params is null or the key is missing; almost every
     * bridge method starts here.
     */
    public static String parseThingId(JSONObject params) {
        String ret = null;
        try {
            ret = parseString(params, "iotId");
        } catch (Exception e) {
            ALog.e(TAG, "parseThingId(),error = " + e.toString());
        }
        return ret;
    }

    /**
     * Builds {"code", "message", "data"} and returns null if building fails. With org.json, a null
     * data removes the key instead of storing null.
     */
    public static JSONObject getRspJson(String code, String msg, JSONObject data) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            jsonObject.put("data", data);

            ALog.d(TAG, "rsp bone json = " + jsonObject.toString());
        } catch (Exception e) {
            ALog.d(TAG, "getRspJson, e = " + e.toString());
            return null;
        }
        return jsonObject;
    }

    /**
     * Same response shape as the JSONObject overload, but with an array as data.
     */
    public static JSONObject getRspJson(String code, String msg, JSONArray data) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("message", msg);
            jsonObject.put("data", data);
        } catch (Exception e) {
            ALog.d(TAG, "getRspJson, e = " + e.toString());
            return null;
        }
        return jsonObject;
    }

    /**
     * Does nothing when either argument is null. optInt reads "code" as an int, so a missing or
     * non-numeric code gives 0 and the string "200" counts as 200. Any code other than 200 calls
     * failed with the code as text, message, localizedMsg and extra.
     */
    public static void onCallback(BoneCallback boneCallback, JSONObject data) {
        if (boneCallback == null || data == null) {
            ALog.e(TAG, "onCallback error boneCallback or result empty ");
            return;
        }

        try {
            int code = data.optInt("code");
            if (code == 200) {
                boneCallback.success(data);
            } else {
                String msg = data.optString("message");
                String localizeMsg = data.optString("localizedMsg");
                JSONObject extra = data.optJSONObject("extra");
                boneCallback.failed(String.valueOf(code), msg, localizeMsg, extra);
            }
        } catch (Exception e) {
            ALog.e(TAG, "bonething onCallback e:" + e.toString());
        }
    }

    /**
     * The code is stored as the string "200"; onCallback's optInt still reads that as 200, so such
     * an object counts as success.
     */
    public static JSONObject getSuccessRspJson(JSONObject data) {
        return getRspJson("200", "success", data);
    }

    public static JSONObject getSuccessRspJson(JSONArray data) {
        return getRspJson("200", "success", data);
    }

    /**
     * Wraps a method name and the params text parsed into an object; returns null when paramStr is
     * not valid JSON.
     */
    private JSONObject getPushJson(String method, String paramStr) {
        JSONObject json = null;

        try {
            json = new JSONObject();
            json.put("method", method);
            json.put("params", new JSONObject(paramStr));
        } catch (Exception e) {
            ALog.d(TAG, "getPushJson, e = " + e.toString());
            return null;
        }

        return json;
    }

    /**
     * Picks targets by the payload's own iotId. With an iotId, only that id's contexts receive the
     * event; without one, every context in jsContextMap receives it. An iotId with no recorded
     * contexts emits nothing.
     */
    private void sendJsBride(String method, JSONObject params) {
        Log.d(TAG, "sendJsBride() called with: topic = [" + method + "], data = [" + params.toString() + "]");
        String iotId = null;
        try {
            iotId = params.getString("iotId");
        } catch (Exception e) {
        }
        Log.d(TAG, "sendJsBride: iotId=" + iotId);
        if (jsContextMap != null && jsContextMap.size() > 0) {
            if (!TextUtils.isEmpty(iotId)) {
                List<JSContext> list = jsContextMap.get(iotId);
                if (list != null && list.size() > 0) {
                    for (JSContext context : list) {
                        context.emitter(method, params);
                    }
                }
            } else {
                for (String key : jsContextMap.keySet()) {
                    List<JSContext> list = jsContextMap.get(key);
                    if (list != null && list.size() > 0) {
                        for (JSContext context : list) {
                            context.emitter(method, params);
                        }
                    }
                }
            }
        }
    }

    /**
     * compareAndSet lets only the first call register. Later calls are ignored until
     * unregisterReceiver, including their jsContext and flags, so the filter and emit target from
     * the first call stay in force. An existing mReceiver is reused.
     */
    private void registerReceiver(Context context, JSContext jsContext, boolean location_service, boolean ble_service) {
        ALog.d(TAG, "registerReceiver() called with: context = [" + context + "], jsContext = [" + jsContext + "], needLocation = [" + location_service + "], needBle = [" + ble_service + "]");
        try {
            if (hasRegistered.compareAndSet(false, true)) {
                IntentFilter intentFilter = new IntentFilter();
                if (location_service) {
                    intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
                }
                if (ble_service) {
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                }
                if (mReceiver == null) {
                    mReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            try {
                                // A null action makes the switch throw; the catch below only logs
                                // it.
                                switch (intent.getAction()) {
                                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                                        // The default of 0 matches neither STATE_OFF nor STATE_ON,
                                        // and other states such as turning on or off emit nothing
                                        // either, so only settled states reach JS.
                                        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                                        if (blueState == BluetoothAdapter.STATE_OFF) {
                                            if (jsContext != null) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("ble_service", "off");
                                                ALog.i(TAG, "emitter BluetoothAdapter.STATE_OFF " + API_PERMISSION_CHANGE + jsonObject);
                                                jsContext.emitter(API_PERMISSION_CHANGE, jsonObject);
                                            } else {
                                                ALog.w(TAG, "emitter BluetoothAdapter.STATE_OFF failed, jsContext=null " + " " + API_PERMISSION_CHANGE);
                                            }
                                        } else if (blueState == BluetoothAdapter.STATE_ON) {
                                            if (jsContext != null) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("ble_service", "on");
                                                ALog.i(TAG, "emitter BluetoothAdapter.STATE_ON " + API_PERMISSION_CHANGE + "" + jsonObject);
                                                jsContext.emitter(API_PERMISSION_CHANGE, jsonObject);
                                            } else {
                                                ALog.w(TAG, "emitter BluetoothAdapter.STATE_ON failed, jsContext=null" + " " + API_PERMISSION_CHANGE);
                                            }
                                        }
                                        break;
                                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                                        // Reads the current location state from PermissionUtils
                                        // rather than the intent, since PROVIDERS_CHANGED_ACTION
                                        // does not say which way the state changed.
                                        boolean isLocationEnabled = PermissionUtils.isLocationEnabled(context);
                                        if (!isLocationEnabled) {
                                            if (jsContext != null) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("location_service", "off");
                                                ALog.i(TAG, "emitter location_off" + " " + API_PERMISSION_CHANGE + jsonObject);
                                                jsContext.emitter(API_PERMISSION_CHANGE, jsonObject);
                                            } else {
                                                ALog.w(TAG, "emitter location_off failed, jsContext=null" + " " + API_PERMISSION_CHANGE);
                                            }
                                        } else {
                                            if (jsContext != null) {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("location_service", "on");
                                                ALog.i(TAG, "emitter location_on" + " " + API_PERMISSION_CHANGE + jsonObject);
                                                jsContext.emitter(API_PERMISSION_CHANGE, jsonObject);
                                            } else {
                                                ALog.w(TAG, "emitter location_on failed, jsContext=null" + " " + API_PERMISSION_CHANGE);
                                            }
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ALog.e(TAG, "mReceiver error");
                            }
                        }
                    };
                }
                context.registerReceiver(mReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters only while hasRegistered is set. It always drops mReceiver, so the next
     * registerReceiver builds a new receiver bound to its own jsContext. If unregisterReceiver
     * throws, the flag stays set and mReceiver is kept.
     */
    private void unregisterReceiver(Context context) {
        ALog.d(TAG, "unregisterReceiver() called with: context = [" + context + "]");
        try {
            if (hasRegistered.get()) {
                context.unregisterReceiver(mReceiver);
                hasRegistered.set(false);
            }
            mReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only topics containing API_LOCALCONNECTCHANGE, to the contexts recorded for
     * thingId. A payload that is not a JSONObject becomes an empty object, and an empty thingId is
     * ignored.
     */
    public void onDevStateChange(String thingId, String s, Object o) {
        ALog.d(TAG, "onDevStateChange onNotify(),s = " + s + " o:" + o);
        if (TextUtils.isEmpty(thingId)) {
            ALog.e(TAG, "onDevStateChange onNotify thingId is empty.");
            return;
        }

        if (jsContextMap == null) {
            ALog.e(TAG, "onDevStateChange onNotify no subscriber.");
            return;
        }

        JSONObject jBody = new JSONObject();
        if (o instanceof JSONObject) {
            jBody = (JSONObject) o;
        }

        if (s.contains(API_LOCALCONNECTCHANGE)) {
            ALog.d(TAG, "jsBridge emit API_LOCALCONNECTCHANGE:" + API_LOCALCONNECTCHANGE + " data:" + jBody);
            if (jsContextMap != null && jsContextMap.size() > 0) {
                List<JSContext> list = jsContextMap.get(thingId);
                if (list != null && list.size() > 0) {
                    for (JSContext context : list) {
                        context.emitter(API_LOCALCONNECTCHANGE, jBody);
                    }
                }
            }
        }
    }
}
