/*
 * Keeps one process-wide cache of IPCDevice objects keyed by device id, each built with the
 * context given to init. getIPCDevice reuses a cached device while its isValid() returns true.
 * Otherwise it builds, stores and returns a fresh device, so callers asking for the same id share
 * one instance.
 */
package com.aliyun.iotx.linkvisual.api.devmodel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

import java.util.HashMap;
import java.util.Map;

public class DevManager {

    public Context context;
    public Map<String, IPCDevice> deviceList = new HashMap<String, IPCDevice>();

    private DevManager() {}

    public static DevManager getDevManager() {
        return PanelDeviceHolder.devManager;
    }

    public void init(Context context) {
        this.context = context;
    }

    public IPCDevice getIPCDevice(String deviceId) {
        // A null map is replaced with an empty one, and the call then falls through to the
        // create-and-store steps at the end.
        if (deviceList == null) {
            deviceList = new HashMap<String, IPCDevice>();
        } else if (deviceList.isEmpty() || !deviceList.containsKey(deviceId)){
            IPCDevice device = new IPCDevice(context, deviceId);
            deviceList.put(deviceId, device);
            return device;
        } else {
            IPCDevice device = deviceList.get(deviceId);
            if (device.isValid()) {
                return device;
            } else {
                // An invalid device is removed and rebuilt under the same key, so the next call
                // finds the replacement.
                deviceList.remove(deviceId);
                device = new IPCDevice(context, deviceId);
                deviceList.put(deviceId, device);
                return device;
            }
        }

        IPCDevice device = new IPCDevice(context, deviceId);
        deviceList.put(deviceId, device);
        return device;
    }

    public IPCDevice getIPCDevice(String deviceId, IPanelCallback callback) {
        if (deviceList == null) {
            deviceList = new HashMap<String, IPCDevice>();
        } else if (deviceList.isEmpty() || !deviceList.containsKey(deviceId)){
            IPCDevice device = new IPCDevice(context, deviceId, callback);
            deviceList.put(deviceId, device);
            return device;
        } else {
            IPCDevice device = deviceList.get(deviceId);
            if (device.isValid()) {
                // A cached valid device is reported ready at once.
                callback.onComplete(true, "");
                return device;
            } else {
                deviceList.remove(deviceId);
                device = new IPCDevice(context, deviceId, callback);
                deviceList.put(deviceId, device);
                // The rebuilt device gets the callback in its constructor and also this immediate
                // onComplete call.
                callback.onComplete(true, "");
                return device;
            }
        }

        IPCDevice device = new IPCDevice(context, deviceId, callback);
        deviceList.put(deviceId, device);
        return device;
    }

    public static class PanelDeviceHolder {
        public static final DevManager devManager = new DevManager();
    }
}
