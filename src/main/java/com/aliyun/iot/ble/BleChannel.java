/*
 * Runs Bluetooth GATT operations for one connected device one at a time on a dedicated worker
 * thread. Callers enqueue a characteristic write or an indication/notification change; run takes
 * each Operation from the queue, wraps it in a BaseTask subclass and executes it. A task registers
 * itself on the device's root GATT callback while it runs, issues the GATT request in doAction,
 * and ends through resultReady when its GATT callback, a disconnect or its timeout arrives. The
 * Operation's callback then hears success or failure. mState, kept current by GattStateCallback,
 * lets tasks refuse work once the link is disconnected, and close stops the thread and further
 * enqueueing.
 */
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.aliyun.iot.ble.dependence.AbsWaitTask;
import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;

import java.util.concurrent.LinkedBlockingQueue;

public class BleChannel implements Runnable, IChannel {
    public static final String TAG = BleChannel.class.getSimpleName();
    public static final boolean DEBUG_LOCAL = false;

    /* build-in task */
    public static final int MSG_FIRST_CODE = 500;
    /**
     * run maps 501, 502 and 503 to the built-in tasks. Any other code builds no task, unless
     * onProcess consumes it first.
     */
    public static final int MSG_ENABLE_INDICATION = 501;
    public static final int MSG_ENABLE_NOTIFICATION = 502;
    public static final int MSG_WRITE_CHARACTOR = 503;
    public static final int MSG_LAST_CODE = 504;
    public static final int TRANSACTION_TIMEOUT = 30000;

    /**
     * Static counter bumped by each constructor and used only to number worker thread names, such
     * as ble-channel#1 and ble-channel#2.
     */
    public static int S_COUNT = 0;

    public BleDevice mBleDevice;
    public IBluetoothGattCallback mStateCallback;
    public final BluetoothGatt mGatt;
    public LinkedBlockingQueue<Operation> mQueue;
    public Thread mThread;
    /**
     * Last connection state seen. It starts as STATE_CONNECTED, is updated by GattStateCallback,
     * and every task's doAction fails at once when it equals STATE_DISCONNECTED.
     */
    public int mState;

    /**
     * Takes the GATT handle from the device once and assumes the link is already connected. The
     * state callback is registered before the worker starts, so state changes are tracked from the
     * start; the new thread then blocks on the empty queue.
     */
    public BleChannel(BleDevice device) {
        S_COUNT++;

        this.mBleDevice = device;

        mGatt = device.getGatt();
        mState = BluetoothProfile.STATE_CONNECTED;
        mStateCallback = new GattStateCallback();
        mBleDevice.getRootCallback().addCallback(mStateCallback);

        mQueue = new LinkedBlockingQueue<>();

        mThread = new Thread(this, "ble-channel#" + S_COUNT);
        mThread.start();
    }

    /**
     * Timeout in milliseconds, 3000, handed to every task that run builds.
     */
    @Override
    public long getTimeout() {
        return 3 * 1000;
    }


    /**
     * After close, mQueue is null, so the enqueue methods return false and the run loop stops.
     * Interrupting the thread wakes it from queue.take with an InterruptedException, which run
     * logs. Operations still queued are dropped without any callback.
     */
    @Override
    public void close() {
        getRootCallback().removeCallback(mStateCallback);

        if (null != mThread) {
            mThread.interrupt();
            mThread = null;
        }

        if (null != mQueue) {
            mQueue.clear();
            mQueue = null;
        }
    }

