/*
 * Turns BLE scan results from MixBleDelegate into discovery events for the registered listener,
 * reporting each MAC at most once per scan session. startDiscovery clears the seen-MAC list,
 * stores the listener, starts the scan and posts this object on the main-thread handler as a
 * timeout. When run fires or stopDiscovery is called, the pending timeout is removed, the listener
 * dropped, the list cleared and the scan stopped. onLeScan builds a PalDiscoveryDeviceInfo from
 * the Breeze scan record and hands it to onDiscoveryDevice, which forwards it to the listener.
 */
package com.aliyun.iot.breeze.lpbs;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalDiscovery;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDiscoveryConfig;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDiscoveryDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalDiscoveryListener;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.breeze.mix.LeScanCallBack;
import com.aliyun.iot.breeze.mix.MixBleDelegate;
import com.aliyun.iot.breeze.mix.MixBleDescriptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Discovery implements IPalDiscovery, LeScanCallBack, Runnable {
    public static final String TAG = Discovery.class.getSimpleName();
    public static final boolean DEBUG = Plugin.DEBUG;
    public PalDiscoveryListener mListener;
    /**
     * MACs already reported in the current session; onLeScan reads and appends to it while start
     * and stop clear it, which the copy-on-write list allows without extra locking.
     */
    public List<String> mScannedDeviceMacs = new CopyOnWriteArrayList<>();

    public void onDiscoveryDevice(PalDiscoveryDeviceInfo info) {
        Plugin.logd(TAG, "onDiscoveryDevice modelId:" + info.deviceInfo.productModel + " mac:" + info.deviceInfo.deviceId + " mListener:" + mListener);
        // Reads the field once into a local, so a stopDiscovery that sets it to null between the
        // check and the call cannot cause a NullPointerException.
        PalDiscoveryListener listener = mListener;
        if (null != listener) {
            listener.onDiscoveryDevice(info);
        }
    }

    @Override
    public void onLeScan(MixBleDescriptor descriptor, int rssi, byte[] scanRecord) {
        // Devices without a Breeze scan record are ignored.
        if (descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord() == null) return;
        String mac = descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord().getMacWithColon();
        // With no listener, before start or after stop, results are neither reported nor recorded,
        // so the next session can still report them.
        if (mListener != null) {
            if (mScannedDeviceMacs.contains(mac)) return;
            if (DEBUG) {
                ALog.d(TAG, "onLeScan getBreezeScanRecord:" + descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord());
            }
            mScannedDeviceMacs.add(mac);
            PalDiscoveryDeviceInfo info = new PalDiscoveryDeviceInfo();
            info.pluginId = Plugin.ID;
            // The model id is turned into a string by concatenating it with an empty string, and
            // the colon-separated MAC fills both the second and fourth constructor arguments.
            info.deviceInfo = new PalDeviceInfo(descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord().getModelId()+"", mac, null, mac);
            info.modelType = "2";
            info.extraData.put("breezeSubType", descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord().getSubType());
            // breezeReset is set only when the device advertises bind-flag support, and it is the
            // inverse of the flag: supported with the flag set gives false, supported with it
            // clear gives true.
            if (descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord().isBindFlagSupported()) {
                info.extraData.put("breezeReset", !descriptor.getBreezeDeviceDescriptor().getBreezeScanRecord().isBindFlagSet());
            }
            onDiscoveryDevice(info);
        }
    }

    @Override
    public void run() {
        Plugin.logw(TAG, "scan timeout");
        stopDiscovery();
    }

    @Override
    public boolean startDiscovery(int timeoutMs, PalDiscoveryListener listener) {
        return startDiscovery(timeoutMs, null, listener);
    }

    @Override
    public boolean startNotifyMonitor(PalDiscoveryListener listener) {
        return true;
    }

    @Override
    public boolean stopNotifyMonitor() {
        return true;
    }

    @Override
    public boolean stopDiscovery() {
        Plugin.logd(TAG, "stopDiscovery");
        // Removes the pending timeout so it cannot fire later and stop a session started
        // afterwards.
        Plugin.UI_HANDHER.removeCallbacks(this);
        mListener = null;
        mScannedDeviceMacs.clear();
        MixBleDelegate.getInstance().stopLeScan(this);
        return true;
    }

    @Override
    public boolean startDiscovery(int timeoutMs, PalDiscoveryConfig config, PalDiscoveryListener listener) {
        Plugin.logd(TAG, "startDiscovery, timeout:" + timeoutMs);
        // Cancels any earlier timeout so a restart gets the full new timeout: start with 10000,
        // start again 4000 ms later, and the scan stops 10000 ms after the second start.
        Plugin.UI_HANDHER.removeCallbacks(this);
        mScannedDeviceMacs.clear();
        this.mListener = listener;
        MixBleDelegate.getInstance().startLeScan(this);
        Plugin.UI_HANDHER.postDelayed(this, timeoutMs);
        return true;
    }
}
