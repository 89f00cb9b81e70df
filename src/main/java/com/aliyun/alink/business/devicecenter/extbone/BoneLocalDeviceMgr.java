/*
 * Connects LocalDeviceMgr's local-network device discovery to a JS bridge. getLANDevices returns
 * the currently known LAN devices directly in its callback. The three start methods launch
 * discovery, optionally with a filter converted from JSONObject into nested Map and List values
 * and, in startDiscoveryWithType, a set of discovery types parsed from JSON. They acknowledge with
 * success(null) at once, and their listeners later emit each batch of found devices as a
 * "discoverDevicesResult" event under API_NAME. getLocalDevices is the common serializer that
 * shapes every device list as {"devices":[...]}.
 */
package com.aliyun.alink.business.devicecenter.extbone;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to support device-plugins
 */
public class BoneLocalDeviceMgr extends BaseBonePlugin {
    public static final String TAG = "BoneLocalDeviceMgr";
    public static final String API_NAME = TAG;

    /**
     * Tags the caller's object with "method" and sends it on the bridge under API_NAME; a failed
     * put still sends the event.
     */
    private void emit(String method, JSONObject args) {
        try {
            args.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsBridge.emit(API_NAME, args);
    }

    @MethodExported
    public void getLANDevices(BoneCallback callback) {
        ALog.i(TAG, "getLANDevices()");
        if (callback != null) {
            // If serialization fails, getLocalDevices returns null and success receives null.
            callback.success(getLocalDevices(LocalDeviceMgr.getInstance().getLanDevices()));
        }
    }

    /**
     * Used by startDiscovery and startDiscoveryWithFilter. A single found device is wrapped in a
     * one-element list, so both callbacks produce the same event payload.
     */
    public class DiscoveryListener implements IDiscoveryListener {

        private void emitDeviceList(List<DeviceInfo> deviceInfos) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject devices = getLocalDevices(deviceInfos);
                // If getLocalDevices returned null, org.json's put with a null value removes the
                // key, so the event goes out without "result".
                ret.put("result", devices);
                emit("discoverDevicesResult", ret);
            } catch (Exception e) {
                ALog.w(TAG, "DiscoveryListener,callback error");
            }
        }

        @Override
        public void onLocalDeviceFound(DeviceInfo deviceInfo) {
            List<DeviceInfo> list = new ArrayList<>();
            list.add(deviceInfo);
            emitDeviceList(list);
        }

