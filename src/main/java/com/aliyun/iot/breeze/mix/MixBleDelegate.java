/*
 * A process-wide singleton. init stores the IBreeze and hands it an auth callback set earlier,
 * while setAuthCallback hands it on if init already ran, so either order works. Scans keep each
 * caller callback mapped to the Breeze callback wrapping it, so stopLeScan can stop that one. open
 * and close wrap the caller callback so each connection change keeps mDevices current and reaches
 * the device's listener before the caller. Before init, the calls return false or report a
 * disconnect at once.
 */
package com.aliyun.iot.breeze.mix;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.api.IAuthCallback;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local bridge's way to Breeze devices: scans, opens and closes them through the Breeze SDK it
 * is given (init), keeping one MixBleDevice per opened device, to which later connection changes
 * go.
 */
public class MixBleDelegate {
    private static final MixBleDelegate INSTANCE = new MixBleDelegate();

    private IBreeze mBreeze;
    private IAuthCallback mAuthCallback;
    /**
     * Keyed by the caller's callback; starting again with the same callback replaces its entry.
     */
    private final Map<LeScanCallBack, IBreeze.LeScanCallBack> mScans = new ConcurrentHashMap<>();
    /**
     * Keyed by the mac in upper case (Locale.ROOT), so "aa:bb" and "AA:BB" share one entry.
     */
    private final Map<String, MixBleDevice> mDevices = new ConcurrentHashMap<>();

    public static MixBleDelegate getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, IBreeze breeze) {
        this.mBreeze = breeze;
        if (mAuthCallback != null) {
            breeze.setAuthCallback(mAuthCallback);
        }
    }

    public synchronized void setAuthCallback(IAuthCallback authCallback) {
        this.mAuthCallback = authCallback;
        if (mBreeze != null) {
            mBreeze.setAuthCallback(authCallback);
        }
    }

    public boolean startLeScan(final LeScanCallBack callback) {
        if (mBreeze == null) {
            return false;
        }
        IBreeze.LeScanCallBack breezeCallback = new IBreeze.LeScanCallBack() {
            @Override
            public void onLeScan(BreezeDeviceDescriptor device, int rssi, byte[] broadcastData) {
                // Each found device gets a new MixBleDescriptor.
                callback.onLeScan(new MixBleDescriptor(device), rssi, broadcastData);
            }
        };
        // The entry is stored before the scan starts and stays even when startLeScan returns
        // false, until stopLeScan removes it.
        mScans.put(callback, breezeCallback);
        return mBreeze.startLeScan(breezeCallback);
    }

    public void stopLeScan(LeScanCallBack callback) {
        IBreeze.LeScanCallBack breezeCallback = mScans.remove(callback);
        if (mBreeze != null && breezeCallback != null) {
            mBreeze.stopLeScan(breezeCallback);
        }
    }

    public int getDeviceState(String mac) {
        // Without init, every device reads as disconnected.
        return mBreeze == null ? BluetoothProfile.STATE_DISCONNECTED : mBreeze.getDeviceState(mac);
    }

    public void open(boolean useCache, final String mac, final ConnectionCallback callback) {
        if (mBreeze == null) {
            // Without init, the caller hears STATE_DISCONNECTED, status 0 and a null device right
            // away, on the calling thread.
            if (callback != null) {
                callback.onConnectionStateChange(null, BluetoothProfile.STATE_DISCONNECTED, 0);
            }
            return;
        }
        mBreeze.open(useCache, mac, wrap(mac, callback));
    }

    public void close(final String mac, final ConnectionCallback callback) {
        if (mBreeze == null) {
            if (callback != null) {
                callback.onConnectionStateChange(null, BluetoothProfile.STATE_DISCONNECTED, 0);
            }
            return;
        }
        mBreeze.close(mac, wrap(mac, callback));
    }

    private IBreeze.ConnectionCallback wrap(final String mac, final ConnectionCallback callback) {
        // A null mac uses the key "".
        final String key = mac == null ? "" : mac.toUpperCase(Locale.ROOT);
        return new IBreeze.ConnectionCallback() {
            @Override
            public void onConnectionStateChange(IBreezeDevice device, int state, int status) {
                MixBleDevice mixDevice = mDevices.get(key);
                // A new MixBleDevice is made when Breeze reports a device and none is kept for
                // this mac or the kept one wraps another object; with a null device, the kept one
                // still hears the change.
                if (device != null && (mixDevice == null || mixDevice.getBreezeDevice() != device)) {
                    mixDevice = new MixBleDevice(device);
                    mDevices.put(key, mixDevice);
                }
                if (mixDevice != null) {
                    // The device's own listener hears the change before the entry is removed and
                    // before the caller.
                    mixDevice.onConnectionStateChange(status, state);
                }
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect drops the entry, so the next connection builds a fresh
                    // MixBleDevice.
                    mDevices.remove(key);
                }
                if (callback != null) {
                    // The caller gets the MixBleDevice, even on disconnect after removal, or null
                    // when Breeze gave no device.
                    callback.onConnectionStateChange(device == null ? null : mixDevice, state, status);
                }
            }
        };
    }
}
