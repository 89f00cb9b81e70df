/*
 * Runs a firmware update of a Breeze BLE device over its message channel as a chain of wait tasks,
 * each started with execute() and judged by the boolean it returns. The flow queries the version,
 * checks OTA support in the scan record, and requests the upgrade with the file length and CRC. It
 * then streams the file in chunks driven by the device's received-length reports, asks for a
 * firmware check, and finally rescans and reconnects to the same MAC. The check tasks snapshot the
 * old device's listeners into the outer fields, and the reconnect task moves them onto the new
 * connection, so the check must run first. Analytics events are sent at each stage.
 */
package com.aliyun.iot.breeze.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ble.BleChannel;
import com.aliyun.iot.ble.IBluetoothGattCallback;
import com.aliyun.iot.ble.IChannel;
import com.aliyun.iot.ble.dependence.AbsWaitTask;
import com.aliyun.iot.ble.util.BluetoothGattCompat;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.AnalyticsAgent;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.BreezeDevice;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.SpeedGattCallback;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.fragment.BreezeMessage;
import com.aliyun.iot.breeze.fragment.BreezePdu;
import com.aliyun.iot.breeze.ut.OTAUTTransmitPackCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OTAChannel implements IOTAChannel {

    /**
     * Event names passed to AnalyticsAgent.sendSafely at each stage. Every OTA_FAILED event
     * carries a "code" entry holding one of the REASON values below.
     */
    public static final String OTA_SUCCESS = "BLE_otachannel_otaSuccess";
    public static final String OTA_FAILED = "BLE_otachannel_otaFailed";
    public static final String START_OTA = "BLE_otachannel_otaStart";
    public static final String START_TRANSMIT = "BLE_otachannel_otaStartTransmit";
    public static final String TRANSMIT_SUCCESS = "BLE_otachannel_otaTransmitSuccess";
    public static final String TRANSMIT_FAILED = "BLE_otachannel_otaTransmitFailed";

    /**
     * Codes sent with OTA_FAILED. Code 1 comes from preCheckUpgrade, 3 from a denied or failed
     * upgrade request, 4 from startUpgrade when the firmware check does not pass, and 5 when
     * reconnecting after reboot fails.
     */
    public static final String REASON_DEVICE_NOT_SUPPORT = "1";
    public static final String REASON_OTA_PACKAGE_ERROR = "2";
    public static final String REASON_DEVICE_NOT_ALLOWED = "3";
    public static final String REASON_OTA_PACKAGE_VERIFY_ERROR = "4";
    public static final String REASON_FAILED_AFTER_REBOOT = "5";
    /**
     * Key under which SendOtaDataTask reports the firmware byte count with START_TRANSMIT.
     */
    public static final String PARAM_OTA_SIZE = "ota-firmware-size";

    public static final boolean ENABLE_STAT = true;

    /**
     * Number of PDUs in one transfer session. A session spans per-PDU payload length × 16 bytes,
     * and SendOtaDataTask tops up to that boundary.
     */
    public static final int PDU_PER_OTA_SESSION = 16;
    /**
     * Ten seconds. This is the GetVersion limit and also the watchdog delay between packet-info
     * replies in SendOtaDataTask.
     */
    public static final long TIMEOUT = 10000;
    public static final boolean DEBUG_SEND_OTA_DATA = false;
    public static final boolean DEBUG_LOCAL = true;
    public static final boolean DEBUG_SPEED = false;

    public static final String TAG = "OTAChannel";
    /**
     * Static, so they count across every OTAChannel in the process. They feed only the
     * success/total log line in startUpgrade.
     */
    public static int sOTA_SUCCESS_COUNT;
    public static int sOTA_COUNT;
    /**
     * The device these tasks talk to. After a successful reconnect, ReScanAndWait26Task calls
     * replaceWith on this same object, so holders of the reference keep working.
     */
    public BreezeDevice mDevice;
    public WaitDeviceCheckSumTask mWaitDeviceCheckSumTask;
    public SendOtaDataTask mSendDataTask;

    /**
     * Captured once at construction because the device is closed and rediscovered after reboot.
     * ReScanAndWait26Task matches scan results against this MAC.
     */
    public final String mOriginMac;
    /**
     * Filled by AskDeviceCheckTask or WaitDeviceCheckSumTask before the device reboots.
     * ReScanAndWait26Task replays and re-registers these listeners on the new connection.
     */
    public List<IBluetoothGattCallback> mOldGattCbs;
    public List<IBreezeDevice.OnMessageCallback> mOldMessageCbs;

    /**
     * The cast means only BreezeDevice instances are accepted. Any other IBreezeDevice throws
     * ClassCastException here.
     */
    public OTAChannel(IBreezeDevice device) {
        this.mDevice = (BreezeDevice) device;
        this.mOriginMac = this.mDevice.getScanRecord().getMacWithColon();
    }

    @Override
    public void getCurrentVersion(IVersionCallback callback) {
        // The callback receives the version string, or null if no
        // CMD_OTA_QUERY_FIRMWARE_VERSION_RSP was seen.
        new GetVersion(TIMEOUT, mDevice, callback).execute();
    }

    @Override
    public void preCheckUpgrade(String expectedVersion, IPreCheckUpgrade callback) {
        // Support is read only from the advertised scan record, with no message sent. The callback
        // gets 0 when supported and -1 otherwise, with an empty message either way.
        boolean ok = mDevice.getScanRecord().supportOta();
        if (!ok && ENABLE_STAT) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("code", REASON_DEVICE_NOT_SUPPORT);
            AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
            AnalyticsAgent.sendSafely(OTA_FAILED, param);
        }
        callback.onCheckRes(ok ? 0 : -1, "");
    }

    @Override
    public void startTransmitPackage(String otaFile, String version, ITransmitPackCallback callback) {
        // Every result of this call is reported through the wrapper rather than the caller's
        // callback directly.
        ITransmitPackCallback packCallback = new OTAUTTransmitPackCallback(callback);
        // 30s超时
        RequestUpdateTask task = new RequestUpdateTask(30 * 1000,
                mDevice, otaFile, version);
        // The request task reads the file, sends its length and CRC, and gives true only when the
        // device answers with the allowed payload. An unreadable file also yields false, so the
        // caller then sees -2.
        boolean checkRet = task.execute();
        if (checkRet) {
            // The ten-minute limit covers the whole transfer, while the 10-second watchdog inside
            // the task limits each gap between device replies.
            mSendDataTask = new SendOtaDataTask(10 * 60 * 1000, mDevice, otaFile, packCallback);
            mSendDataTask.execute();
        } else {
            // -2 separates a refused request from transfer failures, which SendOtaDataTask reports
            // as -1.
            packCallback.onTransmitRes(-2, "device deny this upgrade request.");
            if(ENABLE_STAT) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("code", REASON_DEVICE_NOT_ALLOWED);
                AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
                AnalyticsAgent.sendSafely(OTA_FAILED, param);
            }
        }
    }

    @Override
    public void startUpgrade(IUpgradeCallback callback) {
        Log.d(TAG, "startUpgrade. callback:" + callback + " thread:" + Thread.currentThread());
        // Incremented before the check, so the logged ratio counts attempts that failed at any
        // stage.
        ++sOTA_COUNT;
        // This task must finish first: its doAction snapshots the listeners that the reconnect
        // task later moves onto the new connection. It gives true when the device disconnects
        // after the check.
        AskDeviceCheckTask task = new AskDeviceCheckTask(180 * 1000, mDevice, callback);
        boolean ret = task.execute();
        if (ret) {
            // 等待升级后重新连接成功
            ReScanAndWait26Task upgradeTask = new ReScanAndWait26Task(180 * 1000, mDevice, mOriginMac, callback);
            // The upgrade callback is reported from this task's onPostAction, 0 on success and -1
            // on failure. This branch therefore only records statistics.
            boolean ok = upgradeTask.execute();
            if(ok) {
                ++ sOTA_SUCCESS_COUNT;
                if (ENABLE_STAT) {
                    Map<String, String> param = new HashMap<String, String>();
                    AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
                    AnalyticsAgent.sendSafely(OTA_SUCCESS, param);
                }
            }else{
                if (ENABLE_STAT) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("code", REASON_FAILED_AFTER_REBOOT);
                    AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
                    AnalyticsAgent.sendSafely(OTA_FAILED, param);
                }
            }
            Log.d(TAG, "ota statistics:" + sOTA_SUCCESS_COUNT + "/" + sOTA_COUNT);
        } else {
            // When the device reported a failed check, AskDeviceCheckTask has already sent -2.
            // This guard keeps the callback from hearing a second result, while a timeout or other
            // failure still gets -1.
            if (!task.mCheckFailed) {
                callback.onUpgradeRes(-1, "");
            }
            if(ENABLE_STAT){
                Map<String, String> param = new HashMap<String, String>();
                param.put("code", REASON_OTA_PACKAGE_VERIFY_ERROR);
                AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
                AnalyticsAgent.sendSafely(OTA_FAILED, param);
            }
        }
    }

    @Override
    public void startWaitDeviceChecksum(IChecksumCallback callback) {
        ALog.d(TAG, "startWaitDeviceCheckSum callback:" + callback);
        // A new task is built on each call and kept in a field so stopWaitDeviceChecksum can
        // cancel it from another call.
        mWaitDeviceCheckSumTask = new WaitDeviceCheckSumTask(30*1000, mDevice, callback);
        mWaitDeviceCheckSumTask.execute();
    }

    @Override
    public void stopTransmitPackage() {
        // Does nothing if no transfer has started. The field is not cleared, so a later call stops
        // the same task again.
        if(mSendDataTask != null) {
            mSendDataTask.stop();
        }
    }

    @Override
    public void stopWaitDeviceChecksum() {
        ALog.d(TAG, "stopWaitDeviceCheckSum mWaitDeviceCheckSumTask:" + mWaitDeviceCheckSumTask);
        if(mWaitDeviceCheckSumTask != null) {
            mWaitDeviceCheckSumTask.stop();
            // Clearing the field makes a second stop call a no-op.
            mWaitDeviceCheckSumTask = null;
        }
    }

    /**
     * Sends a version query and completes on the matching response. The reply payload becomes the
     * version text.
     */
    public static class GetVersion extends BaseTask {
        public String mVersion;
        public final IVersionCallback mCallback;

        public GetVersion(long timeout, BreezeDevice device, IVersionCallback callback) {
            super(timeout, device);
            this.mCallback = callback;
        }

        @Override
        public void doAction() {
            super.doAction();
            if(ENABLE_STAT) {
                Map<String, String> param = new HashMap<String, String>();
                AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
                AnalyticsAgent.sendSafely(START_OTA, param);
            }
            // Only a write error ends the task early. A successful write just waits for the RSP
            // message in onMessage.
            mDevice.getChannel().writeMessage(mDevice.newMessage(BreezePdu.CMD_OTA_QUERY_FIRMWARE_VERSION_REQ, BreezePdu.PAYLOAD_EMPTY), new IChannel.OperationCallback() {
                @Override
                public void onOpSuccess() {
                }

                @Override
                public void onOpError(int errorCode, String payload) {
                    Log.w(TAG, "send CMD_OTA_QUERY_FIRMWARE_VERSION_REQ fail");
                    resultReady(false);
                }
            });
        }

        @Override
        public void onMessage(BreezeMessage message) {
            super.onMessage(message);
            BreezePdu pdu = message.getFirstPdu();
            // Messages of other command types are ignored, so the task keeps waiting for the
            // response until its timeout.
            boolean ok = BreezePdu.CMD_OTA_QUERY_FIRMWARE_VERSION_RSP == pdu.getCmdType();
            if(ok) {
                // Decoded with the platform default charset, and the whole payload becomes the
                // version.
                mVersion = new String(message.getPayload());
                Log.d(TAG, "device version:" + mVersion);
                resultReady(true);
            }
        }

        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);
            // Called with whatever mVersion holds, so it is null when the task ended without a
            // response.
            mCallback.onVersion(mVersion);
        }
    }

    /**
     * Sends CMD_OTA_UPGRADE_REQ with version, firmware length and CRC, then waits for the device's
     * accept or refuse reply.
     */
    public static class RequestUpdateTask extends BaseTask {
        public String mOtaFile;
        public String mVersion;
        public int mLength;
        public long mCrc;

        public RequestUpdateTask(long timeout, BreezeDevice device, String otaFile, String version) {
            super(timeout, device);
            this.mVersion = version;
            this.mOtaFile = otaFile;
        }

        @Override
        public void doAction() {
            super.doAction();
            // The whole file is loaded into memory only to measure its length and CRC. A null read
            // fails the task without sending anything.
            byte[] data = Util.toByteArray(new File(mOtaFile));
            if (data == null) {
                resultReady(false);
                return;
            }
            this.mLength = data.length;
            // Only the low 16 bits of this value go on the wire, as toPayload shows.
            mCrc = Util.crc16ccitt_0xFFFF(data);
            Log.d(TAG, "request upgrade version:" + mVersion + " length:" + mLength + " crc:" + mCrc);
            sendMessage(BreezePdu.CMD_OTA_UPGRADE_REQ, toPayload());
        }

        @Override
        public void onMessage(BreezeMessage message) {
            super.onMessage(message);
            BreezePdu pdu = message.getPdus().get(0);
            Log.d(TAG, "onMessage data:" + Util.toHexString(pdu.getPduData()));
            boolean ok = BreezePdu.CMD_OTA_UPGRADE_RSP == pdu.getCmdType();
            if(ok){
                String payloadStr = new String(message.getPayload());
                // Both sides are turned into strings before comparing, so any payload other than
                // the allowed one counts as a refusal and completes the task with false.
                ok = new String(BreezePdu.PAYLOAD_UPGRADE_ALLOWED).equals(new String(payloadStr));
                if (ok) {
                    Log.v(TAG, "iot device agree upgrade.");
                }
                if(!ok){
                    Log.w(TAG, "iot device disagree upgrade.");
                }
                resultReady(ok);
            }
        }

        /**
         * Layout is the version bytes plus a 0 terminator, then the length as 4 bytes
         * little-endian, then the CRC as 2 bytes little-endian. For example, version "1.0" and
         * length 2500 (0x09C4) give 31 2E 30 00 C4 09 00 00 followed by the CRC low byte and high
         * byte.
         */
        public byte[] toPayload() {
            byte[] versionBytes = Util.append(mVersion.getBytes(), new byte[]{0});
            byte[] lengthBytes = new byte[4];
            int length = mLength;
            lengthBytes[3] = (byte) ((length >> 24) & 0xFF);
            lengthBytes[2] = (byte) ((length >> 16) & 0xFF);
            lengthBytes[1] = (byte) ((length >> 8) & 0xFF);
            lengthBytes[0] = (byte) (length & 0xFF);
            byte[] newData = Util.append(versionBytes, lengthBytes);
            byte[] crc = new byte[2];
            long crcVal = mCrc;
            crc[1] = (byte) ((crcVal >> 8) & 0xFF);
            crc[0] = (byte) (crcVal  & 0xFF);
            newData = Util.append(newData, crc);
            return newData;
        }
    }

    /**
     * Streams the firmware in chunks. Each CMD_OTA_RCVD_PACKET_INFO reply gives the byte count the
     * device holds, and the task sends from that offset up to the next session boundary. It
     * completes when the count reaches the file length.
     */
    public static class SendOtaDataTask extends BaseTask implements Runnable {

        public final File mFile;
        public final ITransmitPackCallback mCallback;
        public int mNextMsgId;
        public byte[] mFirmwareData;
        public Handler mHandler;
        public int mPayloadLengthPerPdu;
        public String errorStr;
        public AtomicBoolean mStop = new AtomicBoolean(false);
        public SpeedGattCallback mSpeed;

        public SendOtaDataTask(long timeout, BreezeDevice device, String otaFile, ITransmitPackCallback callback) {
            super(timeout, device);
            mFile = new File(otaFile);
            this.mCallback = callback;
            // If the advertised per-PDU length is smaller than the device's maximum payload
            // length, the maximum is used. For example, advertised 20 with maximum 100 gives 100,
            // so later session math never uses a length below the maximum.
            this.mPayloadLengthPerPdu = mDevice.getScanRecord().getPayloadLength();
            if(this.mPayloadLengthPerPdu < device.getMaxPayloadLen()){
                Log.w(TAG, "invalid payload length:" + this.mPayloadLengthPerPdu);
                this.mPayloadLengthPerPdu = device.getMaxPayloadLen();
                Log.w(TAG, "use default payload length:" + this.mPayloadLengthPerPdu);
            }
        }

        @Override
        public void doAction() {
            super.doAction();
            // Covers stop() being called before the task ran, so no thread is started and nothing
            // is sent.
            if(mStop.get()){
                errorStr = "sending has stopped.";
                resultReady(false);
                return;
            }
            // The thread exists only to run the watchdog (this Runnable). quitThread ends it in
            // stop() and onPostAction.
            HandlerThread thread = new HandlerThread("send-ota-data");
            thread.start();
            this.mHandler = new Handler(thread.getLooper());
            mFirmwareData = Util.toByteArray(mFile);
            if (mFirmwareData == null) {
                errorStr = "read ota file failed.";
                resultReady(false);
                return;
            }
            Map<String, String> param = new HashMap<String, String>();
            AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
            param.put(PARAM_OTA_SIZE, "" + mFirmwareData.length);
            AnalyticsAgent.sendSafely(START_TRANSMIT, param);

            // The first data chunk is not sent here. Asking for the last received PDU makes the
            // device answer with packet info, and onMessage sends from the reported offset, which
            // also resumes an interrupted transfer.
            sendMessage(BreezePdu.CMD_OTA_QUERY_LAST_RCVD_PDU, BreezePdu.PAYLOAD_EMPTY);
            // Watchdog: if no packet-info reply arrives within 10 seconds, run() fails the task.
            mHandler.postDelayed(this, TIMEOUT);
        }

        @Override
        public void onPrepareAction() {
            super.onPrepareAction();
        }

        @Override
        public void onMessage(BreezeMessage message) {
            super.onMessage(message);
            // Replies that arrive after stop() are not acted on, so no further chunk is sent.
            if(mStop.get()){
                errorStr = "sending has stopped.";
                resultReady(false);
                return;
            }
            BreezePdu pdu = message.getPdus().get(0);
            boolean ok = BreezePdu.CMD_OTA_RCVD_PACKET_INFO == pdu.getCmdType();
            byte[] payload = message.getPayload();
            if (ok) {
                // A valid reply cancels the pending watchdog before any chunk work, and a new one
                // is posted below only if more data remains.
                mHandler.removeCallbacks(this);
                RcvdPduInfo rcvdPduInfo = RcvdPduInfo.fromPayload(payload);
                if (rcvdPduInfo != null) {
                    // The device's received count decides completion. Reaching or passing the file
                    // length ends the task with true, and otherwise the next chunk starts at that
                    // count.
                    if(rcvdPduInfo.rcvdLength < mFirmwareData.length) {
                        final int offset = rcvdPduInfo.rcvdLength;
                        int totalSize = mFirmwareData.length / mPayloadLengthPerPdu;
                        // Progress is the percentage of bytes the device holds. For example, 2000
                        // of 2500 reports 80.
                        mCallback.onTransmitProgress((int) (((float) offset / mFirmwareData.length) * 100));

                        // Re-armed before sending, so a chunk that gets no reply within 10 seconds
                        // fails the task.
                        mHandler.postDelayed(this, TIMEOUT);

                        // 补齐当前OTA_session的剩余数据，信道支持大包时按更大的分段发送
                        int size = mPayloadLengthPerPdu * PDU_PER_OTA_SESSION;
                        // Fills up to the end of the current session. With 100-byte PDUs a session
                        // is 1600 bytes, and a received count of 2000 gives 2000 % 1600 = 400, so
                        // 1600 − 400 = 1200 bytes are sent.
                        int size2Send = size - rcvdPduInfo.rcvdLength % (mPayloadLengthPerPdu * PDU_PER_OTA_SESSION);
                        // Alternative size built from the device's maximum payload length, rounded
                        // down to a multiple of 16, times 16. With a maximum of 100 that is 6 × 16
                        // × 16 = 1536, minus 400 gives 1136, which is below 1200, so 1200 stays.
                        // The larger of the two is used.
                        int newSize2Send = mDevice.getMaxPayloadLen() / PDU_PER_OTA_SESSION * PDU_PER_OTA_SESSION * PDU_PER_OTA_SESSION
                                - rcvdPduInfo.rcvdLength % (mPayloadLengthPerPdu * PDU_PER_OTA_SESSION);
                        if(newSize2Send > size2Send){
                            size2Send = newSize2Send;
                        }
                        // 边界保护
                        size2Send = Math.min(size2Send, mFirmwareData.length - rcvdPduInfo.rcvdLength);
                        // The clamp keeps the last chunk inside the file. For a 2500-byte file
                        // with 2000 received, min(1200, 500) = 500, so bytes 2000 to 2499 are
                        // sent. The end index passed here is exclusive.
                        int toIndex = offset + size2Send;
                        sendOtaData(offset, toIndex);
                    } else {
                        Log.d(TAG, "current ota session has compete successfully.");
                        mCallback.onTransmitProgress(100);
                        resultReady(true);
                    }
                } else {
                    errorStr = "invalid pdu format" + Util.toHexString(payload);
                    Log.w(TAG, errorStr);
                    resultReady(false);
                }
            }
        }

        private void sendOtaData(int indexFrom, int indexTo) {
            if (mNextMsgId < 0) {
                mNextMsgId = BreezeMessage.nextMsgId();
            }
            // Copies the range as one message payload. Any splitting into PDUs is left to the
            // channel's message layer.
            byte[] payload = Arrays.copyOfRange(mFirmwareData, indexFrom, indexTo);
            sendMessage(BreezePdu.CMD_OTA_SEND_PACKET, payload);
        }

        @Override
        public void run() {
            errorStr = "sendOtaData timeout.";
            Log.w(TAG, errorStr);
            resultReady(false);
        }

        /**
         * Sets the flag first, so doAction and onMessage refuse further work even if they run
         * after this. It then ends the watchdog thread and reports failure.
         */
        public void stop() {
            mStop.set(true);
            quitThread();
            resultReady(false);
        }

        /**
         * Guards the case where doAction never ran and no handler exists.
         */
        private void quitThread(){
            if(mHandler != null && mHandler.getLooper() != null){
                mHandler.getLooper().quit();
            }
        }

        /**
         * Maps the outcome to 0 or -1, with errorStr as the message. errorStr holds the stop,
         * read, format or timeout reason, and is null for a failure that set none of them.
         */
        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);
            if(!result) {
                mCallback.onTransmitRes(-1, errorStr);
            }else{
                mCallback.onTransmitRes(0, "");
            }
            Map<String, String> param = new HashMap<String, String>();
            AnalyticsAgent.addDeviceParam(mDevice.getDescriptor(), param);
            if(!result){
                AnalyticsAgent.sendSafely(TRANSMIT_FAILED, param);
            }else{
                AnalyticsAgent.sendSafely(TRANSMIT_SUCCESS, param);
            }
            // Quits the watchdog looper in every outcome, so the thread started in doAction does
            // not outlive the task.
            quitThread();
        }
    }

    /**
     * Waits for the device's firmware check result after transfer and reports 0 or -1 to the
     * callback. It also completes when the connection drops.
     */
    public class WaitDeviceCheckSumTask extends BaseTask implements IBluetoothGattCallback {
        public IChecksumCallback mCallback;

        public WaitDeviceCheckSumTask(long timeout, BreezeDevice device, IChecksumCallback callback) {
            super(timeout, device);
            this.mCallback = callback;
        }

        @Override
        public void doAction() {
            super.doAction();
            // Copies the current GATT and message listeners into the outer fields, the same
            // snapshot AskDeviceCheckTask takes. The snapshot is a copy, so later changes to the
            // live lists do not alter it.
            mOldGattCbs = new ArrayList<IBluetoothGattCallback>();
            for(IBluetoothGattCallback callback : this.mDevice.getChannel().getRootCallback().getCallbacks()) {
                mOldGattCbs.add(callback);
            }
            mOldMessageCbs = new ArrayList<IBreezeDevice.OnMessageCallback>();
            for(IBreezeDevice.OnMessageCallback callback : this.mDevice.getCallbacks()) {
                mOldMessageCbs.add(callback);
            }
        }

        @Override
        public void onPrepareAction() {
            super.onPrepareAction();
            // Registers as a GATT listener so that a disconnect, as well as a check-result
            // message, completes the task.
            this.mDevice.getChannel().addGattCallback(this);
        }

        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);
            BleChannel channel = mDevice.getChannel();
            // Unregisters in every outcome and then calls refresh on the channel's current gatt.
            channel.removeGattCallback(WaitDeviceCheckSumTask.this);
            BluetoothGattCompat.refresh(channel.getGatt());
        }

        @Override
        public void onMessage(BreezeMessage message) {
            super.onMessage(message);
            List<BreezePdu> pdus = message.getPdus();
            int cmdType = pdus.get(0).getCmdType();
            byte[] payload = message.getPayload();
            boolean ok = BreezePdu.CMD_OTA_FIRMWARE_CHECK_RESULT == cmdType;
            if(ok){
                // Payloads are compared as strings against the OK payload, and anything else
                // reports -1.
                boolean checkOk = new String(BreezePdu.PAYLOAD_FIREMEWARE_CHECK_OK).equals(new String(payload));
                Log.d(TAG, "WaitDeviceCheckSumTask check result:" + checkOk);
                if (mCallback != null) {
                    mCallback.onResult(checkOk ? 0 : -1, "");
                }
                // Completes with true whether the check passed or failed. The pass or fail outcome
                // goes only through the callback.
                resultReady(true);
            }
        }

        /**
         * Nulling the callback first means a result arriving after stop is not reported. The task
         * then completes with false.
         */
        public void stop() {
            this.mCallback = null;
            resultReady(false);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor characteristic, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor characteristic, int status) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A disconnect counts as success here, with no check result reported to the callback.
            if(newState == BluetoothGatt.STATE_DISCONNECTED){
                resultReady(true);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    }

    /**
     * Tells the device transfer is complete and asks it to verify the firmware, after snapshotting
     * listeners for the reconnect. It ends with false on a failed check and with true when the
     * device disconnects.
     */
    public class AskDeviceCheckTask extends BaseTask implements IBluetoothGattCallback {

        public IUpgradeCallback mCallback;
        public boolean mCheckFailed;
        public static final boolean FORCE_CLOSE = false;

        public AskDeviceCheckTask(long timeout, BreezeDevice device, IUpgradeCallback callback) {
            super(timeout, device);
            this.mCallback = callback;
        }

        @Override
        public void doAction() {
            super.doAction();
            // These snapshots are what ReScanAndWait26Task later replays and re-adds on the new
            // connection, so they must be taken before the device goes away.
            mOldGattCbs = new ArrayList<IBluetoothGattCallback>();
            for(IBluetoothGattCallback callback : this.mDevice.getChannel().getRootCallback().getCallbacks()) {
                mOldGattCbs.add(callback);
            }
            mOldMessageCbs = new ArrayList<IBreezeDevice.OnMessageCallback>();
            for(IBreezeDevice.OnMessageCallback callback : this.mDevice.getCallbacks()) {
                mOldMessageCbs.add(callback);
            }

            // The single byte 0x01 is the fixed payload of this command.
            sendMessage(BreezePdu.CMD_OTA_SENT_COMPLETED_AND_CHECK_FIRMWARE, new byte[]{0x01});
        }

        @Override
        public void onPrepareAction() {
            super.onPrepareAction();
            this.mDevice.getChannel().addGattCallback(this);
        }

        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);
            BleChannel channel = mDevice.getChannel();
            channel.removeGattCallback(AskDeviceCheckTask.this);
            BluetoothGattCompat.refresh(channel.getGatt());
        }

        @Override
        public void onMessage(BreezeMessage message) {
            super.onMessage(message);
            BreezePdu pdu = message.getPdus().get(0);
            int cmdType = pdu.getCmdType();
            byte[] payload = message.getPayload();
            boolean ok = BreezePdu.CMD_OTA_FIRMWARE_CHECK_RESULT == cmdType;
            if(ok){
                boolean checkOk = new String(BreezePdu.PAYLOAD_FIREMEWARE_CHECK_OK).equals(new String(payload));
                // A passing check does not complete the task. It stays open until the device
                // disconnects or 180 s pass. A failing check reports -2 to the callback and
                // completes with false.
                if(checkOk) {
                    Log.d(TAG, "firmware check result:" + checkOk);
                }
                if(!checkOk){
                    Log.w(TAG, "firmware check result:" + checkOk);
                }
                if(!checkOk){
                    mCheckFailed = true;
                    // Reports -2 directly and sets mCheckFailed so startUpgrade does not also send
                    // -1.
                    mCallback.onUpgradeRes(-2, "");
                    resultReady(false);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor characteristic, int status) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor characteristic, int status) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The disconnect is taken as the device rebooting into its new firmware. This true
            // result lets startUpgrade move on to rescanning.
            if(newState == BluetoothGatt.STATE_DISCONNECTED){
                resultReady(true);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    }

    /**
     * Closes the old connection, scans for the original MAC, and reconnects. It waits for
     * CMD_OTA_UPGRADE_STATUS on the new link, then transfers the saved listeners onto the original
     * device object via replaceWith.
     */
    public class ReScanAndWait26Task extends BaseTask implements IBreeze.LeScanCallBack, IBreeze.ConnectionCallback {

        public IUpgradeCallback mCallback;
        public String mOriginMac;
        public boolean mStartConnect;
        public BreezeDevice mNewDevice;
        public AtomicBoolean mTaskHasFailed;

        public ReScanAndWait26Task(long timeout, BreezeDevice device,
                                   String originMac, IUpgradeCallback callback) {
            super(timeout, device);
            this.mOriginMac = originMac;
            this.mCallback = callback;
            mTaskHasFailed = new AtomicBoolean(false);
        }

        @Override
        public void doAction() {
            super.doAction();
            // Closing first releases the old link before scanning for the rebooted device.
            Breeze.getInstance(null).close(mDevice.getDescriptor(), null);
            startScan();
        }

        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);
            // Set before reporting, so scan or connection events that arrive after the task has
            // ended are refused or closed.
            if(!result){
                mTaskHasFailed.set(true);
            }
            if(this.mNewDevice != null){
                // mNewDevice is set only once a connecting event arrived, so there may be nothing
                // to remove.
                mNewDevice.getChannel().removeOnMessageCallback(this);
            }
            if(!result){
                mCallback.onUpgradeRes(-1, "");
            }else {
                mCallback.onUpgradeRes(0, "");
            }
            // Stopped in every outcome, since the scan keeps running when the device was never
            // found.
            stopScan();
        }

        @Override
        public void onMessage(BreezeMessage message) {
            super.onMessage(message);
            boolean result;

            BreezePdu pdu = message.getPdus().get(0);
            int cmdType = pdu.getCmdType();
            if(BreezePdu.CMD_OTA_UPGRADE_STATUS == cmdType){
                byte[] payload = message.getPayload();
                // Compared byte for byte with the OK payload. Any difference, including length,
                // completes the task with false.
                result = Arrays.equals(BreezePdu.PAYLOAD_UPGRADE_OK, payload);
                Log.v(TAG, "upgrade status:" + result);
                if(result){
                    // 将旧连接设备的Callback都转移到新连接设备上，并重新回调连接状态
                    for(IBluetoothGattCallback cb : mOldGattCbs){
                        // Each saved GATT listener is told the new gatt is connected, so they see
                        // a fresh connection before being re-registered.
                        cb.onConnectionStateChange(mNewDevice.getChannel().getGatt(), BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
                    }
                    // Replacement comes before re-adding, so the saved GATT and message listeners
                    // are attached to the device after it takes over the new connection.
                    this.mDevice.replaceWith(mNewDevice);
                    this.mDevice.getChannel().getRootCallback().getCallbacks().addAll(mOldGattCbs);
                    this.mDevice.getCallbacks().addAll(mOldMessageCbs);
                    resultReady(result);
                }else{
                    resultReady(false);
                }
            }
        }

        @Override
        public void onConnectionStateChange(IBreezeDevice device, int state, int status) {
            // A connection that completes after the task failed is closed by the original MAC, so
            // no stray link stays open.
            if(mTaskHasFailed.get()) {
                Breeze.getInstance(null).close(mOriginMac, null);
                return;
            }
            // The message listener is attached as soon as connecting begins. If a different device
            // object shows up, the listener moves to it, so only the latest object is listened to.
            if(state == BluetoothProfile.STATE_CONNECTING && device != null){
                if(this.mNewDevice == null) {
                    this.mNewDevice = (BreezeDevice) device;
                    this.mNewDevice.getChannel().addOnMessageCallback(this);
                }else if(this.mNewDevice != device){
                    this.mNewDevice.getChannel().removeOnMessageCallback(this);
                    this.mNewDevice = (BreezeDevice) device;
                    this.mNewDevice.getChannel().addOnMessageCallback(this);
                }
            }
            // Any disconnect during reconnection fails the task with false.
            if(state == BluetoothProfile.STATE_DISCONNECTED){
                resultReady(false);
            }
        }

        @Override
        public void onLeScan(BreezeDeviceDescriptor descriptor, int rssi,
                             byte[] scanRecord) {
            String mac = descriptor.getBreezeScanRecord().getMacWithColon();
            Log.d(TAG, "onLeScan: mac:" + mac + " mOriginMac:" + mOriginMac);
            // mStartConnect allows only one open attempt, and the failed flag stops new attempts
            // after the task has ended. Scanning stops once the match is found.
            if(!mStartConnect
                    && mOriginMac.equals(mac)
                    && !mTaskHasFailed.get()){
                Log.v(TAG, "find origin ota device, try connect to it... mac:" + mOriginMac);
                mStartConnect = true;
                Breeze.getInstance(null).open(false, descriptor, this);
                stopScan();
            }
        }

        public void startScan() {
            Breeze.getInstance(null).startLeScan(this);
        }

        public void stopScan() {
            Breeze.getInstance(null).stopLeScan(this);
        }
    }

    /**
     * Base for all tasks here. It listens for channel messages between onPrepareAction and
     * onPostAction and offers a fire-and-forget send.
     */
    public static class BaseTask extends AbsWaitTask implements Breeze.OnMessageCallback {

        public final BreezeDevice mDevice;

        public BaseTask(long timeout, BreezeDevice device) {
            super(timeout);
            this.mDevice = device;
        }

        @Override
        public void onPrepareAction() {
            super.onPrepareAction();
            // A null device is skipped here and in onPostAction, so a task without a device just
            // never receives messages.
            if(this.mDevice != null) {
                this.mDevice.getChannel().addOnMessageCallback(this);
            }
        }

        @Override
        public void doAction() {}

        @Override
        public void onPostAction(boolean result) {
            super.onPostAction(result);
            if(this.mDevice != null) {
                this.mDevice.getChannel().removeOnMessageCallback(this);
            }
        }

        @Override
        public void onMessage(BreezeMessage message) {}

        /**
         * Passes no operation callback, so a failed write is not reported to the task and the wait
         * continues.
         */
        public void sendMessage(int cmdType, byte[] msg){
            if(this.mDevice != null) {
                mDevice.getChannel().writeMessage(this.mDevice.newMessage(cmdType, msg), (IChannel.OperationCallback) null);
            }else{
                Log.w(TAG, "device is null");
            }
        }
    }

    /**
     * Body of CMD_OTA_RCVD_PACKET_INFO: a 2-byte sequence number followed by a 4-byte received
     * byte count, both little-endian.
     */
    public static class RcvdPduInfo {
        public int rcvdSeq;
        public int rcvdLength;

        public static RcvdPduInfo fromPayload(byte[] payload) {
            RcvdPduInfo rcvdPduInfo = null;
            // Payloads shorter than 6 bytes give null, which SendOtaDataTask treats as a format
            // error. Bytes after the sixth are ignored. For example, 05 00 D0 07 00 00 parses to
            // seq 5 and length 2000.
            if (payload != null && payload.length >= 6) {
                rcvdPduInfo = new RcvdPduInfo();
                byte[] seqBytes = new byte[2];
                seqBytes[0] = payload[0];
                seqBytes[1] = payload[1];
                rcvdPduInfo.rcvdSeq = ((seqBytes[1] & 0xFF) << 8) + ((seqBytes[0] & 0xFF) << 0);

                byte[] lengthBytes = new byte[4];
                lengthBytes[0] = payload[2];
                lengthBytes[1] = payload[3];
                lengthBytes[2] = payload[4];
                lengthBytes[3] = payload[5];


                // The high byte is shifted into the sign bit, so counts above 0x7FFFFFFF come out
                // negative.
                rcvdPduInfo.rcvdLength = ((lengthBytes[3] & 0xFF) << 24)
                        + ((lengthBytes[2] & 0xFF) << 16)
                        + ((lengthBytes[1] & 0xFF) << 8)
                        + ((lengthBytes[0] & 0xFF) << 0);
            } else {
                Log.w(TAG, "invalid payload:" + (payload != null ? "Length:" + payload.length : payload));
            }
            return rcvdPduInfo;
        }

        /**
         * The inverse of fromPayload, always 6 bytes. For example, seq 5 and length 2000 give 05
         * 00 D0 07 00 00.
         */
        public byte[] toPayload() {
            byte[] seqBytes = new byte[2];
            seqBytes[1] = (byte) ((rcvdSeq >> 8) & 0xFF);
            seqBytes[0] = (byte) ((rcvdSeq >> 0) & 0xFF);

            byte[] lengthBytes = new byte[4];
            lengthBytes[3] = (byte) ((rcvdLength >> 24) & 0xFF);
            lengthBytes[2] = (byte) ((rcvdLength >> 16) & 0xFF);
            lengthBytes[1] = (byte) ((rcvdLength >> 8) & 0xFF);
            lengthBytes[0] = (byte) ((rcvdLength >> 0) & 0xFF);

            byte[] data = new byte[seqBytes.length + lengthBytes.length];
            System.arraycopy(seqBytes, 0, data, 0, seqBytes.length);
            System.arraycopy(lengthBytes, 0, data, seqBytes.length, lengthBytes.length);

            return data;
        }

        @Override
        public String toString() {
            return "seq:" + rcvdSeq + " length:" + rcvdLength;
        }
    }
}
