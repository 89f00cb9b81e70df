/*
 * Fans out each Android GATT callback to a set of registered IBluetoothGattCallback listeners and
 * adds debug logging around each event. Listeners live in a map keyed by their hash code, which is
 * created on the first addCallback. Every override runs the same sequence: call the base class,
 * log the event when Config.DEBUG_GATT is on or the status reports failure, sometimes dump the
 * attribute, start the timer, snapshot the listeners, and invoke each with the same arguments. The
 * setCurrentTime and warnIfTakeTooLong pair share mTime and do nothing unless
 * Config.DEBUG_DISPATCH_MEASURE is on.
 */
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GattCallbackDispatcher
        extends BluetoothGattCallback {
    public static final String TAG = "GattCallbackDispatcher";
    public static final boolean DEBUG_MULTI_INSTANCE = false;
    public static final boolean DEBUG_LOCAL = false;
    public static final boolean DEBUG_THREAD = false;

    // 分发到每个IBluetoothGattCallback的阈值
    public static final int DISPATCH_THRESHOLD = 50; // ms

    /**
     * When true, characteristic and descriptor events and service discovery also write a full
     * Util.dump of the attribute or of the whole gatt. It is set through dumpVerbose or by
     * assigning the field directly.
     */
    public boolean mDumpVerbosely = false; // detail dump
    /**
     * Null until the first non-null addCallback, so every reader checks for null first. The key is
     * the listener's hashCode, so the map holds at most one listener per hash value. A
     * ConcurrentHashMap lets dispatch iterate while other threads add or remove entries.
     */
    public Map<Integer, IBluetoothGattCallback> mCallbacks;

    // 记录时间
    public long mTime;

    /**
     * A null listener is ignored without a log.
     */
    public void addCallback(IBluetoothGattCallback cb) {
        if (cb == null) {
            return;
        }

        // Lazy creation means a dispatcher that never registers anything dispatches to an empty
        // list and never allocates the map.
        if (null == mCallbacks) {
            mCallbacks = new ConcurrentHashMap<>();
        }
        // hashCode相同时, 旧的回调会被替换
        mCallbacks.put(cb.hashCode(), cb);
    }

    /**
     * Empties the map but keeps the same instance, so later addCallback calls reuse it. Until a
     * listener is added again, each event dispatches to nobody and, with DEBUG_DISPATCH on, logs
     * the "no available callback" warning.
     */
    public void removeAllCallbacks() {
        Log.d(TAG, "" + "removeAllCallbacks");

        if (mCallbacks != null) {
            mCallbacks.clear();
        } else {
            Log.w(TAG, "no callback to removed.");
        }
    }

    /**
     * Removal is by hash code, so it drops whatever entry is stored under cb.hashCode(), whichever
     * object that is. Removing a listener that was never added does nothing.
     */
    public void removeCallback(IBluetoothGattCallback cb) {
        if (cb == null) {
            return;
        }

        if (mCallbacks != null) {
            mCallbacks.remove(cb.hashCode());
        } else {
            Log.w(TAG, "no callback to removed.");
        }
    }

    /**
     * Builds a new list on each call, so the caller may modify it freely. Its order follows the
     * map's iteration order, not registration order. It is empty when nothing was added or
     * everything was removed.
     */
    public List<IBluetoothGattCallback> getCallbacks() {
        List<IBluetoothGattCallback> list = new ArrayList<IBluetoothGattCallback>();

        if (mCallbacks != null) {
            for (Map.Entry<Integer, IBluetoothGattCallback> entry :
                    mCallbacks.entrySet()) {
                list.add(entry.getValue());
            }
        }

        return list;
    }

    /**
     * Produces the same contents as getCallbacks. Each dispatch takes this snapshot, so a listener
     * that adds or removes listeners during dispatch changes the map and not the loop. A listener
     * removed mid-dispatch still receives the current event, and one added mid-dispatch first
     * hears the next one.
     */
    public List<IBluetoothGattCallback> copyOfCallbacks() {
        List<IBluetoothGattCallback> list = new ArrayList<>();
        if (mCallbacks != null) {
            for (Map.Entry<Integer, IBluetoothGattCallback> entry :
                    mCallbacks.entrySet()) {
                list.add(entry.getValue());
            }
        }

        return list;
    }

    /**
     * Only changes what gets logged; dispatch to listeners is unaffected.
     */
    public void dumpVerbose(boolean dumpVerbosely) {
        this.mDumpVerbosely = dumpVerbosely;
    }

    /**
     * This notification has no status parameter, so its summary log depends only on
     * Config.DEBUG_GATT. The other overrides below repeat the same logging, snapshot, dispatch and
     * timing steps, differing mainly in their parameters and in which levels they log at.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (Config.DEBUG_GATT) {
            Log.d(TAG, "" + "onCharacteristicChanged"
                    + "\n" + "characteristic:" + characteristic
                    + " value:" + Util.toHexString(characteristic.getValue(), 4)
                    + " gatt:" + gatt);
        }

        if (mDumpVerbosely) {
            StringBuilder sb = new StringBuilder();

            Util.dump(sb, 0, characteristic);

            Log.d(TAG, sb.toString());
        }

        // The null check guards only this raw-bytes line. "C-<---P" marks data that arrived from
        // the peripheral, which is the reverse of the write direction logged in
        // onCharacteristicWrite.
        if (Config.DEBUG_SENT_RCVD && characteristic != null) {
            Log.d(TAG, "C-<---P:"
                    + Util.toHexString(characteristic.getValue())

                    + " uuid:" + BtUuid.toShortUuid(characteristic.getUuid())
            );
        }

        // The clock starts before the snapshot is taken, so the measured time covers copying the
        // listeners plus every listener call.
        setCurrentTime("onCharacteristicChanged");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        // Only a warning: with no listeners the loop below runs zero times and the event is
        // dropped.
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onCharacteristicChanged.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onCharacteristicChanged to " + callback);
            }
            // Listeners run one after another on the thread that delivered the GATT callback. If
            // one throws, the remaining listeners and warnIfTakeTooLong are skipped for this
            // event.
            callback.onCharacteristicChanged(gatt, characteristic);
        }

        warnIfTakeTooLong("onCharacteristicChanged");
    }

    /**
     * A failed read is logged at warn level even when Config.DEBUG_GATT is off; a successful read
     * is logged only when that flag is on.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onCharacteristicRead"
                    + "\n" + "status:" + Util.toGattOperateStatusString(status)
                    + " value:" + Util.toHexString(characteristic.getValue(), 4)
                    + " gatt:" + gatt;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        if (mDumpVerbosely) {
            StringBuilder sb = new StringBuilder();

            Util.dump(sb, 0, characteristic);

            Log.d(TAG, sb.toString());
        }

        setCurrentTime("onCharacteristicRead");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onCharacteristicRead.");
        }

        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onCharacteristicRead to " + callback);
            }
            // The status is passed through unchanged, so each listener must check it itself before
            // trusting the characteristic value.
            callback.onCharacteristicRead(gatt, characteristic, status);
        }

        warnIfTakeTooLong("onCharacteristicRead");
    }

    /**
     * Logs the same way as onCharacteristicRead and also writes a direction line for the outgoing
     * bytes.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onCharacteristicWrite"
                    + "\n" + "status:" + Util.toGattOperateStatusString(status)
                    + " value:" + Util.toHexString(characteristic.getValue(), 4)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        if (mDumpVerbosely) {
            StringBuilder sb = new StringBuilder();

            Util.dump(sb, 0, characteristic);

            Log.d(TAG, sb.toString());
        }

        // Failure forces this line even with DEBUG_SENT_RCVD off. With the flag on, a success logs
        // "has write."; either way, a failure logs "has not write." at warn level.
        if (Config.DEBUG_SENT_RCVD || status != BluetoothGatt.GATT_SUCCESS) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "C--->-P:" + Util.toHexString(characteristic.getValue()) + " has write.");
            } else {
                Log.w(TAG, "C--->-P:" + Util.toHexString(characteristic.getValue()) + " has not write.");
            }
        }

        setCurrentTime("onCharacteristicWrite");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();

        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onCharacteristicWrite.");
        }

        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onCharacteristicWrite to " + callback);
            }
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }

        warnIfTakeTooLong("onCharacteristicWrite");
    }

    /**
     * There is no verbose dump here. A non-success status is logged at error level, not warn, as
     * in onServicesDiscovered.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onConnectionStateChange"
                    + "\n" + "status:" + Util.toGattConnectStatusString(status)
                    + " newState:" + Util.toBtProfileStateString(newState)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.e(TAG, "" + s);
            }
        }

        setCurrentTime("onConnectionStateChange");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onConnectionStateChange.");
        }

        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onConnectionStateChange to " + callback);
            }
            callback.onConnectionStateChange(gatt, status, newState);
        }

        warnIfTakeTooLong("onConnectionStateChange");
    }

    /**
     * Lets code outside the Android stack push a connection state change through the same logging
     * and dispatch path. This header line is logged regardless of Config.DEBUG_GATT, and
     * onConnectionStateChange then logs its own summary as well.
     */
    public void onConnectionStateChangeFromLib(BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "" + "onConnectionStateChangeFromLib."
                + " status:" + Util.toGattConnectStatusString(status)
                + " newState:" + Util.toBtProfileStateString(newState)
                + " gatt:" + gatt);

        // Calling the override directly also runs its base-class call, its timing and its full
        // listener fan-out.
        onConnectionStateChange(gatt, status, newState);
    }

    /**
     * This works like onCharacteristicRead but for a descriptor: the value comes from
     * descriptor.getValue(), and the verbose dump covers the descriptor.
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onDescriptorRead"
                    + "\n" + "status:" + Util.toGattOperateStatusString(status)
                    + " value:" + Util.toHexString(descriptor.getValue(), 4)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        if (mDumpVerbosely) {
            StringBuilder sb = new StringBuilder();

            Util.dump(sb, 0, descriptor);

            Log.d(TAG, sb.toString());
        }

        setCurrentTime("onDescriptorRead");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onDescriptorRead.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onDescriptorRead to " + callback);
            }
            callback.onDescriptorRead(gatt, descriptor, status);
        }

        warnIfTakeTooLong("onDescriptorRead");
    }

    /**
     * This mirrors onDescriptorRead, including warn-level logging on failure, and has no separate
     * sent or received line as characteristic writes do.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onDescriptorWrite"
                    + "\n" + "status:" + Util.toGattOperateStatusString(status)
                    + " value:" + Util.toHexString(descriptor.getValue(), 4)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        if (mDumpVerbosely) {
            StringBuilder sb = new StringBuilder();

            Util.dump(sb, 0, descriptor);

            Log.d(TAG, sb.toString());
        }

        setCurrentTime("onDescriptorWrite");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onDescriptorWrite.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onDescriptorWrite to " + callback);
            }
            callback.onDescriptorWrite(gatt, descriptor, status);
        }

        warnIfTakeTooLong("onDescriptorWrite");
    }

    /**
     * The negotiated mtu goes to listeners as delivered, whether or not the status is success.
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {

            String s = "onMtuChanged"
                    + "\n" + "mtu:" + mtu
                    + " status:" + Util.toGattOperateStatusString(status)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        setCurrentTime("onMtuChanged");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onMtuChanged.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onMtuChanged to " + callback);
            }
            callback.onMtuChanged(gatt, mtu, status);
        }

        warnIfTakeTooLong("onMtuChanged");
    }

    /**
     * txPhy and rxPhy are logged as raw integers, with no string conversion as the status gets.
     */
    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyRead(gatt, txPhy, rxPhy, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {

            String s = "onPhyRead"
                    + "\n" + "txPhy:" + txPhy
                    + " rxPhy:" + rxPhy
                    + " status:" + Util.toGattOperateStatusString(status)
                    + " gatt:" + gatt;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        setCurrentTime("onPhyRead");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onPhyRead.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onPhyRead to " + callback);
            }
            callback.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        warnIfTakeTooLong("onPhyRead");
    }

    /**
     * Identical in shape to onPhyRead, but reached by the stack's PHY update callback.
     */
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onPhyUpdate"
                    + "\n" + "txPhy:" + txPhy
                    + " rxPhy:" + rxPhy
                    + " status:" + Util.toGattOperateStatusString(status)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        setCurrentTime("onPhyUpdate");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onPhyUpdate.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onPhyUpdate to " + callback);
            }
            callback.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        warnIfTakeTooLong("onPhyUpdate");
    }

    /**
     * The rssi value is forwarded as given. Listeners receive it even on failure, when it may not
     * be meaningful.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onReadRemoteRssi"
                    + "\n" + "rssi:" + rssi
                    + " status:" + Util.toGattOperateStatusString(status)
                    + " gatt:" + gatt;

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        setCurrentTime("onReadRemoteRssi");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onReadRemoteRssi.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onReadRemoteRssi to " + callback);
            }
            callback.onReadRemoteRssi(gatt, rssi, status);
        }

        warnIfTakeTooLong("onReadRemoteRssi");
    }

    /**
     * There is no dump or data line, only the status summary and the fan-out.
     */
    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onReliableWriteCompleted"
                    + "\n" + "status:" + Util.toGattOperateStatusString(status)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.w(TAG, "" + s);
            }
        }

        setCurrentTime("onReliableWriteCompleted");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onReliableWriteCompleted.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onReliableWriteCompleted to " + callback);
            }
            callback.onReliableWriteCompleted(gatt, status);
        }

        warnIfTakeTooLong("onReliableWriteCompleted");
    }

    /**
     * A failed discovery is logged at error level. The verbose branch dumps the whole gatt object,
     * not a single attribute, which is why its output may be split into chunks.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        if (Config.DEBUG_GATT || status != BluetoothGatt.GATT_SUCCESS) {
            String s = "onServicesDiscovered"
                    + "\n" + "status:" + Util.toGattOperateStatusString(status)
                    + " gatt:" + gatt;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "" + s);
            } else {
                Log.e(TAG, "" + s);
            }
        }

        if (mDumpVerbosely) {
            StringBuilder sb = new StringBuilder();

            // The dump starts at indent level 0 in a fresh builder, so its length measures this
            // dump alone.
            Util.dump(sb, 0, gatt);

            // 日志过长时分段输出
            if (sb.length() > 4000) {
                // Each log call carries at most 4000 characters. A string of exactly 4000 fails
                // the check above and is logged whole in the last branch.
                int perCount = 4000;
                // This is ceiling division: for a length of 9500 it gives (9500 + 3999) / 4000 = 3
                // chunks.
                int count = (sb.length() + perCount - 1) / perCount;
                for (int i = 0; i < count; i++) {
                    // Math.min clips the last chunk. For 9500 characters the chunks are [0,4000),
                    // [4000,8000) and [8000,9500), labeled (1/3) to (3/3).
                    Log.d(TAG, "(" + (i + 1) + "/" + count + ") " + sb.substring(i * perCount, Math.min(sb.length(), (i + 1) * perCount)));
                }
            } else if (sb.length() == 0) {
                Log.e(TAG, "empty service");
            } else {
                Log.d(TAG, sb.toString());
            }
        }

        setCurrentTime("onServicesDiscovered");
        List<IBluetoothGattCallback> listCallbacks = copyOfCallbacks();
        final int size = listCallbacks.size();
        if (Config.DEBUG_DISPATCH && size == 0) {
            Log.w(TAG, "no available callback to dispatch in onServicesDiscovered.");
        }
        for (int i = 0; i < size; i++) {
            IBluetoothGattCallback callback = listCallbacks.get(i);

            if (Config.DEBUG_DISPATCH) {
                Log.d(TAG, "  [" + (i + 1) + "/" + size + "]"
                        + "dispatch onServicesDiscovered to " + callback);
            }
            callback.onServicesDiscovered(gatt, status);
        }

        warnIfTakeTooLong("onServicesDiscovered");
    }

    /**
     * It must be called before its matching warnIfTakeTooLong, since both use the single mTime
     * field. Overlapping dispatches on two threads would overwrite each other's start time.
     */
    public void setCurrentTime(String text) {
        if (!Config.DEBUG_DISPATCH_MEASURE) {
            return;
        }
        // A wall-clock timestamp, so a system clock change between the pair can skew the elapsed
        // value or make it negative.
        mTime = System.currentTimeMillis();
        Log.d(TAG, "begin dispatch " + text);
    }

    /**
     * It turns mTime from a start timestamp into an elapsed duration in place. After it runs,
     * mTime no longer holds a valid start time until setCurrentTime is called again.
     */
    public void warnIfTakeTooLong(String text) {
        if (!Config.DEBUG_DISPATCH_MEASURE) {
            return;
        }
        // Example: a start of 1000 and a current time of 1075 leave mTime = 75 ms.
        mTime = System.currentTimeMillis() - mTime;
        Log.d(TAG, "dispatch " + text + " elapse time:" + mTime);
        // The comparison is strict: 50 ms does not warn, while 51 ms or the 75 ms above logs
        // "exceed:50".
        if (mTime > DISPATCH_THRESHOLD) {
            Log.w(TAG, "dispatch " + text + " exceed:" + DISPATCH_THRESHOLD);
        }
    }

    /**
     * Formats a thread as name@id; a thread named worker with id 12 gives "worker@12".
     */
    public static String threadInfo(Thread thread) {
        return thread.getName() + "@" + thread.getId();
    }
}
