/*
 * Connects to one device over GATT and carries frames in both directions. connect calls
 * connectGatt; the GATT callback then discovers services, picks the write and notify
 * characteristics and switches notifications on, and only after that does ready report success to
 * the pending connect listener. sendData queues each frame with its listener, and writeNext sends
 * the head of the queue; the next frame goes out only once onCharacteristicWrite has completed the
 * previous one through finishWrite. Every teardown ends in closeLink, which closes the GATT
 * object, fails all queued frames and sets DISCONNECTED, and changeState passes each real state
 * change to the Listener.
 */
package com.alibaba.ailabs.iot.gattlibrary.channel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.channel.ITransmissionLayer;
import com.alibaba.ailabs.iot.aisbase.channel.LayerState;
import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.breeze.BreezeUuid;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A GATT link to the device: frames are written to the device's write characteristic one at a
 * time, and the device's frames arrive as notifications of its notify characteristic (both in the
 * app's own service, BtUuid.SERVICE_ALI). The link is ready once the services are found and the
 * notifications are on.
 */
public class GattTransmissionLayer implements ITransmissionLayer {
    private static final String TAG = "GattTransmissionLayer";

    /**
     * Codes handed to onFailure: a connection that fails, a device lacking the service or its
     * characteristics, and a frame whose write fails or is dropped when the link closes.
     */
    public static final int ERROR_CONNECT = -10;
    public static final int ERROR_NO_SERVICE = -11;
    public static final int ERROR_WRITE = -12;

    private final Context mContext;
    private Listener mListener;
    private BluetoothGatt mGatt;
    private BluetoothDevice mDevice;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private IActionListener<BluetoothDevice> mConnectListener;
    /**
     * Pending frames, each an Object[] of {frame bytes, IActionListener<byte[]>}; the head stays
     * queued while it is being written and is removed only by finishWrite or closeLink, under the
     * queue's own lock together with mWriting.
     */
    private final Queue<Object[]> mWrites = new ArrayDeque<>();
    /**
     * True while the head frame is being written; it keeps writeNext from starting a second write
     * before onCharacteristicWrite completes the first.
     */
    private boolean mWriting;
    /**
     * Written both from callers' threads and from the GATT callback, and read by getState, hence
     * volatile.
     */
    private volatile LayerState mState = LayerState.DISCONNECTED;

    public GattTransmissionLayer(Context context) {
        this.mContext = context;
    }

    @Override
    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public LayerState getState() {
        return mState;
    }

    @Override
    public void connect(BluetoothDevice device, IActionListener<BluetoothDevice> listener) {
        // A connected layer answers success at once, and a second connect during CONNECTING is
        // refused, so the pending listener is never replaced.
        if (mState == LayerState.CONNECTED) {
            listener.onSuccess(device);
            return;
        }
        if (mState == LayerState.CONNECTING) {
            listener.onFailure(ERROR_CONNECT, "a connection is already being made");
            return;
        }
        mDevice = device;
        mConnectListener = listener;
        // The state is CONNECTING before connectGatt runs; if connectGatt returns null,
        // failConnect clears the listener and closeLink returns the state to DISCONNECTED.
        changeState(LayerState.CONNECTING);
        mGatt = device.connectGatt(mContext, false, mGattCallback);
        if (mGatt == null) {
            failConnect(ERROR_CONNECT, "connectGatt failed");
        }
    }

    @Override
    public void sendData(byte[] frame, IActionListener<byte[]> listener) {
        // Queuing and sending are separate steps: writeNext returns at once while a write is in
        // flight, and the frame waits until finishWrite moves on to it.
        synchronized (mWrites) {
            mWrites.add(new Object[]{frame, listener});
        }
        writeNext();
    }