    @Override
    public void run() {
        Operation op = null;
        BaseTask task;
        LinkedBlockingQueue<Operation> queue;
        try {
            // The queue field is re-read on each pass, so a close that nulls it ends the loop even
            // if the interrupt flag was not seen here.
            while (!Thread.interrupted() && null != (queue = mQueue)) {
                op = queue.take();
                if (null == op) {
                    break;
                }

                // onProcess is a hook for subclasses: returning true consumes the operation, and
                // no built-in task runs for it.
                if (onProcess(op)) {
                    continue;
                }

                // Each task unpacks the Object[] built by the matching enqueue method, so element
                // order must stay in step: writes carry {characteristic, data}, and enable calls
                // carry {enable, characteristic}.
                task = null;
                switch (op.msg) {
                    case MSG_ENABLE_INDICATION:
                        task = new EnableIndicationTask(getTimeout(), op);
                        break;
                    case MSG_ENABLE_NOTIFICATION:
                        task = new EnableNotificationTask(getTimeout(), op);
                        break;
                    case MSG_WRITE_CHARACTOR:
                        task = new WriteTask(getTimeout(), op);
                        break;
                    default:
                        break;
                }

                // execute is called on this thread, so the next operation is taken only after it
                // returns. An unknown code leaves task null, and that operation receives no
                // callback.
                if (null != task) {
                    task.execute();
                }

            }
        } catch (InterruptedException e) {
            Log.w(TAG, "thread interrupted.");
        }
    }

    public boolean onProcess(Operation op) {
        return false;
    }

