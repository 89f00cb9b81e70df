/*
 * Opens and closes BLE connections to Breeze devices by MAC address, reusing a cached Connector
 * from mBreezeConnectorMgr when one exists. Opening by MAC either reuses that connector or starts
 * a Scan4MacWork, which scans for a matching advertisement and has a timeout posted to the UI
 * handler. A match leads to opening by descriptor. Opening by descriptor switches to the main
 * thread, where doConnect uses the cached channel state to report the current state, reconnect, or
 * build a new Connector and run it on the UI handler. Closing records the close time in
 * sCloseTimes, so a too-quick reopen logs a warning, then cancels any pending scan and tears down
 * the connector.
 */
package com.aliyun.iot.breeze.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ble.BleChannel;
import com.aliyun.iot.ble.BleDevice;
import com.aliyun.iot.ble.BleDeviceManager;
import com.aliyun.iot.ble.Config;
import com.aliyun.iot.ble.IBleDeviceManager;
import com.aliyun.iot.ble.NoopBluetoothGattCallback;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.BreezeScanner;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.IAuthCallback;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.fragment.BreezePdu;
import com.aliyun.iot.breeze.ut.UsageTrackUtils;
import com.aliyun.iot.breeze.util.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BreezeImpl extends AbsBreeze {
    public static final  String  TAG                      = "BreezeImpl";
    public static final  boolean DEBUG_CB                 = false;
    /**
     * Window in milliseconds after a close: reopening the same MAC inside it only logs a warning
     * in doConnect, and older sCloseTimes entries are purged there.
     */
    public static final  long    ANDROID_SUPERVISION_TIMEOUT = 20000;
    /**
     * Delay before a Scan4MacWork's run() fires on the UI handler; if no match has been opened by
     * then, the caller is told STATE_DISCONNECTED.
     */
    public static final long SCAN_TIMEOUT = 20 * 1000;

    // marker for a connector whose channel is not available yet
    private static final int CHANNEL_STATE_UNKNOWN = 0x12341234;



    /**
     * Guards sCloseTimes; doConnect and close both synchronize on it before reading or writing the
     * map.
     */
    public final Object lock = new Object();
    /**
     * Upper-cased MAC to the wall-clock millisecond of its last close; a plain HashMap, so every
     * access below goes through lock.
     */
    public Map<String, Long> sCloseTimes = new HashMap<>();

    public BreezeImpl(Context ctx) {
        super(ctx);

        // Assigns a static field, so the 10-second connect timeout applies to everything that
        // reads Config, not just this instance.
        Config.CONNECT_TIMEOUT_MILLIS = 10 * 1000;

        mDeviceManager = new BleDeviceManager(mContext, Breeze.UI_HANDLER);

        mBreezeConnectorMgr = new BreezeConnectorMgr(this);
    }

    @Override
    public void setAuthCallback(IAuthCallback cb) {

    }


    /**
     * Logs every state change, then forwards it unchanged; mCb is dereferenced without a check, so
     * a null wrapped callback throws on the first event.
     */
    public static class ConnectionCallbackWrapper implements IBreeze.ConnectionCallback {
        public final IBreeze.ConnectionCallback mCb;

        public ConnectionCallbackWrapper(IBreeze.ConnectionCallback cb) {
            this.mCb = cb;
        }


        @Override
        public void onConnectionStateChange(IBreezeDevice breezeDevice, int state, int status) {
            Log.d(TAG, "invoke onConnectionStateChange()."
                    + " device:" + breezeDevice
                    + " state:" + state
                    + " status:" + status
                    + " cb:" + this.mCb
            );
            this.mCb.onConnectionStateChange(breezeDevice, state, status);
        }
    }

    /**
     * After each characteristic write, the written bytes are parsed as a BreezePdu and logged
     * together with a dump of its fields.
     */
    public static class LogCallback extends NoopBluetoothGattCallback {

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            BreezePdu pdu = BreezePdu.parse(characteristic.getValue());
            StringBuilder sb = new StringBuilder();
            Util.dump(sb, 9, pdu);
            Log.i(TAG, "sent pdu:" + pdu + "\n" + sb.toString());
        }
    }



    public IBleDeviceManager mDeviceManager;
    /**
     * Created lazily by open(String, ...) as a ConcurrentHashMap keyed by upper-cased MAC; it
     * stays null until the first scan, so readers check for null.
     */
    public Map<String, Scan4MacWork> mScanners;

    public BreezeConnectorMgr mBreezeConnectorMgr;

    /**
     * Serves both as the scan listener and as the timeout Runnable for one MAC. found lets only
     * the first matching advertisement trigger an open, and stopped marks the scan as finished.
     * callBack is cleared after the open so the later timeout run() does nothing.
     */
    public class Scan4MacWork implements IBreeze.LeScanCallBack, Runnable {
        public static final String TAG = "Scan4MacWork";

        public final String mac;
        public final ConnectConfig config;
        public final boolean autoConnect;
        public IBreeze.ConnectionCallback callBack;
        public AtomicBoolean found;
        public AtomicBoolean stopped;

        public Scan4MacWork(boolean _autoConnect, String mac, IBreeze.ConnectionCallback callBack, ConnectConfig config) {
            this.autoConnect = _autoConnect;
            this.mac = mac;
            this.callBack = callBack;
            this.config = config;
            found = new AtomicBoolean(false);
            stopped = new AtomicBoolean(false);
        }

        @Override
        public void onLeScan(final BreezeDeviceDescriptor device, int rssi, byte[] scanRecord) {

            // Compares case-insensitively against the colon-formatted MAC; found is set before
            // anything else, so later advertisements from the same device are ignored.
            if (!stopped.get() && !found.get() && mac.equalsIgnoreCase(device.getBreezeScanRecord().getMacWithColon())) {
                found.set(true);

                stopScan();

                Log.d(TAG, "find match device:" + mac + " device:" + device);

                // stop scan first
                BreezeScanner scanner = mBreezeScanner;
                if (scanner != null) {
                    scanner.stopLeScan(this);
                }
                // The open runs 100 ms later on the UI handler; clearing callBack afterwards turns
                // the timeout check in run() into a no-op.
                Breeze.postDelayed2UiHandler(new Runnable() {
                    @Override
                    public void run() {
                        open(autoConnect, device, callBack, config);
                        synchronized (this) {
                            callBack = null;
                        }
                    }
                }, 100);
            }

            // After a match stopped is true, so the work removes itself from mScanners without
            // notifying the caller, which also cancels its posted timeout.
            if (stopped.get()) {
                removeScanner(mac, false);
            }
        }

        /**
         * Posted by open(String, ...) with SCAN_TIMEOUT. A non-null callBack means no match was
         * opened, so the scan is stopped, STATE_DISCONNECTED is reported with status 0, and the
         * entry is removed.
         */
        @Override
        public void run() {

            synchronized (this) {
                if (callBack != null) {
                    Log.w(TAG, "scan for " + mac + " timeout:" + SCAN_TIMEOUT);
                    stopScan();
                    callBack.onConnectionStateChange(null, BluetoothProfile.STATE_DISCONNECTED, 0);
                    removeScanner(mac, false);
                }
            }
        }

        /**
         * createScannerIfNull runs first so that mBreezeScanner is set before this work registers
         * on it.
         */
        public void start() {
            createScannerIfNull();
            mBreezeScanner.startLeScan(this);
        }

        public void stopScan() {
            stopScan(false);
        }

        /**
         * Setting stopped makes any later onLeScan do nothing but remove the entry. With
         * invokeCallback true, callBack is dereferenced without a null check and told
         * STATE_DISCONNECTED.
         */
        public void stopScan(boolean invokeCallback) {
            stopped.set(true);

            BreezeScanner scanner = mBreezeScanner;
            if (scanner != null) {
                scanner.stopLeScan(this);
            }

            if (invokeCallback) {
                callBack.onConnectionStateChange(null, BluetoothProfile.STATE_DISCONNECTED, 0);
            }

        }
    }

    /**
     * Does nothing when the map is null or holds no entry for the upper-cased MAC. Otherwise it
     * stops the scan, optionally notifying its caller, drops the entry and cancels the pending
     * timeout Runnable so it cannot fire later.
     */
    private void removeScanner(String mac, boolean invokeCallback) {
        Map<String, Scan4MacWork> scanners = mScanners;
        if (scanners != null) {
            Scan4MacWork work = scanners.get(mac.toUpperCase());
            if (work != null) {
                work.stopScan(invokeCallback);
                mScanners.remove(mac.toUpperCase());

                Breeze.UI_HANDLER.removeCallbacks(work);
            }
        }
    }



    /**
     * With a null config or reUseConnect set, a cached connector is opened directly through its
     * descriptor. Otherwise any existing connection is closed first. A new scan then replaces any
     * running one for this MAC. For example, two opens for the same MAC within 20 s: the first
     * caller gets STATE_DISCONNECTED from removeScanner(mac, true), and only the second scan stays
     * registered.
     */
    @Override
    public void open(boolean autoConnect, String mac, IBreeze.ConnectionCallback callBack, ConnectConfig config) {
        Log.d(TAG, "start scan for " + mac + " timeout:" + SCAN_TIMEOUT + " config:" + config);

        if (config == null || config.reUseConnect) {
            // 复用连接
            Connector conn = mBreezeConnectorMgr.getConnector(mac);
            Log.d(TAG, "start scan for " + mac + " timeout:" + SCAN_TIMEOUT + " config:" + config + " connector:" + conn);
            if (conn != null) {
                // 缓存中发现有连接实例，直接复用
                open(autoConnect, conn.getDeviceDescriptor(), callBack, config);
                return;
            }
        } else {
            // 不复用连接，关掉之前的连接
            close(mac, null);
        }

        // 没有现成的可复用连接，重新建立
        removeScanner(mac, true);
        Scan4MacWork scan4MacWork = new Scan4MacWork(autoConnect, mac, callBack, config);
        scan4MacWork.start();
        Breeze.postDelayed2UiHandler(scan4MacWork, SCAN_TIMEOUT);
        if (mScanners == null) {
            mScanners = new ConcurrentHashMap<>();
        }
        mScanners.put(mac.toUpperCase(), scan4MacWork);
    }

    /**
     * Reports usage, then runs doConnect on the main thread, posting it there when called from
     * another thread.
     */
    @Override
    public void open(final boolean autoConnect, final BreezeDeviceDescriptor deviceDescriptor, final IBreeze.ConnectionCallback finalCallBack, final ConnectConfig config) {
        Log.d(TAG, "open deviceDescriptor:" + deviceDescriptor + " config:" + config + " callBack:" + finalCallBack);

        UsageTrackUtils.reportUsage();


        if (!Breeze.isMainThread()) {
            // switch to ui thread
            Breeze.runOnUiHandler(new Runnable() {
                @Override
                public void run() {
                    doConnect(autoConnect, deviceDescriptor, finalCallBack, config);
                }
            });
            return;
        }

        doConnect(autoConnect, deviceDescriptor, finalCallBack, config);

    }


    /**
     * Runs preCheck and defaults the config. It then purges stale close times, warning on a quick
     * reopen, and under synchronized(this) decides from the cached channel state whether to
     * report, reconnect or create a connector.
     */
    private void doConnect(boolean autoConnect, final BreezeDeviceDescriptor deviceDescriptor, IBreeze.ConnectionCallback finalCallBack, ConnectConfig config) {
        preCheck();

        ConnectConfig cfg = config;
        if (cfg == null) {
            cfg = new ConnectConfig();
        }

        final String mac = deviceDescriptor.getBreezeScanRecord().getMacWithColon();

        // Example: a close at t=1000 and a reopen at t=15000 gives 1000+20000=21000, which is not
        // below 15000, so the entry stays and a warning is logged if the MAC matches. A reopen at
        // t=22000 removes the entry silently.
        synchronized (lock) {
            // removeLepTimeoutClosedDevices
            List<String> keys2BRemoved = new ArrayList<>();
            for (String macKey : sCloseTimes.keySet()) {
                Long closedAt = sCloseTimes.get(macKey);
                long now = System.currentTimeMillis();
                if (null == closedAt) {
                    keys2BRemoved.add(macKey);
                } else if (closedAt + ANDROID_SUPERVISION_TIMEOUT < now) {
                    // 已经超过底层默认超时时间了
                    keys2BRemoved.add(macKey);
                } else {
                    // 在超时时间内
                    if (mac.equalsIgnoreCase(macKey)) {
                        Log.w(TAG, "关闭设备连接 at:" + closedAt + " 打开设备连接 at:" + now + " diff:" + (now - closedAt) + " 打开同一个设备连接应该至少在关闭该设备连接后 " + ANDROID_SUPERVISION_TIMEOUT + " 毫秒(Android 底层默认SupervisionTimeout)，否则有较大概率连接不上");
                    }
                }
            }
            // Keys are removed after the loop because removing during the keySet iteration would
            // throw ConcurrentModificationException.
            for (String key : keys2BRemoved) {
                sCloseTimes.remove(key);
            }
        }


        synchronized (this) {
            Connector conn = mBreezeConnectorMgr.getConnector(mac);
            if (conn != null) {
                BleChannel connectChannel = conn.getChannel();
                int state = connectChannel != null ? connectChannel.getState() : CHANNEL_STATE_UNKNOWN;
                // incrementAndGet is called inside the log string, so building this message raises
                // the connector's reference count; close decrements it, and removing the log line
                // would change the count.
                Log.d(TAG, "a reused connection to mac:" + mac
                        + " connector:" + conn
                        + " connectorRef:" + conn.incrementAndGet()
                        + " breezeChannel:" + connectChannel
                        + " breezeDevice:" + conn.getBrzDevice()
                        + " state:" + state);

                // The new descriptor is stored on both the BreezeDevice and the connector, and the
                // callback is added before branching, so every branch below leaves it registered
                // on the connector.
                if (null != conn.getBrzDevice()) {
                    conn.getBrzDevice().setDescriptor(deviceDescriptor);
                }

                conn.setDeviceDescriptor(deviceDescriptor);

                conn.addConnectionCallback(finalCallBack);

                // If the connector still has a descriptor, control falls through and a fresh
                // Connector is built below. Otherwise the cached one is dropped and the open
                // restarts from a MAC scan.
                if (state == CHANNEL_STATE_UNKNOWN) {
                    BreezeDeviceDescriptor descriptor = conn.getDeviceDescriptor();
                    ALog.w(TAG, "a reused connection to mac state unknown reconnect " + descriptor + " + getState: " + conn.getState());

                    if (descriptor != null) {
                        // open
                    } else {
                        // close and re-open
                        mBreezeConnectorMgr.removeConnector(mac);
                        open(autoConnect, mac, finalCallBack, cfg);
                        return;
                    }
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // open
                    ALog.w(TAG, "a reused connection to mac state"+ " STATE_DISCONNECTED" + " reconnect");
                } else if (state == BluetoothProfile.STATE_CONNECTING) {
                    if (finalCallBack != null) {
                        finalCallBack.onConnectionStateChange(conn.getBrzDevice(), BluetoothProfile.STATE_CONNECTING, 0);
                    }
                    return;
                } else if (state == BluetoothProfile.STATE_CONNECTED) {
                    ALog.d(TAG, "a reused connection to mac" + " state"+ " STATE_CONNECTED"
                            + " getBrzDevice:" + conn.getBrzDevice());
                    // Without a BreezeDevice the connection cannot be handed out, so it is fully
                    // closed and reopened by MAC.
                    if (conn.getBrzDevice() != null) {
                        if (finalCallBack != null) {
                            finalCallBack.onConnectionStateChange(conn.getBrzDevice(), BluetoothProfile.STATE_CONNECTED, 0);
                        }
                        return;
                    } else {
                        // close and re-open
                        close(mac, null);
                        open(autoConnect, mac, finalCallBack, cfg);
                        return;
                    }
                } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    // 断开等待重连
                    if (finalCallBack != null) {
                        finalCallBack.onConnectionStateChange(conn.getBrzDevice(), BluetoothProfile.STATE_DISCONNECTING, 0);
                    }
                    return;
                }
            } else {
                ALog.d(TAG, "mConnectors not contains mac but null mac:" + mac);
            }

            Log.i(TAG, "init connector mac:" + mac);

            // The callback is passed to the constructor and also added, then the connector is
            // stored under the colon MAC, replacing any cached one, before it runs on the UI
            // handler.
            Connector c = new Connector(deviceDescriptor, mDeviceManager, this, finalCallBack, cfg);
            c.addConnectionCallback(finalCallBack);

            Log.i(TAG, "init connector success");

            mBreezeConnectorMgr.putConnector(mac, c);

            // start connecting on the ui thread
            Breeze.runOnUiHandler(c);
        }
    }


    /**
     * Distinct integer codes for authentication steps; negative and positive values interleave, so
     * numeric order does not follow step order.
     */
    public static final int AUTH_STATE_NONE = Integer.MIN_VALUE; // 0x80000000
    public static final int AUTH_STATE_ENABLE_NOTIFICATION = 0;
    public static final int AUTH_STATE_ENABLE_INDICATION = -1;
    public static final int AUTH_STATE_WAIT_CONNECTED = -2;
    public static final int AUTH_STATE_GET_KEY = -4;
    public static final int AUTH_STATE_DISCOVER_SERVICE = 1;
    public static final int AUTH_STATE_WAIT_RANDOM_BYTES = -3;
    public static final int AUTH_STATE_SAY_HI_SERVER = 2;
    public static final int AUTH_STATE_WAIT_HI_CLIENT = 3;
    public static final int AUTH_STATE_SAY_OK = 4;
    public static final int AUTH_STATE_SUCCESS = 5;
    public static final int AUTH_STATE_FAIL = 6;
    public static final int AUTH_STATE_SEND_AUTH_ID = 7;
    public static final int AUTH_STATE_WAIT_DISCONNECTED = 15;
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthState {}

        /**
         * Returns the step name, or "unknown state[i]" for any other value, e.g. 8 gives "unknown
         * state[8]".
         */
        public static String toAuthString(@AuthState int i) {
        String str = "unknown state[" + i + "]";
        switch (i) {
            case AUTH_STATE_NONE:
                str = "NONE";
                break;
            case AUTH_STATE_WAIT_CONNECTED:
                str = "WAIT_CONNECTED";
                break;
            case AUTH_STATE_ENABLE_NOTIFICATION:
                str = "ENABLE_NOTIFICATION";
                break;
            case AUTH_STATE_ENABLE_INDICATION:
                str = "ENABLE_INDICATION";
                break;
            case AUTH_STATE_GET_KEY:
                str = "GET_KEY";
                break;
            case AUTH_STATE_DISCOVER_SERVICE:
                str = "DISCOVER_SERVICE";
                break;
            case AUTH_STATE_WAIT_RANDOM_BYTES:
                str = "WAIT_RANDOM_BYTES";
                break;
            case AUTH_STATE_SAY_HI_SERVER:
                str = "SAY_HI_SERVER";
                break;
            case AUTH_STATE_WAIT_HI_CLIENT:
                str = "WAIT_HI_CLIENT";
                break;
            case AUTH_STATE_SAY_OK:
                str = "SAY_OK";
                break;
            case AUTH_STATE_SUCCESS:
                str = "SUCCESS";
                break;
            case AUTH_STATE_FAIL:
                str = "FAIL";
                break;
            case AUTH_STATE_SEND_AUTH_ID:
                str = "SEND_AUTH_ID";
                break;
            case AUTH_STATE_WAIT_DISCONNECTED:
                str = "WAIT_DISCONNECTED";
                break;
        }
        return str;
    }

    /**
     * Runs on the main thread, re-posting itself when called from elsewhere, so the map updates
     * and teardown below happen there.
     */
    @Override
    public void close(String mac, IBreeze.ConnectionCallback callBack) {
        if (!Breeze.isMainThread()) {

            // switch to main thread first
            Breeze.runOnUiHandler(new Runnable() {
                @Override
                public void run() {
                    close(mac, callBack);
                }
            });

            return;
        }

        // 记录关闭时间，用于检测过快的重连
        synchronized (lock) {
            // Recorded first, even if no connector exists, so any reopen of this MAC within the
            // supervision window is warned about.
            sCloseTimes.put(mac.toUpperCase(), System.currentTimeMillis());
        }


        Log.d(TAG, "close mac mac:" + mac);
        // A pending scan for this MAC is cancelled, and its caller is told STATE_DISCONNECTED.
        removeScanner(mac, true);


        String macKey = mac.toUpperCase();
        Connector conn = mBreezeConnectorMgr.getConnector(macKey);
        if (conn != null) {

            // The decremented count is only logged; the teardown below runs whatever its value.
            int connectorRef = conn.decrementAndGet();
            ALog.d(TAG, "close mac connectorRef :" + connectorRef);
            conn.closeChannel();

            conn.cleanup();
            mBreezeConnectorMgr.removeConnector(macKey);
            mDeviceManager.close(mac, new CloseCallbackWrapper(callBack));
        }
    }

    /**
     * Reports STATE_DISCONNECTED when there is no connector or no channel; otherwise returns the
     * channel's own state.
     */
    @Override
    public int getDeviceState(String mac) {
        int state = BluetoothProfile.STATE_DISCONNECTED;
        Connector conn = mBreezeConnectorMgr.getConnector(mac);
        if (conn != null && conn.getChannel() != null) {
            state = conn.getChannel().getState();
        }
        Log.d(TAG, "getDeviceState mac:" + mac + " state:" + state);
        return state;
    }

    /**
     * Forwards only DISCONNECTING and DISCONNECTED, with a null device and the original status;
     * other states are dropped, and a null callback only logs a warning.
     */
    public static class CloseCallbackWrapper implements IBleDeviceManager.DeviceStateCallback {
        public final IBreeze.ConnectionCallback mCallback;

        public CloseCallbackWrapper(IBreeze.ConnectionCallback cb) {
            mCallback = cb;
        }

        @Override
        public void onDeviceStateChanged(int status, int deviceState, BleDevice bleDevice) {
            if (mCallback == null) {
                Log.w(TAG, "callback is null.");
                return;
            }
            if (deviceState == BluetoothProfile.STATE_DISCONNECTING || deviceState == BluetoothProfile.STATE_DISCONNECTED) {
                // Each of the two accepted states maps to itself, so the value passed on equals
                // deviceState.
                int breezeDeviceState = deviceState == BluetoothProfile.STATE_DISCONNECTING ? BluetoothProfile.STATE_DISCONNECTING : BluetoothProfile.STATE_DISCONNECTED;
                mCallback.onConnectionStateChange(null, breezeDeviceState, status);
            }
        }
    }


    /**
     * Delegates to close by the descriptor's colon-formatted MAC, with the same threading and
     * teardown.
     */
    @Override
    public void close(BreezeDeviceDescriptor descriptor, IBreeze.ConnectionCallback callBack) {
        String macWithColon = descriptor.getBreezeScanRecord().getMacWithColon();
        close(macWithColon, callBack);
    }

}