        @Override
        public void onEnrolleeDeviceFound(List<DeviceInfo> deviceInfos) {
            emitDeviceList(deviceInfos);
        }
    }

    /**
     * Copies a fixed set of DeviceInfo fields into one JSON object per device. A null or empty
     * list gives {"devices":[]}. Any exception returns null for the whole list. A field whose
     * value is null is left out, because org.json put removes a key when the value is null.
     */
    private JSONObject getLocalDevices(List<DeviceInfo> infoArray) {
        ALog.d(TAG, "getLocalDevices()");
        try {
            JSONObject result = new JSONObject();
            JSONArray devices = new JSONArray();
            if (infoArray != null && infoArray.size() != 0) {
                for (DeviceInfo device : infoArray) {
                    JSONObject deviceObject = new JSONObject();
                    deviceObject.put("productKey", device.productKey);
                    deviceObject.put("deviceName", device.deviceName);
                    deviceObject.put("productId", device.productId);
                    deviceObject.put("id", device.id);
                    deviceObject.put("addDeviceFrom", device.addDeviceFrom);
                    deviceObject.put("regProductKey", device.regProductKey);
                    deviceObject.put("regDeviceName", device.regDeviceName);
                    deviceObject.put("linkType", device.linkType);
                    deviceObject.put("devType", device.devType);
                    deviceObject.put("awssVer", device.awssVer);
                    deviceObject.put("token", device.token);
                    devices.put(deviceObject);
                }
                result.put("devices", devices);
            } else {
                result.put("devices", devices);
            }
            return result;
        } catch (Exception e) {
            ALog.w(TAG, "getLocalDevices(), e = " + e.toString());
            return null;
        }
    }

    @MethodExported
    public void startDiscovery(BoneCallback callback) {
        ALog.i(TAG, "startDiscovery()");
        try {
            // Each call creates its own listener, and the call is acknowledged once discovery has
            // been requested; an exception thrown by the manager is reported as SDK_ERROR.
            DiscoveryListener listener = new DiscoveryListener();
            LocalDeviceMgr.getInstance().startDiscovery(context, listener);
            if (callback != null)
                callback.success(null);
        } catch (Exception e) {
            ALog.w(TAG, "startDiscovery(), error = " + e);
            if (callback != null)
                callback.failed("SDK_ERROR", e.toString());
        }
    }

    @MethodExported
    public void startDiscoveryWithFilter(JSONObject filterParams, BoneCallback callback) {

        ALog.i(TAG, "startDiscoveryWithFilter() filterParams=" + filterParams);
        try {
            DiscoveryListener listener = new DiscoveryListener();
            // A null filterParams becomes a null map, which is passed on unchanged.
            Map<String, Object> filter = jsonObject2Map(filterParams);
            LocalDeviceMgr.getInstance().startDiscoveryWithFilter(context, filter, listener);
            if (callback != null)
                callback.success(null);
        } catch (Exception e) {
            ALog.w(TAG, "startDiscovery(), error = " + e);
            if (callback != null)
                callback.failed("SDK_ERROR", e.toString());
        }
    }


    @MethodExported
    public void startDiscoveryWithType(JSONObject discoverTypeObject, JSONObject filterParams, BoneCallback callback) {
        ALog.i(TAG, "startDiscoveryWithType() discoverTypeObject=" + discoverTypeObject + ",filterParams=" + filterParams);

        try {
            EnumSet<DiscoveryType> discoveryTypes = getDiscoverTypeList(discoverTypeObject);
            // An absent "discoverType" array, one longer than the number of DiscoveryType values,
            // or one with no matching entry all end here with PARAM_ERROR.
            if (discoveryTypes == null || discoveryTypes.size() < 1) {
                ALog.w(TAG, "startDiscoveryWithType invalid discoverTypeObject, return.");
                if (null != callback) {
                    callback.failed("PARAM_ERROR", "");
                }
                return;
            }
            DeviceDiscoveryListener listener = new DeviceDiscoveryListener();
            LocalDeviceMgr.getInstance().startDiscovery(context,
                    discoveryTypes, jsonObject2Map(filterParams), listener);
            if (callback != null)
                callback.success(null);
        } catch (Exception e) {
            ALog.w(TAG, "startDiscovery(), error = " + e);
            if (callback != null)
                callback.failed("SDK_ERROR", e.toString());
        }
    }

    /**
     * Used by startDiscoveryWithType; the discovery type is only logged, and the payload matches
     * DiscoveryListener's.
     */
    public class DeviceDiscoveryListener implements IDeviceDiscoveryListener {

        private void emitDeviceList(List<DeviceInfo> deviceInfos) {
            try {
                JSONObject ret = new JSONObject();
                JSONObject devices = getLocalDevices(deviceInfos);
                ret.put("result", devices);
                emit("discoverDevicesResult", ret);
            } catch (Exception e) {
                ALog.w(TAG, "DiscoveryListener,callback error");
            }
        }


        @Override
        public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
            ALog.d(TAG, "onDeviceFound() called with: " + "discoveryType = [" + discoveryType + "], list = [" + list + "]");
            emitDeviceList(list);
        }
    }

    /**
     * Recursively turns a JSONArray into a List in which nested arrays become Lists and nested
     * objects become Maps; null input gives null, and a JSONException discards the whole list and
     * returns null.
     */
    private List<Object> jsonArray2List(JSONArray array) {
        if (null == array) {
            return null;
        }
        List<Object> ret = null;
        try {
            ret = new ArrayList<Object>();
            for (int i = 0; i < array.length(); ++i) {
                Object obj = array.get(i);
                if (obj instanceof JSONArray) {
                    obj = jsonArray2List((JSONArray) obj);
                } else if (obj instanceof JSONObject) {
                    obj = jsonObject2Map((JSONObject) obj);
                }
                ret.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return ret;
    }

    /**
     * Recursively turns a JSONObject into a raw HashMap with the same nesting rules as
     * jsonArray2List; null input gives null. A nested value that fails to convert becomes a null
     * entry for its key, and the outer map is still returned.
     */
    private Map jsonObject2Map(JSONObject o) {
        try {
            if (null == o || null == o.keys()) {
                return null;
            }
            Map map = new HashMap<>();
            Iterator<String> iterator = o.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object obj = o.get(key);
                if (obj instanceof JSONArray) {
                    obj = jsonArray2List((JSONArray) obj);
                } else if (obj instanceof JSONObject) {
                    obj = jsonObject2Map((JSONObject) obj);
                }
                map.put(key, obj);
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the "discoverType" array and collects every DiscoveryType whose getType() string
     * equals one of the entries. Entries are compared as strings, so a JSON number 1 is skipped
     * while "1" matches a type whose getType() is 1. Duplicates collapse in the EnumSet, and the
     * method returns null when nothing matches.
     */
    private EnumSet<DiscoveryType> getDiscoverTypeList(JSONObject discoverTypeObject) {
        if (discoverTypeObject == null) {
            ALog.w(TAG, "getDiscoverTypeList params null.");
            return null;
        }

        JSONArray typeArray = discoverTypeObject.optJSONArray("discoverType");
        if (typeArray == null) {
            ALog.w(TAG, "getDiscoverTypeList opt(discoverType)==null.");
            return null;
        }

        // The length limit counts raw entries, so an array with duplicates can be rejected even
        // though its distinct types would fit.
        if (typeArray.length() > DiscoveryType.values().length) {
            ALog.w(TAG, "getDiscoverTypeList len>support len.");
            return null;
        }
        // ret stays null until the first match, because EnumSet.of needs an element; that null is
        // what the caller treats as invalid input.
        EnumSet<DiscoveryType> ret = null;
        for (DiscoveryType type : DiscoveryType.values()) {
            for (int i = 0; i < typeArray.length(); ++i) {
                try {
                    Object obj = typeArray.get(i);
                    if (obj == null || !(obj instanceof String)) {
                        continue;
                    }
                    String s = (String) obj;
                    if (s.equals(String.valueOf(type.getType()))) {
                        if (ret == null) {
                            ret = EnumSet.of(type);
                        } else {
                            ret.add(type);
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                    continue;
                }
            }
        }

        return ret;
    }

    @MethodExported
    public void stopDiscovery(BoneCallback callback) {
        ALog.i(TAG, "stopDiscovery()");
        try {
            // Stops discovery in the manager singleton, whichever start method began it.
            LocalDeviceMgr.getInstance().stopDiscovery();
            if (callback != null)
                callback.success(null);
        } catch (Exception e) {
            ALog.w(TAG, "stopDiscovery(), error = " + e);
            if (callback != null)
                callback.failed("SDK_ERROR", e.toString());
        }
    }

}