    /**
     * Enqueues instead of writing directly, so calls from any thread are serialized through the
     * worker. It returns false once close has nulled the queue; otherwise the unbounded queue
     * accepts the add.
     */
    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, OperationCallback callback) {
        return null != mQueue && mQueue.add(new Operation(MSG_WRITE_CHARACTOR, new Object[]{characteristic, data}, callback));
    }

    @Override
    public boolean enableIndication(boolean enable, BluetoothGattCharacteristic characteristic, OperationCallback callback) {
        // The boolean is autoboxed into the parameter array and unboxed again by
        // EnableIndicationTask.
        return null != mQueue && mQueue.add(new Operation(MSG_ENABLE_INDICATION, new Object[]{enable, characteristic}, callback));
    }

    @Override
    public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic, OperationCallback callback) {
        return null != mQueue && mQueue.add(new Operation(MSG_ENABLE_NOTIFICATION, new Object[]{enable, characteristic}, callback));
    }

    @Override
    public boolean addGattCallback(IBluetoothGattCallback callback) {
        // Both GATT callback methods delegate to the device's root callback and always return
        // true. Tasks use them to listen only while they are running.
        getRootCallback().addCallback(callback);
        return true;
    }

    @Override
    public boolean removeGattCallback(IBluetoothGattCallback callback) {
        getRootCallback().removeCallback(callback);
        return true;
    }

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BleDevice getDevice() {
        return mBleDevice;
    }

    public RootGattCallback getRootCallback() {
        return mBleDevice.getRootCallback();
    }

    public int getState() {
        return mState;
    }

    /**
     * Pairs a queued request with the caller's callback. The callback is cleared after the first
     * success or error report, so later reports are ignored. For example, WriteTask's disconnected
     * path calls onError and then resultReady(false); the second onError from onPostAction finds
     * callback null and does nothing.
     */
    public class Operation {
        public OperationCallback callback;
        public final int msg;
        public final Object para;

        public Operation(int msg, Object para, OperationCallback callback) {
            this.msg = msg;
            this.para = para;
            this.callback = callback;
        }

        public void onError(int errorCode, String errorMsg) {
            synchronized (this) {
                if (null != callback) {
                    callback.onOpError(errorCode, errorMsg);
                }
                callback = null;
            }
        }

        public void onSuccess() {
            if (null != callback) {
                callback.onOpSuccess();
            }
            callback = null;
        }

    }

    /**
     * Shared lifecycle for a GATT task. It listens on the root callback from onPrepareAction until
     * onPostAction, and onPostAction turns the boolean result into one report on the Operation.
     * mError starts at Integer.MAX_VALUE when no code has been recorded; the codes set here are 2
     * for a timeout and 3 for connection or GATT failures.
     */
    public abstract class BaseTask extends AbsWaitTask implements IBluetoothGattCallback {
        public int mError;
        public String mErrorStr;
        public final Operation mOperation;

        public BaseTask(long timeout, Operation op) {
            super(timeout);
            mOperation = op;
            mError = Integer.MAX_VALUE;
            mErrorStr = "";
        }

        @Override
        public void onPrepareAction() {
            super.onPrepareAction();

            addGattCallback(this);
        }

        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);

            // The listener is removed before the result is reported. On failure, a timeout
            // replaces any stored code with 2 and a message that includes the timeout; otherwise
            // the last recorded mError and mErrorStr are sent.
            removeGattCallback(this);

            if (!result) {
                if (mTimeIsOut) {
                    mError = 2;
                    mErrorStr = "timeout out[" + mTimeout + "]";
                }
                mOperation.onError(mError, mErrorStr);
            } else {
                mOperation.onSuccess();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-connected state records error 3 with the state name, but only
            // STATE_DISCONNECTED ends the task. STATE_DISCONNECTING, for example, only records the
            // error, and the task is left running.
            if (BluetoothProfile.STATE_CONNECTED != newState) {
                mError = 3;
                mErrorStr = "new state:" + Util.toBtProfileStateString(newState);
            }

            if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                resultReady(false);
            }
        }

        /**
         * The remaining callbacks do nothing, so each subclass overrides only the callback that
         * completes it.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            /** empty */
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            /** empty */
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            /** empty */
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            /** empty */
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            /** empty */
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            /** empty */
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            /** empty */
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            /** empty */
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            /** empty */
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {

        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {

        }
    }

    /**
     * Writes the queued bytes to a characteristic and takes its result from onCharacteristicWrite.
     */
    public class WriteTask extends BaseTask {
        public final BluetoothGattCharacteristic character;
        public final byte[] data;

        public WriteTask(long timeout, Operation op) {
            super(timeout, op);
            this.character = (BluetoothGattCharacteristic) ((Object[]) op.para)[0];
            this.data = (byte[]) ((Object[]) op.para)[1];
        }

        @Override
        public void doAction() {
            // A disconnected channel fails at once with code 3 and never touches the GATT.
            if (BluetoothProfile.STATE_DISCONNECTED == mState) {
                mOperation.onError(3, "channel is disconnected.");
                resultReady(false);
                return;
            }

            // The bytes are stored on the characteristic object first because the GATT write sends
            // the characteristic's current value.
            character.setValue(data);
            GattHelper.writeCharacteristic(mGatt, character);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            // GATT_SUCCESS ends the task as a success. Any other status is reported as error 3
            // with the status text before the task ends with false.
            boolean result = (BluetoothGatt.GATT_SUCCESS == status);
            if (result) {
                resultReady(true);
            } else {
                mOperation.onError(3, Util.toGattOperateStatusString(status));
                resultReady(false);
            }
        }
    }

    /**
     * Turns indications on or off. The descriptor value is chosen from enable, notification for
     * the characteristic is set locally, then the descriptor write is sent, and onDescriptorWrite
     * completes the task.
     */
    public class EnableIndicationTask extends BaseTask {
        public final boolean enable;
        public final BluetoothGattCharacteristic character;

        public EnableIndicationTask(long timeout, Operation op) {
            super(timeout, op);

            this.enable = (Boolean) ((Object[]) op.para)[0];
            this.character = (BluetoothGattCharacteristic) ((Object[]) op.para)[1];
        }

        @Override
        public void doAction() {
            // Each of the three early exits reports error 3 and ends with false: a disconnected
            // channel, a null characteristic, or a characteristic lacking the
            // DESCRIPTOR_CHARA_CONFIG descriptor.
            if (BluetoothProfile.STATE_DISCONNECTED == mState) {
                mOperation.onError(3, "channel is disconected.");
                resultReady(false);
                return;
            }

            if (null == character) {
                mOperation.onError(3, "characteristic is null.");

                Log.w(TAG, "characteristic is null.");
                resultReady(false);
                return;
            }

            BluetoothGattDescriptor descriptor = character.getDescriptor(BtUuid.DESCRIPTOR_CHARA_CONFIG);
            if (null == descriptor) {
                String errorMsg = "descriptor is null, uuid:" + BtUuid.toShortUuid(BtUuid.DESCRIPTOR_CHARA_CONFIG);
                mOperation.onError(3, errorMsg);

                Log.w(TAG, errorMsg);
                resultReady(false);
                return;
            }

            // Android doc, you need to write the ENABLE_NOTIFICATION_VALUE,
            //      ENABLE_INDICATION_VALUE, or DISABLE_NOTIFICATION_VALUE value
            //      to BluetoothGattDescriptor prior to calling this.

            // set Descriptor Value.
            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            } else {
                // Disabling writes DISABLE_NOTIFICATION_VALUE, the one Android value that turns
                // off both indications and notifications.
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            // stage 1. set notification.
            GattHelper.setCharacteristicNotification(mGatt, character, enable);

            // stage 2. write descriptor
            GattHelper.writeDescriptor(mGatt, descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            // The task result comes only from this descriptor write status. A failed status is
            // reported as error 3 before resultReady(false).
            boolean result = BluetoothGatt.GATT_SUCCESS == status;
            if (!result) {
                mOperation.onError(3, Util.toGattOperateStatusString(status));
            }

            resultReady(result);
        }

    }

    /**
     * Same flow as EnableIndicationTask, except that enabling writes ENABLE_NOTIFICATION_VALUE
     * instead of ENABLE_INDICATION_VALUE.
     */
    public class EnableNotificationTask extends BaseTask {
        public final boolean enable;
        public final BluetoothGattCharacteristic character;

        public EnableNotificationTask(long timeout, Operation op) {
            super(timeout, op);
            this.enable = (Boolean) ((Object[]) op.para)[0];
            this.character = (BluetoothGattCharacteristic) ((Object[]) op.para)[1];
        }

        @Override
        public void doAction() {
            // The early exits mirror the indication task: a disconnected channel, a null
            // characteristic or a missing descriptor reports error 3 and ends with false.
            if (BluetoothProfile.STATE_DISCONNECTED == mState) {
                mOperation.onError(3, "channel is disconected.");
                resultReady(false);
                return;
            }

            if (null == character) {
                mOperation.onError(3, "characteristic is null.");

                Log.w(TAG, "characteristic is null.");
                resultReady(false);
                return;
            }

            BluetoothGattDescriptor descriptor = character.getDescriptor(BtUuid.DESCRIPTOR_CHARA_CONFIG);
            if (null == descriptor) {
                String errorMsg = "descriptor is null, uuid:" + BtUuid.toShortUuid(BtUuid.DESCRIPTOR_CHARA_CONFIG);
                mOperation.onError(3, errorMsg);

                Log.w(TAG, errorMsg);
                resultReady(false);
                return;
            }

            // Android doc, you need to write the ENABLE_NOTIFICATION_VALUE,
            //      ENABLE_INDICATION_VALUE, or DISABLE_NOTIFICATION_VALUE value
            //      to BluetoothGattDescriptor prior to calling this.

            // set Descriptor Value.
            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }

            GattHelper.setCharacteristicNotification(mGatt, character, enable);

            GattHelper.writeDescriptor(mGatt, descriptor);
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);

            // Completes from the descriptor write status exactly as the indication task does.
            boolean result = BluetoothGatt.GATT_SUCCESS == status;
            if (!result) {
                mOperation.onError(3, Util.toGattOperateStatusString(status));
            }

            resultReady(result);
        }
    }

    /**
     * Registered in the constructor and removed in close, so mState follows each connection change
     * the root callback delivers while the channel is open.
     */
    public class GattStateCallback extends NoopBluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            mState = newState;
        }
    }

}
