/*
 * Keeps one BleDevice per MAC address and serializes open and close through mLock. open reuses an
 * entry only while it is CONNECTED; otherwise it closes the old entry and starts a fresh
 * BleDevice. close removes the entry and hands over to BleDevice.close, whose teardown later calls
 * remove. Static helpers log the GATT devices the system reports in each connection state.
 */
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.aliyun.iot.ble.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleDeviceManager implements IBleDeviceManager {
    public static final String TAG = "BleDeviceManager";
    public static final boolean DEBUG_LOCAL = false;

    public final Context mContext;
    public final Handler mHandler;

    /**
     * Keyed by the mac the caller passes, which need not be device.getAddress(); every access goes
     * through mLock.
     */
    public Map<String, BleDevice> mDevices;
    public Object mLock;

    /**
     * constructor
     * @param handler message handler
     */
    public BleDeviceManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

        mDevices = new HashMap<>();
        mLock = new Object();
    }

    @Override
    public void open(String mac, BluetoothDevice device, IBleDeviceManager.DeviceStateCallback callback) {
        synchronized (mLock) {
            new Version().logcat();
            Log.d(TAG, "open  mac:" + mac
                    + " getAddress:" + device.getAddress()
                    + " callback:" + callback
                    + " device:" + device
                    + " mDevices:" + mDevices);

            // check if already opened
            BleDevice bleDevice = mDevices.get(mac);
            // Only STATE_CONNECTED is reused. An entry in any other state, including
            // STATE_SERVICE_DISCOVERED, is closed and replaced by a new BleDevice.
            if (bleDevice != null && bleDevice.getState() == BleDevice.STATE_CONNECTED) {
                // Unlike BleDevice.invoke there is no null check, so open needs a non-null
                // callback when the device is already connected.
                callback.onDeviceStateChanged(0, BleDevice.STATE_CONNECTED, bleDevice);
                return;
            }

            if (bleDevice != null) {
                // The old device is closed without a callback. Its later remove(this) matches only
                // that instance, because BleDevice keeps Object's identity-based equals, so the
                // new entry survives.
                bleDevice.close(null);
            }
            bleDevice = new BleDevice(device, mHandler, this);
            mDevices.put(mac, bleDevice);
            bleDevice.open(callback, mContext);
        }
    }

    /**
     * Asks the system BluetoothManager for the GATT devices in each of the four profile states and
     * logs each list.
     */
    public static void dumpBluetoothState(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> devices = bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT,
                new int[]{BluetoothProfile.STATE_CONNECTED});
        dump("gatt device in connected state    :", devices);
        dump("gatt device in connecting state   :", bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT,
                new int[]{BluetoothProfile.STATE_CONNECTING}));
        dump("gatt device in disconnected state :", bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT,
                new int[]{BluetoothProfile.STATE_DISCONNECTED}));
        dump("gatt device in disconnecting state:", bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT,
                new int[]{BluetoothProfile.STATE_DISCONNECTING}));
    }

    /**
     * An empty or null list is logged at debug level, and a non-empty one at warning level with
     * one mac per line.
     */
    public static void dump(String desc, List<BluetoothDevice> devices) {
        if (devices == null || devices.size() == 0) {
            desc += "empty";
            Log.d(TAG, desc);
        } else {
            for (BluetoothDevice device : devices) {
                desc += "\n    mac:" + device.getAddress();
            }
            Log.w(TAG, desc);
        }
    }

    @Override
    public void close(String addr, IBleDeviceManager.DeviceStateCallback callback) {
        synchronized (mLock) {
            new Version().logcat();

            Log.d(TAG, "close mac:" + addr + " callback:" + callback);

            // check if already closed
            BleDevice bleDevice = mDevices.get(addr);
            // For an unknown mac, a non-null callback is told DISCONNECTED with a null device.
            boolean opened = bleDevice != null;
            if (!opened) {
                Log.w(TAG, "no device found to close, mac:" + addr);
                if (callback != null) {
                    callback.onDeviceStateChanged(0, BleDevice.STATE_DISCONNECTED, null);
                }
            } else {
                // The entry is removed before closing, so a new open for the same mac creates a
                // fresh device even while this one is still disconnecting.
                mDevices.remove(addr);
                bleDevice.close(callback);
            }

            if (mDevices.size() > 1) {
                Log.w(TAG, "some devices may be not closed. size:" + mDevices.size());
            }
        }
    }

    /**
     * Called from BleDevice.closeGatt, this removes the first map entry whose value is this
     * instance.
     */
    public void remove(BleDevice device) {
        synchronized (mLock) {
            mDevices.values().remove(device);
        }
    }
}
