/*
 * Carries Breeze messages over a GATT connection in both directions. Outgoing messages are queued
 * as operations, and each one runs as a WriteMessageRspTask. That task writes the message's PDUs
 * to a chosen characteristic one at a time, waits for each write callback before the next, and
 * waits for a matching reply when one is required. Incoming characteristic changes go through
 * MessageAssemblerCallback into the assembler. Each finished message is handed, under mLock, to
 * every registered OnMessageCallback, and a running task registers itself there so it can see
 * replies.
 */
package com.aliyun.iot.breeze;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.aliyun.iot.ble.BleChannel;
import com.aliyun.iot.ble.BleDevice;
import com.aliyun.iot.ble.GattHelper;
import com.aliyun.iot.ble.IChannel;
import com.aliyun.iot.ble.NoopBluetoothGattCallback;
import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.api.SendConfig;
import com.aliyun.iot.breeze.fragment.BreezeMessage;
import com.aliyun.iot.breeze.fragment.BreezePdu;
import com.aliyun.iot.breeze.util.BreezeCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 该类为通信辅助类,请勿在业务代码中使用
 */
public class BreezeChannel extends BleChannel {
    public static final String TAG = BreezeChannel.class.getSimpleName();
    public final MessageAssemblerCallback mAssemblerCallback;
    public BreezeMessage.Assembler mAssembler;
    public static final boolean DEUBG_INCORRECT_SEQ = false;

    /**
     * Operation codes checked in onProcess. Both writeMessage variants queue MSG_WRITE_MESSAGE_RSP
     * and differ only in the needRsp flag they set.
     */
    public static final int MSG_WRITE_MESSAGE = 500 + 5;
    public static final int MSG_WRITE_OTA = 500 + 7;
    public static final int MSG_WRITE_SYS = 500 + 8;
    public static final int MSG_WRITE_MESSAGE_RSP = 500 + 9;

    /**
     * Fallback task timeout in milliseconds, used when SendConfig.timeoutMs is zero or negative.
     */
    public static final int WRITE_TIMEOUT = 7000;

    public static final boolean DEBUG_LOCAL = true ;

    /**
     * The assembler is owned by this channel. Its listener is set so each reassembled message
     * reaches dispatchRcvdMessage, and the hook added to the root callback is what feeds it bytes.
     */
    public BreezeChannel(BleDevice device, BreezeMessage.Assembler feature) {
        super(device);
        mAssembler = feature;
        mAssembler.setListener(new BreezeMessage.Assembler.OnDataReadyListener() {
            @Override
            public void onMessageReady(BreezeMessage msg) {
                dispatchRcvdMessage(msg);
            }
        });

        mAssemblerCallback = new MessageAssemblerCallback();
        getRootCallback().addCallback(mAssemblerCallback);
    }

    public void attachCipher(BreezeCipher cipher) {
        this.mAssembler.setCipher(cipher);
    }

    /**
     * Unhooks the assembler from the root callback after the base close, so later notifications
     * are no longer reassembled for this channel.
     */
    @Override
    public void close() {
        super.close();

        getRootCallback().removeCallback(mAssemblerCallback);
    }

    /**
     * Write operations run here as a WriteMessageRspTask and are reported as handled.
     * MSG_WRITE_OTA is only logged and, like every other code, falls through to the base class.
     */
    @Override
    public boolean onProcess(Operation op) {
        switch (op.msg) {
            case MSG_WRITE_MESSAGE_RSP:
                WriteMessageRspTask task = new WriteMessageRspTask(op);
                task.execute();
                return true;
            case MSG_WRITE_OTA:
                Log.w(TAG, "MSG_WRITE_OTA not impl.");
                break;
        }
        return super.onProcess(op);
    }

    /**
     * Guards mMessageCallbacks. Add, remove and dispatch all hold it, so registrations from other
     * threads wait until delivery of the current message ends.
     */
    public Object mLock = new Object();
    /**
     * Created lazily on the first add; null means no callback has ever been registered.
     */
    public List<Breeze.OnMessageCallback> mMessageCallbacks;

    public void addOnMessageCallback(Breeze.OnMessageCallback cb) {
        synchronized (mLock) {
            Log.d(TAG, "addOnMessageCallback. cb:" + cb);
            if (null == mMessageCallbacks) {
                mMessageCallbacks = new ArrayList<Breeze.OnMessageCallback>();
            }
            mMessageCallbacks.add(cb);
        }
    }

    public void removeOnMessageCallback(Breeze.OnMessageCallback cb) {
        synchronized (mLock) {
            Log.d(TAG, "removeOnMessageCallback. cb:" + cb);
            if (null != mMessageCallbacks) {
                mMessageCallbacks.remove(cb);
            }
        }
    }

