/*
 * Manages one BLE GATT connection to a remote device through connect, service discovery and close,
 * and reports each step to the DeviceStateCallback objects supplied by the caller. open creates a
 * RootCallback, registers a ConnectCallback on it, starts a connect timeout on mHandler and then
 * connects. The connection counts as ready only after services are discovered, at which point
 * onConnectResult reports STATE_SERVICE_DISCOVERED. close adds a DisconnectCallback and a
 * disconnect timeout, and teardown ends in closeGatt, which closes the gatt, drops every callback
 * and asks the manager to forget this device. Static counters and maps collect connect and
 * disconnect timings across all instances for logging, while a ConnectionRecord keeps the event
 * trail of one connection.
 */
package com.aliyun.iot.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ble.util.BluetoothGattCompat;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleDevice {
    public static final String TAG = "BleDevice";
    public static final boolean DEBUG_LOCAL = true;

    public static final long CONNECT_TIMEOUT_MILLIS = Config.CONNECT_TIMEOUT_MILLIS;
    public static final long DISCONNECT_TIMEOUT_MILLIS = Config.DISCONNECT_TIMEOUT_MILLIS;

    public static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    public static final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
    public static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;
    public static final int STATE_DISCONNECTING = BluetoothProfile.STATE_DISCONNECTING;
    /**
     * A library-specific state beyond the BluetoothProfile values, set once service discovery
     * succeeds, so mState can hold it alongside the profile states.
     */
    public static final int STATE_SERVICE_DISCOVERED = 1001;

    /**
     * Initially this device's state is BluetoothProfile.DISCONNECTED
     */
    public int mState = BluetoothProfile.STATE_DISCONNECTED;

    public final Handler mHandler;
    public final BleDeviceManager mManager;     // some actions are taken by manager, so need hold reference to it

    public BluetoothDevice mDevice;
    public BluetoothGatt mGatt;

    /**
     * This is the callback passed to connectGatt; the connect and disconnect callbacks are added
     * to it and removed from it as each phase starts and ends.
     */
    public RootGattCallback mRootCallback;

    /**
     * Registered in open and removed in onConnectResult, so it only sees events from the connect
     * phase.
     */
    public IBluetoothGattCallback mInternalConnectCallback;
    /**
     * Created and registered only when close has to wait for a real disconnect; it is removed
     * again in closeGatt.
     */
    public IBluetoothGattCallback mInternalDisconnectCallback;

    /**
     * mOpenCallback receives CONNECTING and then the final connect result, while mCloseCallback
     * receives DISCONNECTING and DISCONNECTED and is cleared at the end of closeGatt.
     */
    public IBleDeviceManager.DeviceStateCallback mOpenCallback;
    public IBleDeviceManager.DeviceStateCallback mCloseCallback;

    /**
     * Wall-clock times in milliseconds. mConnectTime is set in open and mDisconnectTime in close;
     * a mDisconnectTime of zero makes dumpDisconnectStat skip its statistics.
     */
    public long mConnectTime;
    public long mDisconnectTime;

    /**
     * A fresh record is created on every open, so it only covers the latest connection attempt.
     */
    public ConnectionRecord mConnectRecord;

    // set once the user has asked to close the gatt
    public boolean mUserAskedClose;

    /**
     * Shared by all devices. The total is counted in open, and a success is counted only when
     * services are discovered, not when the link merely connects.
     */
    public static int sSUCCESS_CONNECT_COUNT = 0;
    public static int sTOTAL_CONNECT_COUNT = 0;
    public static Map<Integer, Integer> sConnectedTimeMap = new TreeMap<>();       // elapseTime (rounded up by second) => count
    public static Map<Integer, Integer> sConnectionStatusMap = new TreeMap<>();    // status => count

    public static int sTOTAL_DISCONNECT_COUNT = 0;
    public static Map<Integer, Integer> sDisconnectedTimeMap = new TreeMap<>();    // elapseTime(rounded up by second) => count

    public BleDevice(BluetoothDevice device, Handler handler, BleDeviceManager manager) {
        mDevice = device;
        mHandler = handler;
        mManager = manager;
    }

    /**
     * Runs on mHandler after CONNECT_TIMEOUT_MILLIS unless onConnectResult removed it first, and
     * treats the attempt as failed.
     */
    public final Runnable mConnectTimeoutAction = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "connect timeout:" + CONNECT_TIMEOUT_MILLIS);
            onConnectResult(false);
        }
    };

    public final Runnable mDisconnectTimeoutAction = new Runnable() {
        @Override
        public void run() {
            // if execute to here, it means onConnectionStateChange(STATE_DISCONNECTED) never called,
            // so here we need call a function to manually change the stat
            Log.w(TAG, "disconnect timeout:" + DISCONNECT_TIMEOUT_MILLIS);
            // Listeners on the root callback see a normal disconnect
            // even though the stack never sent one.
            mRootCallback.onConnectionStateChangeFromLib(mGatt, BluetoothGatt.GATT_SUCCESS, STATE_DISCONNECTED);
            // Teardown runs after the simulated event because closeGatt removes all callbacks, and
            // listeners registered at that point would otherwise never hear of the disconnect.
            closeGatt();
        }
    };

    /**
     * Logs the change and forwards it; a null callback is only logged, so callers may pass null.
     */
    public static void invoke(IBleDeviceManager.DeviceStateCallback callback, int status, int state, BleDevice device) {
        Log.d(TAG, "onDeviceStateChanged status:" + Util.toGattConnectStatusString(status)
                + " state:" + Util.toBtProfileStateString(state) + " callback\uff1a" + callback);
        if (callback != null) {
            callback.onDeviceStateChanged(status, state, device);
        }
    }

    /**
     * Counts the attempt, resets per-connection state and starts the GATT connect; the result
     * arrives later through ConnectCallback or the timeout. The timeout is posted before
     * connectGatt so that an early result, which calls removeCallbacks in onConnectResult, already
     * has a timeout to cancel.
     */
    public void open(IBleDeviceManager.DeviceStateCallback cb, Context context) {
        sTOTAL_CONNECT_COUNT++;
        mConnectTime = System.currentTimeMillis();
        mOpenCallback = cb;

        mConnectRecord = new ConnectionRecord();
        addConnectEvent("START_CONN[0]");
        mInternalConnectCallback = new ConnectCallback();
        mRootCallback = new RootCallback();
        changeState(STATE_CONNECTING);                  // mState is accessed in user th and ble binder th, the callback is called in binder th, so change stat first
        mRootCallback.dumpVerbose(Config.DEBUG_VERBOSE_GATT_CB);
        // Registered before connectGatt so that no connection event can arrive before the connect
        // callback is listening.
        mRootCallback.addCallback(mInternalConnectCallback);

        Log.d(TAG, "open  timeout:" + CONNECT_TIMEOUT_MILLIS);
        mHandler.postDelayed(mConnectTimeoutAction, CONNECT_TIMEOUT_MILLIS);

        BleConnectionCompat connectionCompat = new BleConnectionCompat(context);
        // autoConnect is false, so this always takes the direct connectGatt path; it yields null
        // if mDevice is null.
        mGatt = connectionCompat.connectGatt(mDevice, false, mRootCallback);

        // Status 0 is reported together with CONNECTING right after the connect has been started.
        invoke(cb, 0, STATE_CONNECTING, this);
        Log.d(TAG, "connect gatt:" + mGatt + " mRootCallback:" + mRootCallback);
    }

    /**
     * With no gatt, this reports DISCONNECTED at once without touching the counters. While the
     * device is already DISCONNECTING the call is ignored and this callback is never notified.
     * Otherwise it either tears down at once when the link is already down, or disconnects and
     * waits for DisconnectCallback or the timeout.
     */
    public void close(IBleDeviceManager.DeviceStateCallback callback) {
        Log.d(TAG, "close callback:" + callback + " mState:" + mState);

        if (mGatt == null) {
            Log.w(TAG, "mGatt is null");
            invoke(callback, 0, STATE_DISCONNECTED, this);
            return;
        }

        if (mState == STATE_DISCONNECTING) {                    // however, if already asked for close, we block this operation
            Log.w(TAG, "already in disconnecting state, ignore.");
            return;
        }

        // From now on RootCallback skips its own fast closeGatt on DISCONNECTED, because this
        // close path owns the teardown.
        mUserAskedClose = true;

        mDisconnectTime = System.currentTimeMillis();
        sTOTAL_DISCONNECT_COUNT++;
        mCloseCallback = callback;

        BluetoothGattCompat.refresh(mGatt);

        if (mState == STATE_DISCONNECTED) {     // this may happen if device has disconnected, but this event has not been reported to our state
            Log.v(TAG, "device has disconnected, just close it now.");
            // fast simulate the reply of disconnect, so the user is notified without waiting for the disconnect event
            mRootCallback.onConnectionStateChangeFromLib(mGatt, BluetoothGatt.GATT_SUCCESS, STATE_DISCONNECTED);
            closeGatt();
        } else {
            // The state is set before anything is dispatched, so a second close arriving meanwhile
            // returns early at the DISCONNECTING check.
            changeState(STATE_DISCONNECTING);

            mRootCallback.onConnectionStateChangeFromLib(mGatt, BluetoothGatt.GATT_SUCCESS, STATE_DISCONNECTING);
            mInternalDisconnectCallback = new DisconnectCallback();
            mRootCallback.addCallback(mInternalDisconnectCallback);

            Log.d(TAG, "close timeout:" + DISCONNECT_TIMEOUT_MILLIS);
            // This is a fallback in case the stack never reports the disconnect; closeGatt cancels
            // it.
            mHandler.postDelayed(mDisconnectTimeoutAction, DISCONNECT_TIMEOUT_MILLIS);

            invoke(mCloseCallback, 0, STATE_DISCONNECTING, this);
            // The outcome arrives asynchronously through
            // DisconnectCallback.onConnectionStateChange.
            GattHelper.disconnect(mGatt);
        }
    }

    /**
     * Opens a GATT client connection and pins it to the LE transport where the public API allows
     * it. For autoConnect on releases before N, it builds and connects the BluetoothGatt through
     * hidden framework members by reflection. Each reflection failure, null result or exception
     * falls back to the public connectGatt with autoConnect true.
     */
    public static class BleConnectionCompat {

        public final Context context;

        public BleConnectionCompat(Context context) {
            this.context = context;
        }

        public BluetoothGatt connectGatt(BluetoothDevice remoteDevice, boolean autoConnect,
                                         BluetoothGattCallback bluetoothGattCallback) {
            if (remoteDevice == null) {
                Log.w(TAG, "remoteDevice is null");
                return null;
            }
            // From N on, or whenever autoConnect is false, the public API is used directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || !autoConnect) {
                return connectGattCompat(bluetoothGattCallback, remoteDevice, autoConnect);
            } else {
                // Try connecting using reflection. This allows using
                // autoconnect=true flag in API <= 23
                try {
                    Log.v(TAG, "Trying to connectGatt using reflection.");

                    Object iBluetoothManager = getIBluetoothManager();
                    Object iBluetoothGatt = getIBluetoothGatt(iBluetoothManager);
                    if (iBluetoothGatt == null) {
                        Log.w(TAG, "Couldn't get iBluetoothGatt object");
                        return connectGattCompat(bluetoothGattCallback, remoteDevice, true);
                    }
                    BluetoothGatt bluetoothGatt = createBluetoothGatt(iBluetoothGatt, remoteDevice);
                    if (bluetoothGatt == null) {
                        Log.w(TAG, "Couldn't create BluetoothGatt object");
                        return connectGattCompat(bluetoothGattCallback, remoteDevice, true);
                    }
                    boolean success = connectUsingReflection(bluetoothGatt, bluetoothGattCallback, true);
                    if (!success) {
                        Log.w(TAG, "Connection using reflection failed, closing gatt");
                        bluetoothGatt.close();
                    }
                    return bluetoothGatt;
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                        | InvocationTargetException | InstantiationException | NoSuchFieldException e) {
                    e.printStackTrace();
                    Log.w(TAG, "Error during reflection", e);
                    return connectGattCompat(bluetoothGattCallback, remoteDevice, true);
                }
            }
        }

        /**
         * From M the four-argument overload fixes the transport to TRANSPORT_LE; earlier releases
         * only offer the three-argument form.
         */
        private BluetoothGatt connectGattCompat(BluetoothGattCallback bluetoothGattCallback, BluetoothDevice remoteDevice, boolean autoConnect) {
            Log.v(TAG, "Connecting without reflection");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Log.d(TAG, "connectGatt, autoConnect:" + autoConnect + " callback:" + bluetoothGattCallback + " TRANSPORT_LE");
                return remoteDevice.connectGatt(context, autoConnect, bluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                Log.d(TAG, "connectGatt, autoConnect:" + autoConnect + " callback:" + bluetoothGattCallback);
                return remoteDevice.connectGatt(context, autoConnect, bluetoothGattCallback);
            }
        }

        /**
         * Returns null when the device has no Bluetooth adapter. getIBluetoothGatt passes that
         * null through, which triggers the fallback in connectGatt.
         */
        private Object getIBluetoothManager() throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) return null;
            Method getBluetoothManagerMethod = getMethodFromClass(bluetoothAdapter.getClass(), "getBluetoothManager");
            return getBluetoothManagerMethod.invoke(bluetoothAdapter);
        }

        private Object getIBluetoothGatt(Object iBluetoothManager) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
            if (iBluetoothManager == null) return null;
            Method getBluetoothGattMethod = getMethodFromClass(iBluetoothManager.getClass(), "getBluetoothGatt");
            return getBluetoothGattMethod.invoke(iBluetoothManager);
        }

        @TargetApi(Build.VERSION_CODES.M)
        private BluetoothGatt createBluetoothGatt(Object iBluetoothGatt, BluetoothDevice mRemoteDevice) throws
                IllegalAccessException, InvocationTargetException, InstantiationException {
            // Takes the first declared constructor and chooses its arguments by arity: four
            // parameters get the transport as well, and any other count gets the three-argument
            // form.
            Constructor<?> btGattConstructor = BluetoothGatt.class.getDeclaredConstructors()[0];
            btGattConstructor.setAccessible(true);
            BluetoothGatt bluetoothGatt;
            int argsCount = btGattConstructor.getParameterTypes().length;
            Log.v(TAG, "Found constructor with args count = " + argsCount);
            if (argsCount == 4) { // the 4 args constructor also takes the transport
                bluetoothGatt = (BluetoothGatt) btGattConstructor.newInstance(context, iBluetoothGatt, mRemoteDevice, BluetoothDevice.TRANSPORT_LE);
            } else {
                bluetoothGatt = (BluetoothGatt) btGattConstructor.newInstance(context, iBluetoothGatt, mRemoteDevice);
            }
            return bluetoothGatt;
        }

        /**
         * getDeclaredMethod finds only methods declared by clazz itself, not inherited ones;
         * setAccessible allows non-public ones to be invoked.
         */
        private Method getMethodFromClass(Class<?> clazz, String method) throws NoSuchMethodException {
            Method getBluetoothManagerMethod = clazz.getDeclaredMethod(method);
            getBluetoothManagerMethod.setAccessible(true);
            return getBluetoothManagerMethod;
        }

        /**
         * Writes the mAutoConnect field and then calls the hidden connect(Boolean,
         * BluetoothGattCallback), returning its Boolean result.
         */
        private boolean connectUsingReflection(BluetoothGatt bluetoothGatt, BluetoothGattCallback bluetoothGattCallback, boolean autoConnect) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
            Log.v(TAG, "Connecting using reflection");
            setAutoConnectValue(bluetoothGatt, autoConnect);
            Method connectMethod = bluetoothGatt.getClass().getDeclaredMethod("connect", Boolean.class, BluetoothGattCallback.class);
            connectMethod.setAccessible(true);
            Log.d(TAG, "connectGatt, autoConnect:" + true + " callback:" + bluetoothGattCallback);
            return (Boolean) connectMethod.invoke(bluetoothGatt, true, bluetoothGattCallback);
        }

        private void setAutoConnectValue(BluetoothGatt bluetoothGatt, boolean autoConnectValue) throws NoSuchFieldException, IllegalAccessException {
            Field autoConnectField = bluetoothGatt.getClass().getDeclaredField("mAutoConnect");
            autoConnectField.setAccessible(true);
            autoConnectField.setBoolean(bluetoothGatt, autoConnectValue);
        }
    }

    /**
     * @param success true if connect success, otherwise false
     */
    public void onConnectResult(boolean success) {
        // Cancels the timeout and unregisters ConnectCallback first, so that a late timeout or
        // connect event cannot report a second result.
        mHandler.removeCallbacks(mConnectTimeoutAction);
        mRootCallback.removeCallback(mInternalConnectCallback);

        int newState = STATE_DISCONNECTED;
        if (!success) {
            // On failure the gatt is torn down through close(null) before the open callback is
            // told DISCONNECTED.
            closeFailedGatt();
        } else {
            newState = STATE_SERVICE_DISCOVERED;
        }
        ALog.d(TAG, "onConnectResult success:" + success);
        addConnectEvent(success ? "CONN_SUCCESS" : "CONN_FAIL");
        // The status is always 0; the outcome travels in newState, which is SERVICE_DISCOVERED on
        // success and DISCONNECTED on failure.
        invoke(mOpenCallback, 0, newState, this);

        if (DEBUG_LOCAL) {
            if (mConnectRecord != null) {
                // Each bucket is printed with its share of the successful connects; with 4
                // successes, 3 of them in the 2 s bucket, the line reads "elapse time 2s:3 times
                // 0.75".
                String result = "connect statistics:" + sSUCCESS_CONNECT_COUNT + "/" + sTOTAL_CONNECT_COUNT;
                synchronized (sConnectedTimeMap) {
                    for (int time : sConnectedTimeMap.keySet()) {
                        int count = sConnectedTimeMap.get(time);
                        result += "\nelapse time " + time + "s:" + sConnectedTimeMap.get(time) + " times " + String.format("%1$.2f", ((float) count / sSUCCESS_CONNECT_COUNT));
                    }
                }
                Log.d(TAG, result);
            }
        }
    }

    /**
     * Acts only once a gatt and a root callback exist; if connectGatt returned null, there is
     * nothing to close.
     */
    private void closeFailedGatt() {
        if (mGatt != null && mRootCallback != null) {
            Log.w(TAG, "close failed gatt:" + mGatt);
            close(null);
        }
    }

    /**
     * @param state New state
     */
    private void changeState(int state) {
        String stateStr = Util.toBtProfileStateString(state);
        Log.d(TAG, "changeState. state:" + stateStr);
        mState = state;
    }

    /**
     * The disconnect callback and timeout are removed first so that neither can re-enter teardown.
     * mCloseCallback is cleared last, so a repeated call only reaches invoke with null.
     */
    private void closeGatt() {
        // remove callbacks to avoid receiving more callbacks
        mRootCallback.removeCallback(mInternalDisconnectCallback);
        mHandler.removeCallbacks(mDisconnectTimeoutAction);

        changeState(STATE_DISCONNECTED);
        GattHelper.close(mGatt);

        // we assume that this is the last gatt(abstract connection), so remove all callbacks
        mRootCallback.removeAllCallbacks();

        invoke(mCloseCallback, 0, STATE_DISCONNECTED, this);

        // The manager removes this device by value, so this works even when BleDeviceManager.close
        // already took the entry out of its map.
        mManager.remove(this);

        if (DEBUG_LOCAL) {
            dumpDisconnectStat();
        }
        mCloseCallback = null;
    }

    /**
     * Skipped when mDisconnectTime is 0, as in the RootCallback fast-close path where close() was
     * never called.
     */
    public void dumpDisconnectStat() {
        if (mDisconnectTime > 0) {
            long currentTime = System.currentTimeMillis();
            long timeDis = currentTime - mDisconnectTime;
            Log.d(TAG, "disconnect elapse time:" + timeDis + " gatt:" + mGatt);
            // Rounds up to whole seconds: 0 ms gives 0, 1 to 1000 ms give 1, and 1001 ms gives 2.
            int roundDiff = (int) ((timeDis + 999) / 1000);
            if (!sDisconnectedTimeMap.containsKey(roundDiff)) {
                sDisconnectedTimeMap.put(roundDiff, 1);
            } else {
                sDisconnectedTimeMap.put(roundDiff, sDisconnectedTimeMap.get(roundDiff) + 1);
            }

            String result = "disconnect statistics:" + sTOTAL_DISCONNECT_COUNT;
            for (int time : sDisconnectedTimeMap.keySet()) {
                int count = sDisconnectedTimeMap.get(time);
                // Each bucket's share is taken over all close requests, not only over the ones
                // that reached this point.
                result += "\nelapse time " + time + "s:" + sDisconnectedTimeMap.get(time) + " times " + String.format("%1$.2f", ((float) count / sTOTAL_DISCONNECT_COUNT));
            }
            Log.d(TAG, result);
        }
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public ConnectionRecord getConnectRecord() {
        return mConnectRecord;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public RootGattCallback getRootCallback() {
        return mRootCallback;
    }

    public int getState() {
        return mState;
    }

    /**
     * An ordered trail of named events with their timestamps. The CopyOnWriteArrayList lets binder
     * callbacks append events while another thread iterates the list in toString or copy.
     */
    public static class ConnectionRecord {
        public static final String RETRY = "RETRY";

        public boolean success;

        public List<Event> events = new CopyOnWriteArrayList<>();

        public static class Event {
            public String event;
            public long timestamp;

            public Event(String event) {
                this.event = event;
                this.timestamp = System.currentTimeMillis();
            }
        }

        public void addEvent(String event) {
            events.add(new Event(event));
        }

        /**
         * The new record has its own list but holds the same Event objects as this one.
         */
        public ConnectionRecord copy() {
            ConnectionRecord record = new ConnectionRecord();
            record.success = this.success;
            for (Event event : events) {
                ConnectionRecord.Event copyEvent = event;
                record.events.add(copyEvent);
            }
            return record;
        }

        @Override
        public String toString() {
            if (events.isEmpty()) {
                return "";
            }
            // Each later event is shown with its gap from the one before. For example, A at 0, B
            // at 120 and C at 125 give "A->B+120->C+5 total:125"; total is only added when there
            // are more than two events. RETRY events are counted case-insensitively from the
            // second event on.
            String result = events.get(0).event;
            int retryCount = 0;
            for (int i = 1; i < events.size(); i++) {
                result += "->" + events.get(i).event + "+" + (events.get(i).timestamp - events.get(i - 1).timestamp);
                if (RETRY.equalsIgnoreCase(events.get(i).event)) {
                    retryCount += 1;
                }
            }
            if (events.size() > 2) {
                result += " total:" + (events.get(events.size() - 1).timestamp - events.get(0).timestamp);
            }
            if (retryCount > 0) {
                result += " retry:" + retryCount;
            }
            return result;
        }
    }

    /**
     * Drives the connect phase: a successful CONNECTED starts service discovery, any failure
     * status or DISCONNECTED ends the attempt as failed, and discovery decides the final result.
     */
    public class ConnectCallback extends NoopBluetoothGattCallback {
        public static final String TAG = "ConnectCallback";

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            ALog.d(TAG, "onConnectionStateChange gatt:" + gatt + " status:" + status + " newState:" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                addConnectEvent(Util.toBtProfileStateString(newState));

                // If discovery cannot even be started, the attempt fails immediately and no
                // discovery callback is awaited.
                boolean started = GattHelper.discoverServices(gatt);
                if (!started) {
                    addConnectEvent("START_DISC_SRV_FAIL");
                    onConnectResult(false);
                } else {
                    addConnectEvent("START_DISC_SRV");
                }
            }

            // A failure status always fails the attempt, even when newState says CONNECTED,
            // because the first block only handles a successful status.
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    addConnectEvent(Util.toGattConnectStatusString(status));
                } else {
                    addConnectEvent(Util.toBtProfileStateString(newState));
                }
                onConnectResult(false);
            }

            // statistic connection status
            if (BleDevice.sConnectionStatusMap.containsKey(status)) {
                BleDevice.sConnectionStatusMap.put(status, BleDevice.sConnectionStatusMap.get(status) + 1);
            } else {
                BleDevice.sConnectionStatusMap.put(status, 1);
            }

            String result = "connection status statistics";
            for (int aStatus : BleDevice.sConnectionStatusMap.keySet()) {
                result += "\n" + Util.toGattConnectStatusString(aStatus) + ":" + BleDevice.sConnectionStatusMap.get(aStatus);
            }
            Log.d(TAG, result);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only counted here, so the success rate measures connections that reached service
                // discovery.
                sSUCCESS_CONNECT_COUNT++;
                long timeDis = System.currentTimeMillis() - mConnectTime;

                Log.d(TAG, "connect elapse time:" + timeDis);
                // The elapsed time since open is rounded up to whole seconds for the histogram;
                // for example 2300 ms goes into bucket 3.
                int roundDiff = (int) ((timeDis + 999) / 1000);
                // Synchronized with the loop in onConnectResult that reads this map.
                synchronized (sConnectedTimeMap) {
                    if (!sConnectedTimeMap.containsKey(roundDiff)) {
                        sConnectedTimeMap.put(roundDiff, 1);
                    } else {
                        sConnectedTimeMap.put(roundDiff, sConnectedTimeMap.get(roundDiff) + 1);
                    }
                }

                addConnectEvent("SRV_DISC_SUCCESS");
                onConnectResult(true);
            } else {
                addConnectEvent("SRV_DISC_FAIL");
                onConnectResult(false);
            }
        }
    }

    /**
     * Any failure status or a DISCONNECTED event completes the teardown; closeGatt then removes
     * this callback and the timeout.
     */
    public class DisconnectCallback extends NoopBluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt();
            }
        }
    }

    private void addConnectEvent(String event) {
        if (mConnectRecord != null) {
            mConnectRecord.addEvent(event);
        }
    }

    /**
     * Keeps mState in step with the stack's events and closes the gatt by itself when the link
     * drops before the user has asked to close.
     */
    public class RootCallback extends RootGattCallback {
        public static final String TAG = "RootCallback";

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            ALog.d(TAG, "onConnectionStateChange gatt:" + gatt + " status:" + status + " newState:" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                changeState(STATE_CONNECTED);
            }
            // Any failure status, or any new state other than CONNECTED or CONNECTING, marks the
            // device disconnected; a successful DISCONNECTING event also lands here.
            if (status != BluetoothGatt.GATT_SUCCESS || !(newState == BluetoothProfile.STATE_CONNECTED || newState == BluetoothProfile.STATE_CONNECTING)) {
                changeState(STATE_DISCONNECTED);
            }

            if ((status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED)
                    && !mUserAskedClose) {  // connect failed in init
                Log.d(TAG, "rcvd DISCONNECTED before use asked to close, do a fast close now.");
                closeGatt();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only a successful discovery moves the state. On failure the state stays CONNECTED
            // and ConnectCallback reports the failed attempt.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                changeState(STATE_SERVICE_DISCOVERED);
            }
        }
    }
}