    @Override
    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        if (gatt == null) {
            return;
        }
        // DISCONNECTING lasts only briefly, because closeLink sets DISCONNECTED within this same
        // call, whichever branch runs below.
        changeState(LayerState.DISCONNECTING);
        gatt.disconnect();
        // A connect that has not yet reached ready is failed, so its listener hears of it; after
        // ready the link is simply closed.
        if (mConnectListener != null) {
            failConnect(ERROR_CONNECT, "disconnected before the connection was made");
        } else {
            closeLink();
        }
    }

    /**
     * The busy check and setting mWriting happen under one lock, so two callers cannot both start
     * a write. The head is peeked, not removed, so finishWrite can still hand it to its listener.
     */
    private void writeNext() {
        Object[] next;
        synchronized (mWrites) {
            if (mWriting || mWrites.isEmpty()) {
                return;
            }
            next = mWrites.peek();
            mWriting = true;
        }
        // With no link or no write characteristic, or when writeCharacteristic refuses, the frame
        // fails at once through finishWrite, which then tries the next one; on a closed link all
        // queued frames therefore fail one after another.
        if (mGatt == null || mWriteCharacteristic == null) {
            finishWrite(false);
            return;
        }
        mWriteCharacteristic.setValue((byte[]) next[0]);
        if (!mGatt.writeCharacteristic(mWriteCharacteristic)) {
            finishWrite(false);
        }
    }

    @SuppressWarnings("unchecked")
    private void finishWrite(boolean written) {
        Object[] done;
        synchronized (mWrites) {
            done = mWrites.poll();
            mWriting = false;
        }
        if (done != null) {
            IActionListener<byte[]> listener = (IActionListener<byte[]>) done[1];
            if (written) {
                listener.onSuccess((byte[]) done[0]);
            } else {
                listener.onFailure(ERROR_WRITE, "write failed");
            }
        }
        writeNext();
    }

    private void ready() {
        changeState(LayerState.CONNECTED);
        // The listener is taken and cleared before onSuccess, so a later disconnect sees no
        // pending connect and closes the link instead of reporting a failed connect.
        IActionListener<BluetoothDevice> listener = mConnectListener;
        mConnectListener = null;
        if (listener != null) {
            listener.onSuccess(mDevice);
        }
    }

    private void failConnect(int code, String message) {
        IActionListener<BluetoothDevice> listener = mConnectListener;
        mConnectListener = null;
        // The link is closed and the state is DISCONNECTED before the listener hears of the
        // failure, so a listener that calls connect again from onFailure is not refused.
        closeLink();
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }

    private void closeLink() {
        BluetoothGatt gatt = mGatt;
        // The fields are cleared before close, so any frame sent from now on fails in writeNext
        // rather than being written.
        mGatt = null;
        mWriteCharacteristic = null;
        mNotifyCharacteristic = null;
        if (gatt != null) {
            gatt.close();
        }
        Object[] dropped;
        // Each queued frame is taken under the lock but failed outside it, so a listener that
        // queues a new frame during the drain does not block; that frame also fails, because mGatt
        // is already null.
        while (true) {
            synchronized (mWrites) {
                dropped = mWrites.poll();
            }
            if (dropped == null) {
                break;
            }
            ((IActionListener<?>) dropped[1]).onFailure(ERROR_WRITE, "link closed");
        }
        synchronized (mWrites) {
            mWriting = false;
        }
        changeState(LayerState.DISCONNECTED);
    }

    private void changeState(LayerState state) {
        // Repeated states are dropped, so running closeLink twice tells the listener DISCONNECTED
        // only once.
        if (mState == state) {
            return;
        }
        mState = state;
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status=" + status + " state=" + newState);
            // Only a successful connection moves on to discovery; a connected state reported with
            // a non-success status matches neither branch and is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!gatt.discoverServices()) {
                    failConnect(ERROR_CONNECT, "service discovery did not start");
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A drop while connect is still pending is a failed connect, with the GATT status
                // in the message; after ready it is a lost link and is simply closed.
                if (mConnectListener != null) {
                    failConnect(ERROR_CONNECT, "connection failed, status " + status);
                } else {
                    closeLink();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BtUuid.SERVICE_ALI);
            // A failed discovery and a missing service are both reported as ERROR_NO_SERVICE.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                failConnect(ERROR_NO_SERVICE, "the device has no such service");
                gatt.disconnect();
                return;
            }
            mWriteCharacteristic = service.getCharacteristic(BreezeUuid.CHARACTERISTIC_WRITE_NO_RSP);
            mNotifyCharacteristic = service.getCharacteristic(BreezeUuid.CHARACTERISTIC_NOTIFY);
            if (mWriteCharacteristic == null || mNotifyCharacteristic == null) {
                failConnect(ERROR_NO_SERVICE, "the device's service lacks its characteristics");
                gatt.disconnect();
                return;
            }
            // Notifications are enabled on the phone side, and writing the config descriptor asks
            // the device for them. A notify characteristic without that descriptor counts as ready
            // at once; otherwise ready waits for onDescriptorWrite.
            gatt.setCharacteristicNotification(mNotifyCharacteristic, true);
            BluetoothGattDescriptor config = mNotifyCharacteristic.getDescriptor(BtUuid.DESCRIPTOR_CHARA_CONFIG);
            if (config == null) {
                ready();
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(config)) {
                failConnect(ERROR_CONNECT, "notifications could not be switched on");
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ready();
            } else {
                failConnect(ERROR_CONNECT, "notifications could not be switched on, status " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each characteristic write completes the head frame, and the characteristic is not
            // checked, since this layer only writes mWriteCharacteristic.
            finishWrite(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the notify characteristic's value goes to the listener, passed on as the raw
            // frame bytes.
            if (mListener != null && characteristic.getUuid().equals(BreezeUuid.CHARACTERISTIC_NOTIFY)) {
                mListener.onDataReceived(characteristic.getValue());
            }
        }
    };
}