    /**
     * Each registered callback is invoked synchronously, in registration order, on the assembler's
     * calling thread while mLock is held.
     */
    public void dispatchRcvdMessage(BreezeMessage msg) {
        synchronized (mLock) {
            Log.d(TAG, "dispatchRcvdMessage");
            if (mMessageCallbacks != null) {
                int count = mMessageCallbacks.size();
                for (int i = 0; i < mMessageCallbacks.size(); i++) {
                    Breeze.OnMessageCallback cb = mMessageCallbacks.get(i);
                    Log.d(TAG, "[" + (i + 1) + "/" + count + "]dispatchRcvdMessage cb:" + cb);
                    cb.onMessage(msg);
                }
            }
        }
    }

    @Deprecated
    public boolean writeMessage(BreezeMessage msg, IChannel.OperationCallback cb) {
        return writeMessage(msg, cb, new SendConfig());
    }

    /**
     * A null queue is treated as a closed channel, and cb gets error 3 at once. Otherwise needRsp
     * is false, so the task ends after the last PDU write, and cb travels with the Operation.
     */
    public boolean writeMessage(BreezeMessage msg, IChannel.OperationCallback cb, SendConfig config) {
        if (null == mQueue) {
            if (cb != null) {
                cb.onOpError(3, "channel has closed");
            }
            return false;
        }

        ParametersWraper wraper = new ParametersWraper();
        wraper.needRsp = false;
        wraper.requestMessage = msg;
        wraper.rspCallback = null;
        wraper.sendConfig = config;
        Operation op = new Operation(MSG_WRITE_MESSAGE_RSP, wraper, cb);
        mQueue.add(op);
        return true;
    }

    @Deprecated
    public boolean writeMessage(BreezeMessage msg, IBreezeDevice.ResponseCallback rspCb) {
        return writeMessage(msg, rspCb, new SendConfig());
    }

    /**
     * Uses the same queueing with needRsp true. The task waits for a reply carrying the same
     * message ID, and rspCallback receives code 1 with the payload or an error code. The Operation
     * gets a no-op callback, so rspCallback is the only outlet; a closed channel reports code 3
     * with null at once.
     */
    public boolean writeMessage(BreezeMessage msg, IBreezeDevice.ResponseCallback rspCb, SendConfig config) {
        if (null == mQueue) {
            if (rspCb != null) {
                rspCb.onResponse(3, null);
            }
            return false;
        }

        ParametersWraper wraper = new ParametersWraper();
        wraper.needRsp = true;
        wraper.requestMessage = msg;
        wraper.rspCallback = rspCb;
        wraper.sendConfig = config;
        Operation op = new Operation(MSG_WRITE_MESSAGE_RSP, wraper, new IChannel.OperationCallback() {
            @Override
            public void onOpSuccess() {

            }

            @Override
            public void onOpError(int error, String info) {

            }
        });
        mQueue.add(op);
        return true;
    }

    /**
     * Added to the root GATT callback by the constructor. It passes every characteristic change to
     * the assembler without filtering by UUID.
     */
    public class MessageAssemblerCallback extends NoopBluetoothGattCallback {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Debug only: parses the raw value a second time just to log it, with error PDUs at
            // warning level.
            if (Config.DEBUG_BREEZE_PROTOCOL) {
                BreezePdu pdu = BreezePdu.parse(characteristic.getValue());
                StringBuilder builder = new StringBuilder();
                com.aliyun.iot.breeze.util.Util.dump(builder, 9, pdu);
                String value = "rcvd pdu:" + pdu + "\n" + builder.toString();
                if (pdu.getCmdType() == BreezePdu.CMD_ERROR) {
                    com.aliyun.iot.ble.util.Log.w(TAG, value);
                } else {
                    com.aliyun.iot.ble.util.Log.i(TAG, value);
                }
            }

