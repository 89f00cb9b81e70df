/*
 * Stamps each analytics event with SDK, host-app and timestamp fields and hands it to one
 * reporting backend, picked once when the single shared instance is built. The backend is chosen
 * by which tracking classes can be loaded at runtime, with logging as the fallback. Callers fill a
 * parameter map, optionally through addDeviceParam, then call sendSafely. That method adds the
 * common fields through send and swallows every exception, so reporting never disturbs the caller.
 * The host package name and version are kept in static fields shared by all events.
 */
package com.aliyun.iot.breeze;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.ut.UTBusiness;
import com.aliyun.alink.linksdk.tools.tracker.UTSdkTracker;
import com.aliyun.iot.ble.util.Log;

import java.util.Map;

/**
 * <p>
 *     NOTES: tracker and utbusiness包需要依赖linksdk:tracker package
 * </p>
 */
public class AnalyticsAgent {

    public static final String TAG = AnalyticsAgent.class.getSimpleName();

    public static final boolean DEBUG_LOCAL = true;

    /**
     * Filled once, from the first Application handed to the constructor, and then reused for every
     * event; the version stays null if the package lookup fails.
     */
    public static String sPkgNmae;
    public static String sVersion;
    /**
     * Created by getsInstance; sendSafely passes null, so it works only after some earlier
     * getsInstance call supplied a real Application.
     */
    public static AnalyticsAgent sInstance;
    /**
     * Backend that receives the finished event: Tracker, UtBuiness or LogAgent.
     */
    public IAgent mAgent;

    public static final String CONNECT_FAIL = "BLE_connectFailed";
    public static final String CONNECT_START = "BLE_connectStart";
    public static final String CONNECT_SUCCESS = "BLE_connectSuccess";


    public static final String PARAM_TIME_STAMP = "timestamp";
    public static final String PARAM_SUCCESS = "success";
    public static final String PARAM_ERROR = "code";
    public static final String PARAM_RETRY_TIMES = "retry-times";
    public static final String PARAM_ELAPSE_TIME = "elapse-time";
    public static final String PARAM_GIT_COMMIT = "sdk-scm";
    public static final String PARAM_BREEZE_VERSION = "sdk-version";
    public static final String PARAM_PROTOCOL_VERSION = "sdk-protocol-version";
    public static final String PARAM_APP_VERSION = "app-version";
    public static final String PARAM_APP_PACKAGE_NAME = "app-package-name";
    public static final String PARAM_CONNECT_VECTOR = "connect-vector";
    public static final String PARAM_DEVICE_NAME = "device-name";
    public static final String PARAM_DEVICE_MAC = "device-id";
    public static final String PARAM_DEVICE_MODEL_ID = "device-model";
    public static final String PARAM_DEVICE_BLE_VERSION = "device-ble-version";
    public static final String PARAM_DEVICE_CIPHER = "device-cipher";
    public static final String PARAM_DEVICE_PROTOCOL = "device-protocol";
    public static final String PARAM_DEVICE_SUBTYPE = "device-subtype";
    public static final String PARAM_DEVICE_OTA = "device-ota";
    public static final String PARAM_DEVICE_INFO = "device-info";

