/*
 * Keeps one shared instance and a static cache of devices keyed by upper-cased address, so lookups
 * ignore letter case. The scan method filters a low-latency BLE scan to the requested addresses
 * and collects one device per address, reusing cached ones. It reports at most once, guarded by a
 * shared flag: when every address is found, when the timeout fires, or when the scan fails,
 * whichever comes first. The IoT data source is created lazily as the default unless
 * initFeiyanNetwork has already set one. The mesh methods forward to TgMeshManager's shared
 * instance.
 */
package com.alibaba.ailabs.iot.bluetoothlesdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.iotmtopdatasource.DefaultIoTDeviceManager;
import com.alibaba.ailabs.iot.iotmtopdatasource.FeiyanDeviceManager;
import com.alibaba.ailabs.iot.iotmtopdatasource.IoTDeviceManager;
import com.alibaba.ailabs.iot.mesh.TgMeshManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds voice-assistant Bluetooth devices by a scan for their addresses, keeps the devices that
 * are being connected or are connected (by address), leaves and rejoins the mesh network around
 * direct connections, and holds the cloud data source the devices report to (the voice-assistant
 * one, or the IoT platform's after initFeiyanNetwork).
 */
public class GenieBLEDeviceManager {
    public static final int ERROR_BLUETOOTH_OFF = -30;
    public static final int ERROR_NOT_FOUND = -31;
    public static final int ERROR_SCAN = -32;

    private static final GenieBLEDeviceManager INSTANCE = new GenieBLEDeviceManager();
    /**
     * Keys are upper-case addresses; a concurrent map, so it can be read and changed from any
     * thread.
     */
    private static final Map<String, GenieBLEDevice> CACHE = new ConcurrentHashMap<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile IoTDeviceManager mIoTDeviceManager;

    public static GenieBLEDeviceManager getInstance() {
        return INSTANCE;
    }

    public static GenieBLEDevice findBLEDeviceInCacheViaMacAddress(String macAddress) {
        // Upper-cased so "aa:bb:cc:dd:ee:ff" finds the same entry; a null address gives null.
        return macAddress == null ? null : CACHE.get(macAddress.toUpperCase(Locale.ROOT));
    }

    static void cacheDevice(GenieBLEDevice device) {
        // A new device at an address replaces any earlier one there.
        CACHE.put(device.getAddress().toUpperCase(Locale.ROOT), device);
    }

    static void uncacheDevice(GenieBLEDevice device) {
        // The two-argument remove drops the entry only if it still maps to this very object, so an
        // older object's disconnect leaves a newer one at the same address in place.
        CACHE.remove(device.getAddress().toUpperCase(Locale.ROOT), device);
    }

    /** The devices report to the IoT platform's cloud from now on. */
    public void initFeiyanNetwork() {
        // Replaces whatever source is held, including a default already created.
        mIoTDeviceManager = new FeiyanDeviceManager();
    }

    public IoTDeviceManager getIoTDeviceManager() {
        // The default is created on first use when initFeiyanNetwork hasn't run.
        if (mIoTDeviceManager == null) {
            mIoTDeviceManager = new DefaultIoTDeviceManager();
        }
        return mIoTDeviceManager;
    }

    public void connectToMesh() {
        TgMeshManager.getInstance().reconnect();
    }

    public void disconnectFromMesh() {
        TgMeshManager.getInstance().disconnect();
    }

    /**
     * Scans up to timeoutMillis for the devices of the given addresses; the listener gets those
     * found (in the order asked), as soon as all are found or when the time is up, or an error
     * when none was found or an address is not a device address.
     */
    public void getRemoteGenieBLEDeviceWithScan(Context context, final String[] macAddresses, long timeoutMillis,
                                                final IActionListener<GenieBLEDevice[]> listener) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // An absent or disabled adapter, or no LE scanner, fails at once with ERROR_BLUETOOTH_OFF.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            listener.onFailure(ERROR_BLUETOOTH_OFF, "bluetooth disabled");
            return;
        }
        final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        final Map<String, GenieBLEDevice> found = new LinkedHashMap<>();
        List<ScanFilter> filters = new ArrayList<>();
        for (String mac : macAddresses) {
            // All addresses are checked before the scan. One null or malformed address fails with
            // ERROR_NOT_FOUND, and no scan starts.
            if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase(Locale.ROOT))) {
                listener.onFailure(ERROR_NOT_FOUND, "not a device address: " + mac);
                return;
            }
            String address = mac.toUpperCase(Locale.ROOT);
            // A null value marks an address still sought; the LinkedHashMap keeps the requested
            // order for the result. A repeated address takes a single entry.
            found.put(address, null);
            filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
        }
        // One-element arrays give the anonymous classes a shared mutable flag, and let finish
        // reach the scan callback created after it. finished is also the lock.
        final boolean[] finished = new boolean[1];
        final ScanCallback[] callbackHolder = new ScanCallback[1];
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                synchronized (finished) {
                    if (finished[0]) {
                        return;
                    }
                    finished[0] = true;
                }
                // Removes the timeout when finish runs early and stops the scan. Devices come in
                // the requested order, skipping those not found: asking for A, B and C and finding
                // C then A gives [A, C].
                mMainHandler.removeCallbacks(this);
                scanner.stopScan(callbackHolder[0]);
                List<GenieBLEDevice> devices = new ArrayList<>();
                for (GenieBLEDevice device : found.values()) {
                    if (device != null) {
                        devices.add(device);
                    }
                }
                // A partial result counts as success; only an empty one fails.
                if (devices.isEmpty()) {
                    listener.onFailure(ERROR_NOT_FOUND, "no device found");
                } else {
                    listener.onSuccess(devices.toArray(new GenieBLEDevice[0]));
                }
            }
        };
        callbackHolder[0] = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String address = result.getDevice().getAddress().toUpperCase(Locale.ROOT);
                synchronized (finished) {
                    // Results after the finish, for unrequested addresses, or for an address
                    // already found are ignored.
                    if (finished[0] || !found.containsKey(address) || found.get(address) != null) {
                        return;
                    }
                    // A cached device is reused, so an object that already has a link manager is
                    // the one returned.
                    GenieBLEDevice cached = findBLEDeviceInCacheViaMacAddress(address);
                    found.put(address, cached != null ? cached : new GenieBLEDevice(result.getDevice()));
                    // Once no address is left null, finish is posted so it runs on the main
                    // thread.
                    if (found.containsValue(null)) {
                        return;
                    }
                }
                mMainHandler.post(finish);
            }

            @Override
            public void onScanFailed(int errorCode) {
                synchronized (finished) {
                    if (finished[0]) {
                        return;
                    }
                    finished[0] = true;
                }
                // The timeout is cancelled and ERROR_SCAN is reported, even if some devices were
                // already found.
                mMainHandler.removeCallbacks(finish);
                listener.onFailure(ERROR_SCAN, "scan failed: " + errorCode);
            }
        };
        // The timeout is posted before the scan starts, so finish runs even when no result ever
        // arrives.
        mMainHandler.postDelayed(finish, timeoutMillis);
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, callbackHolder[0]);
    }
}