            if (null != characteristic) {
                byte[] value = characteristic.getValue();
                // Null or empty values are dropped, so the assembler only receives non-empty
                // frames.
                if (null != value && value.length > 0 && null != mAssembler) {
                    mAssembler.feedData(value);
                }
            }

        }
    }

    /**
     * Puts one PDU's bytes into the characteristic. A zero frame length always yields just the
     * leading 4 bytes. An unencrypted PDU is cut to 4 plus its frame length (frame length 10 gives
     * 14 bytes), while an encrypted PDU with a non-zero frame length is written whole.
     */
    public static void setValue(BluetoothGattCharacteristic c, BreezePdu pdu) {
        boolean cipherEnabled = pdu.encrypt();
        byte[] data = pdu.getFrameLength() == 0 ? Arrays.copyOfRange(pdu.getPduData(), 0, 4) :
                pdu.getPduData();
        data = cipherEnabled ? data : Arrays.copyOfRange(data, 0, 4 + pdu.getFrameLength());
        c.setValue(data);

    }

    /**
     * Runs one queued write. It registers as a message listener before acting, writes the PDUs in
     * order, then either finishes or waits for the reply, and unregisters in onPostAction.
     */
    public class WriteMessageRspTask extends BaseTask implements Breeze.OnMessageCallback {
        public final BreezeMessage requestMessage;
        public final IBreezeDevice.ResponseCallback rspCallback;
        /**
         * Index of the PDU whose write is currently in flight.
         */
        public int pduIndex;
        /**
         * Set by resultReady; once true, later write callbacks no longer chain PDUs.
         */
        public boolean mTaskHasComplete;
        /**
         * Message ID of the first PDU, compared against replies.
         */
        public int msgId;
        /**
         * Reply payload handed to rspCallback on success; stays null when no reply is needed.
         */
        public byte[] response;
        public final BluetoothGattCharacteristic charactor;
        public boolean needRsp;
        public BreezePdu pdu;

        public WriteMessageRspTask(Operation op) {
            super(0, op);
            ParametersWraper wraper = (ParametersWraper) op.para;
            this.requestMessage = wraper.requestMessage;
            this.rspCallback = wraper.rspCallback;
            this.needRsp = wraper.needRsp;
            // For example, timeoutMs 0 or -1 gives 7000 ms.
            mTimeout = wraper.sendConfig.timeoutMs;
            if (mTimeout <= 0) {
                mTimeout = WRITE_TIMEOUT;
            }

            Log.d(TAG, "shortCharacterUuid:" + wraper.sendConfig.shortCharacterUuid);
            Log.d(TAG, "mTimeout          :" + mTimeout);

            pdu = requestMessage.getFirstPdu();

            // A short service UUID in the config replaces the default service for every
            // characteristic lookup below.
            UUID serviceUuid = BtUuid.SERVICE_ALI;
            if (!TextUtils.isEmpty(wraper.sendConfig.shortServiceUuid)) {
                serviceUuid = Util.toUuid(wraper.sendConfig.shortServiceUuid);
            }

            // 按命令类型或指定的短UUID选择写入的特征
            if (pdu.getCmdType() == BreezePdu.CMD_OTA_SEND_PACKET || "fed7".equalsIgnoreCase(wraper.sendConfig.shortCharacterUuid)) {
                // OTA packets always go to the write-without-response characteristic whatever
                // short UUID is set, and its write type is switched to match.
                charactor = Util.find(getGatt(), serviceUuid, BreezeUuid.CHARACTERISTIC_WRITE_NO_RSP);
                if (null != charactor) {
                    charactor.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
            } else if ("fed5".equalsIgnoreCase(wraper.sendConfig.shortCharacterUuid) ||
                       TextUtils.isEmpty(wraper.sendConfig.shortCharacterUuid)) {
                // A null or empty short UUID falls back to the normal write characteristic.
                charactor = com.aliyun.iot.ble.util.Util.find(getGatt(), serviceUuid, BreezeUuid.CHARACTERISTIC_WRITE);
            } else if ("fed4".equalsIgnoreCase(wraper.sendConfig.shortCharacterUuid)) {
                charactor = Util.find(getGatt(), serviceUuid, BreezeUuid.CHARACTERISTIC_READ);
            } else if ("fed6".equalsIgnoreCase(wraper.sendConfig.shortCharacterUuid)) {
                charactor = Util.find(getGatt(), serviceUuid, BreezeUuid.CHARACTERISTIC_INDICATE);
            } else if ("fed8".equalsIgnoreCase(wraper.sendConfig.shortCharacterUuid)) {
                charactor = Util.find(getGatt(), serviceUuid, BreezeUuid.CHARACTERISTIC_NOTIFY);
            } else {
                // Any other short UUID is converted and looked up. If the lookup returns null,
                // doAction reports error 3.
                charactor = Util.find(getGatt(), serviceUuid, Util.toUuid(wraper.sendConfig.shortCharacterUuid));
            }
        }

        /**
         * Registers for incoming messages before any PDU is written, so a reply arriving right
         * after the last write is not missed.
         */
        @Override
        public void onPrepareAction() {
            super.onPrepareAction();
            addOnMessageCallback(this);
        }

        /**
         * Fails with code 3 when disconnected or when no characteristic was found. Otherwise it
         * writes only the first PDU, and the rest follow from onCharacteristicWrite.
         */
        @Override
        public void doAction() {
            if (getState() == BluetoothProfile.STATE_DISCONNECTED) {
                mOperation.onError(3, "channel is disconnected.");
                resultReady(false);
                return;
            }

            if (null == charactor) {
                mOperation.onError(3, "character is null");
                resultReady(false);
                return;
            }

            pduIndex = 0;

            // The ID comes from the first PDU, and a reply must carry the same ID.
            msgId = requestMessage.getPdus().get(0).getMsgId();
            setValue(charactor, requestMessage.getPdus().get(pduIndex));
            GattHelper.writeCharacteristic(getGatt(), charactor);
        }


        /**
         * Chains the writes: each successful callback either ends the task (last PDU, no reply
         * needed) or writes the next PDU. With 3 PDUs, writes go out for index 0, 1, 2, and the
         * callback for index 2 finishes or leaves the task waiting. A non-success status does
         * nothing here.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS && !mTaskHasComplete) {
                if (pduIndex == requestMessage.getPdus().size() - 1) {
                    // last pdu write success complete
                    if (!needRsp) {
                        resultReady(true);
                    }
                } else {
                    // The link is checked between PDUs, so a partly sent message stops with error
                    // 3.
                    if (getState() == BluetoothProfile.STATE_DISCONNECTED) {
                        mOperation.onError(3, "channel is disconnected.");
                        resultReady(false);
                        return;
                    }
                    pduIndex++;
                    pdu = requestMessage.getPdus().get(pduIndex);
                    setValue(characteristic, pdu);
                    GattHelper.writeCharacteristic(getGatt(), charactor);
                }
            }
        }

        /**
         * Called under the channel's mLock for every assembled message while this task is
         * registered, unrelated traffic included.
         */
        @Override
        public void onMessage(BreezeMessage message) {
            //response
            int rspMsgId = message.getPdus().get(0).getMsgId();
            int rspCmdType = message.getPdus().get(0).getCmdType();
            int requestCmdType = requestMessage.getFirstPdu().getCmdType();

            // An error command from the device fails the task whatever its ID.
            if (rspCmdType == BreezePdu.CMD_ERROR) {
                com.aliyun.iot.ble.util.Log.w(TAG, "收到设备\"异常指令通知\"" + " cmd:" + rspCmdType);
                resultReady(false);
            }

            if (needRsp) {
                // Only REQUEST to RESPONSE and SYS to SYS_RSP pairs count as replies; other
                // message types are logged and the task keeps waiting.
                boolean isResponseToRequest = (requestCmdType == BreezePdu.CMD_REQUEST) && (BreezePdu.CMD_RESPONSE == rspCmdType);

                boolean isResponseToSys = (requestCmdType == BreezePdu.CMD_SYS) && (BreezePdu.CMD_SYS_RSP == rspCmdType);

                if (isResponseToRequest || isResponseToSys) {
                    // A reply of the right type but a different ID fails the task rather than
                    // waiting further.
                    if (msgId == rspMsgId) {
                        response = message.getPayload();
                        resultReady(true);
                    } else {
                        Log.w(TAG, "expected msgid:" + msgId + " but rcvd:" + rspMsgId);
                        resultReady(false);
                    }
                } else {
                    //unrelate message
                    Log.w(TAG, "rcvd un-match message. requestCmdType:" + requestCmdType + " responseCmdType:" + rspCmdType);
                }
            }
        }

        /**
         * Unregisters from the message list and reports on the UI handler. Only response-mode
         * writes have a rspCallback to call, with code 1 and the payload on success.
         */
        @Override
        public void onPostAction(boolean success) {
            super.onPostAction(success);
            removeOnMessageCallback(this);

            if (success) {
                Breeze.runOnUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (needRsp && rspCallback != null) {
                            rspCallback.onResponse(1, response);
                        }
                    }
                });
            } else {
                Breeze.runOnUiHandler(new Runnable() {
                    @Override
                    public void run() {
                        if (needRsp && rspCallback != null) {
                            // A timeout overrides the stored error with code 2.
                            if (mTimeIsOut) {
                                mError = 2;
                            }
                            rspCallback.onResponse(mError, null);
                        }
                    }
                });
            }
        }

        /**
         * Marks completion after the base handling, so pending write callbacks stop chaining PDUs.
         */
        @Override
        public void resultReady(boolean success) {
            super.resultReady(success);
            this.mTaskHasComplete = true;
        }
    }

    /**
     * Carries the writeMessage arguments through Operation.para into the task constructor.
     */
    public static class ParametersWraper {
        public BreezeMessage requestMessage;
        public IBreezeDevice.ResponseCallback rspCallback;
        public boolean needRsp;
        public SendConfig sendConfig;
    }
}