    /**
     * Reads the package name and version only while sPkgNmae is still empty, so later instances
     * keep the first app's values.
     */
    public AnalyticsAgent(Application app) {
        if (TextUtils.isEmpty(sPkgNmae)) {
            sPkgNmae = app.getPackageName();
            try {
                sVersion = app.getPackageManager().getPackageInfo(sPkgNmae, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

        }
        mAgent = new LogAgent();
        // Tracker needs both tracking classes to load, UtBuiness needs only UTBusiness, and
        // LogAgent stays when neither loads.
        if (trackerExist()) {
            mAgent = new Tracker(app);
        } else if (utBusinessExist()) {
            mAgent = new UtBuiness();
        }
    }

    /**
     * add hostapp params to every tracker event
     * @param params
     */
    public static void addHostAppParam(Map<String, String> params) {
        // Map.put replaces any value the caller already stored under these keys.
        params.put(PARAM_APP_PACKAGE_NAME, sPkgNmae);
        params.put(PARAM_APP_VERSION, sVersion);
    }

    /**
     * add sdk params to every tracker event
     * @param params
     */
    public static void addSdkParam(Map<String, String> params) {
        params.put(PARAM_BREEZE_VERSION, "1.4.3-SNAPSHOT");
        params.put(PARAM_PROTOCOL_VERSION, "6");
        params.put(PARAM_GIT_COMMIT, "snapshot");
    }


    /**
     * Copies descriptor and scan-record fields into params; any exception, such as a null
     * descriptor or record, stops filling but keeps the keys already put.
     */
    public static void addDeviceParam(BreezeDeviceDescriptor bdd, Map<String, String> params){
        try {
            params.put(PARAM_DEVICE_NAME, bdd.getBluetoothDevice().getName());
            params.put(PARAM_DEVICE_MAC, bdd.getBreezeScanRecord().getMacWithColon());
            BreezeScanRecord record = bdd.getBreezeScanRecord();
            params.put(PARAM_DEVICE_MODEL_ID, record.getModelIdHexStr());
            params.put(PARAM_DEVICE_BLE_VERSION, "" + record.bleVersion());
            // Cipher code: "0" without encryption, "1" with plain encryption, "2" when the
            // enhanced cipher is also supported, e.g. supportEncrypt true and
            // supportEnhancedCipher false gives "1".
            String cipher = "0";
            if (record.supportEncrypt()) {
                if (record.supportEnhancedCipher()) {
                    cipher = "2";
                } else {
                    cipher = "1";
                }
            }
            params.put(PARAM_DEVICE_CIPHER, cipher);
            params.put(PARAM_DEVICE_PROTOCOL, "" + record.getProtocolVersion());
            params.put(PARAM_DEVICE_SUBTYPE, "" + record.getSubType());
            params.put(PARAM_DEVICE_OTA, "" + record.supportOta());
            params.put(PARAM_DEVICE_INFO, "todo");
        } catch (Exception e) {
        }
    }

    /**
     * If no instance exists yet, getsInstance(null) fails in the constructor and the exception is
     * swallowed here, so the event is dropped and not logged.
     */
    public static void sendSafely(String event, Map<String, String> params) {
        try {
            getsInstance(null).send(event, params);
            Log.d(TAG, "sendSafely, event:" + event + " params" + JSON.toJSONString(params));
        } catch (Exception e) {
        }
    }

    public static AnalyticsAgent getsInstance(Application application) {
        if (sInstance == null) {
            sInstance = new AnalyticsAgent(application);
        }
        return sInstance;
    }

    /**
     * Mutates the caller's map in place, adding SDK fields, then host fields, then a millisecond
     * timestamp string; these overwrite any caller values under the same keys.
     */
    private void send(String event, Map<String, String> params) {
        addSdkParam(params);
        addHostAppParam(params);
        params.put(PARAM_TIME_STAMP, System.currentTimeMillis() + "");
        mAgent.send(event, params);
    }

    /**
     * Class.forName throws when a class can't be loaded, and the catch turns that into false.
     */
    public static boolean trackerExist() {
        boolean exist = false;
        try{
            exist = Class.forName("com.aliyun.alink.linksdk.tools.tracker.UTSdkTracker") != null
                    && Class.forName("com.aliyun.alink.business.ut.UTBusiness") != null;
        } catch (Exception e) {
        }
        return exist;
    }

    public static boolean utBusinessExist() {
        boolean exist = false;
        try{
            exist = Class.forName("com.aliyun.alink.business.ut.UTBusiness") != null;
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * Single-method sink that every backend implements; it receives the fully stamped map.
     */
    public interface IAgent {
        public void send(String event, Map<String, String> params);
    }

    public static class LogAgent implements IAgent {
        @Override
        public void send(String event, Map<String, String> params) {
            Log.i(TAG, "send event:" + event + " params:" + params);
        }
    }

    public static class NopAgent implements IAgent {
        @Override
        public void send(String event, Map<String, String> params) {
            Log.i(TAG, "send event:" + event + " params:" + params);
        }
    }

    /**
     * Forwards the event and map unchanged to a UTSdkTracker created per agent; the Application
     * argument is not used.
     */
    public static class Tracker implements IAgent {
        public final UTSdkTracker mTracker;
        public Tracker(Application application) {
            mTracker = new UTSdkTracker();
        }

        @Override
        public void send(String event, Map<String, String> params) {
            mTracker.sendEvent(event, params);
        }
    }

    /**
     * Passes the whole map serialized as one JSON string, with two empty strings for the middle
     * arguments.
     */
    public static class UtBuiness implements IAgent {
        @Override
        public void send(String event, Map<String, String> params) {
            UTBusiness.sendUTEvent(event, "", "", JSON.toJSONString(params));
        }
    }
}
