/*
 * Runs a BLE diagnosis session that pulls runtime logs from one device and uploads them.
 * startDiagnosis tears down any earlier session and then scans; the scan callback matches the
 * target MAC, stops scanning and connects. After authentication the device is sent command 3, and
 * its log frames are written to the external log. stopDiagnosis sends command 4, stops scanning
 * and disconnects, then, unless canceled, uploads all logs and files feedback. The callback hears
 * index 0 for the connection stage and index 1 for the upload stage.
 */
package com.aliyun.iot.uploadlog;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.channel.ble.BleChannelClient;
import com.aliyun.alink.business.devicecenter.channel.ble.IBleInterface;
import com.aliyun.alink.business.devicecenter.channel.ble.TLV;
import com.aliyun.alink.business.devicecenter.log.ALog;
import com.aliyun.alink.business.devicecenter.utils.StringUtils;
import com.aliyun.alink.linksdk.logextra.upload.Log2Cloud;
import com.aliyun.alink.linksdk.logextra.upload.OSSManager;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public class DiagnosisBiz {
    public BleChannelClient bleChannelClient = null;
    public IBleInterface.IBleChannelDevice mBleChannelDevice = null;
    public static final String TAG = "DiagnosisBiz";
    public static final String DIAGNOSIS_TAG = "diagnosis-";
    /**
     * Reused as the error code for both a lost connection and a failed authentication.
     */
    public static final int DISCONNECTED_CODE = 291;
    /**
     * Guards TLV parsing so frames arriving on overlapping receiver calls are handled one at a
     * time.
     */
    public final Object lockHandleDeviceNotifyLock = new Object();
    /**
     * Element types 8 and 9 both carry device log text and are handled identically on receipt.
     */
    public final byte DEV_CACHE_LOG = 8;
    public final byte DEV_RT_LOG = 9;
    /**
     * Type of the single TLV element that wraps every outgoing command byte.
     */
    public final byte DEV_GET_RT_LOG_CMD = 7;
    /**
     * Held in uppercase colon form, or empty when the MAC given to the constructor was empty.
     */
    public String toDiagnoseDevMac = null;
    /**
     * Set once authentication succeeds. While it is true, stopDiagnosis sends command 4 and starts
     * the upload, and it is cleared only by a stop that is not canceled.
     */
    public AtomicBoolean diagnoseStarted = new AtomicBoolean(false);
    /**
     * When true, stopDiagnosis still tears down the link but skips the upload and leaves
     * diagnoseStarted as it was.
     */
    public boolean isCanceled = false;

    public DiagnosisCallBack callBack;

    public String mIotId;
    public String mProductKey;

    public void setCallBack(DiagnosisCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public IBleInterface.IBleScanCallback bleScanCallback = new IBleInterface.IBleScanCallback() {

        @Override
        public void onStartScan() {

        }

        @Override
        public void onStopScan() {

        }

        @Override
        public void onBLEDeviceFound(DeviceInfo deviceInfo) {
            ALog.d(TAG, "onBLEDeviceFound() called with: deviceInfo = [" + deviceInfo + "]");
            // Devices without a MAC can never match, so they are dropped before comparison.
            if (deviceInfo == null
                    || TextUtils.isEmpty(deviceInfo.mac)) {
                return;
            }
            if (TextUtils.isEmpty(toDiagnoseDevMac)) {
                return;
            }
            String foundMacWithColon = deviceInfo.mac;
            // Both the found MAC as given and the found MAC in colon form are compared, ignoring
            // case.
            if (!toDiagnoseDevMac.equalsIgnoreCase(foundMacWithColon)
                    && !toDiagnoseDevMac.equalsIgnoreCase(getMacWithColon(foundMacWithColon))) {
                ALog.w(TAG, "mac not match, toDiagnoseDevMac=" + toDiagnoseDevMac + ",foundMacWithColon=" + foundMacWithColon);
                return;
            }
            ALog.i(TAG, "onLeScan breeze state=stopLeScan.");
            // Scanning stops before connecting so later sightings of the same device don't start a
            // second connect.
            bleChannelClient.stopScan(bleScanCallback);
            connect(deviceInfo.mac);
        }
    };

    /**
     * The MAC is normalized once here, e.g. a1b2c3d4e5f6 becomes A1:B2:C3:D4:E5:F6. Without iotId
     * and productKey, the feedback request sends null for both.
     */
    public DiagnosisBiz(Context context, String devMac) {
        bleChannelClient = new BleChannelClient(context);
        bleChannelClient.init(context);
        toDiagnoseDevMac = getMacWithColon(devMac);
    }

    public DiagnosisBiz(Context context, String devMac, String iotId, String productKey) {
        bleChannelClient = new BleChannelClient(context);
        bleChannelClient.init(context);
        toDiagnoseDevMac = getMacWithColon(devMac);
        this.mProductKey = productKey;
        this.mIotId = iotId;
    }

    public IBleInterface.IBleConnectionCallback connectionCallback = new IBleInterface.IBleConnectionCallback() {
        @Override
        public void onChannelStateChanged(IBleInterface.IBleChannelDevice bleDevice, IBleInterface.BleChannelState state) {
            ALog.d(TAG, "onConnectionStateChange() called with: device = [" + bleDevice + "], state = [" + state + "]");
            if (state == IBleInterface.BleChannelState.CONNECTED) {
                // A plain connection only records the device; the log command waits for
                // AUTH_SUCCESSFUL.
                mBleChannelDevice = bleDevice;
            } else if (state == IBleInterface.BleChannelState.AUTH_SUCCESSFUL) {
                if (callBack != null) {
                    // Index 0 reports that the connection stage succeeded, before the command is
                    // even sent.
                    callBack.onSuccess(0);
                }
                try {
                    if (null != bleDevice) {
                        mBleChannelDevice = bleDevice;
                    }
                    // The flag is set before sending, so even if the send throws, a later stop
                    // still sends command 4 and uploads.
                    diagnoseStarted.set(true);
                    sendBizData((byte) 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.w(TAG, "onConnectionStateChange exception=" + e);
                }

            } else if (state == IBleInterface.BleChannelState.DISCONNECTED) {
                ALog.e(TAG, "diagnosis fail, device connect failed.");
                if (callBack != null) {
                    // Failures here report index 0 and leave diagnoseStarted unchanged, so a later
                    // stop may still upload.
                    callBack.onFail(0, DISCONNECTED_CODE, "IBleInterface.BleChannelState.DISCONNECTED");
                }
            } else if (state == IBleInterface.BleChannelState.AUTH_FAILED) {
                ALog.w(TAG, "ble auth failed.");
                ALog.e(TAG, "diagnosis fail, device auth failed.");
                if (callBack != null) {
                    callBack.onFail(0, DISCONNECTED_CODE, "IBleInterface.BleChannelState.AUTH_FAILED");
                }
            }
        }
    };

    public IBleInterface.IBleReceiverCallback bleReceiverCallback = new IBleInterface.IBleReceiverCallback() {
        @Override
        public void onDataReceived(byte[] bytes) {
            ALog.d(TAG, "onDataReceived() called with: data = " + StringUtils.byteArray2String(bytes)
                    + ", hash=" + hashCode()
                    + ", breeHashCode=" + DiagnosisBiz.this.hashCode());
            // Null or empty notifications carry no TLV data and are ignored.
            if (null == bytes || bytes.length < 1) {
                return;
            }
            try {
                synchronized (lockHandleDeviceNotifyLock) {
                    List<TLV.Element> tlvElementList = TLV.parse(bytes);
                    for (TLV.Element element : tlvElementList) {
                        if (null == element) {
                            continue;
                        }
                        // Elements of any other type are skipped silently.
                        if (element.type == DEV_CACHE_LOG || element.type == DEV_RT_LOG) {
                            ALog.i(TAG, "receive dev runtime log frame from ble channel len=" + (int) element.length);
                            // Each element has its own try, so one undecodable payload doesn't
                            // stop the rest of the frame.
                            try {
                                ALog.d(TAG, "log=" + new String(element.value, "UTF-8"));
                                // The UTF-8 text above is only for the debug line; the raw bytes
                                // are what go to the external log, at level 5.
                                ALog.llogForExternal((byte) 5, "ExternalLog", element.value);
                            } catch (Exception e) {
                                ALog.w(TAG, "receive dev runtime log from ble channel, but handle throw exception=" + e);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                ALog.w(TAG, "onMessage exception=" + e);
            }
        }
    };

    private void connect(String devMac) {
        ALog.d(TAG, "connect() called with: devMac = [" + devMac + "]");
        if (bleChannelClient == null) {
            return;
        }
        // The result arrives through connectionCallback, which drives the rest of the session.
        bleChannelClient.connect(devMac, connectionCallback);
    }

    /**
     * Input with a colon is only uppercased. Otherwise each pair of characters becomes one
     * colon-separated group, so abcdef gives AB:CD:EF, and an odd trailing character is dropped,
     * so abcde gives AB:CD. Empty input logs an error and returns an empty string.
     */
    private String getMacWithColon(String devMac) {
        if (TextUtils.isEmpty(devMac)) {
            ALog.e(TAG, "getMacWithColon the mac is illegal " + devMac);
            return "";
        }
        if (devMac.contains(":")) {
            return devMac.toUpperCase();
        } else {
            int len = devMac.length() / 2;
            String mac = devMac.toUpperCase();
            StringBuilder macBuilder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                macBuilder.append(mac.charAt(index));
                macBuilder.append(mac.charAt(index + 1));
                if (i != len - 1) {
                    macBuilder.append(":");
                }
            }
            return macBuilder.toString();
        }
    }

    private void sendBizData(byte cmd) {

        // Builds one TLV element of type 7 whose value is the single command byte: 3 on auth
        // success, 4 on stop.
        List<TLV.Element> tlvElementList = new ArrayList<>();
        byte[] sendData = new byte[]{cmd};

        TLV.Element dataElement = new TLV.Element(DEV_GET_RT_LOG_CMD, sendData);
        tlvElementList.add(dataElement);

        byte[] payload = TLV.toPayload(tlvElementList);
        ALog.i(TAG, "sendBizData sendHexString=" + StringUtils.getHexStringFromByteArray(payload));

        // The receiver is registered before the message goes out so log frames sent in reply are
        // not missed; this repeats on every send.
        bleChannelClient.registerOnReceivedListener(mBleChannelDevice, bleReceiverCallback);

        ALog.d(TAG, "sendBizData sendMessage mBleChannelDevice=" + mBleChannelDevice);
        // The response callback only logs a non-zero id, and neither outcome reaches
        // DiagnosisCallBack.
        bleChannelClient.sendMessage(mBleChannelDevice, 13, payload, new IBleInterface.IBleActionCallback() {
            @Override
            public void onResponse(int messageId, byte[] data) {
                ALog.d(TAG, "sendBizData->onResponse() called with: code = [" + messageId + "], data = " + StringUtils.byteArray2String(data));
                if (messageId != 0) {
                    try {
                        ALog.w(TAG, "sendBizData->sendMessage response error=" + messageId + ",data=" + StringUtils.byteArray2String(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        ALog.w(TAG, "sendBizData->onResponse exception=" + e);
                    }
                }
            }
        });
    }

    public void startDiagnosis() {
        // Without a target MAC no scan is started and no callback fires.
        if (TextUtils.isEmpty(toDiagnoseDevMac)) {
            ALog.e(TAG, "to diagnose device mac is empty, return.");
            return;
        }
        // Tearing down first means an unfinished earlier session that was not canceled uploads its
        // logs before the new scan begins.
        stopDiagnosis();
        ALog.d(TAG, "startDiagnosis() called");
        bleChannelClient.startScan(bleScanCallback);
    }

    public void stopDiagnosis() {
        ALog.d(TAG, "stopDiagnosis() called with: devMac = [" + toDiagnoseDevMac + "]");
        try {
            // Command 4 goes only to a session that reached authentication.
            if (diagnoseStarted.get()) {
                sendBizData((byte) 4);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // Each teardown step has its own try, so a failure in one doesn't skip the next.
        try {
            if (bleChannelClient != null) {
                bleChannelClient.stopScan(bleScanCallback);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            if (bleChannelClient != null) {
                bleChannelClient.disconnect(toDiagnoseDevMac, connectionCallback);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        ALog.d(TAG, "stopDiagnosis: isCanceled=" + isCanceled);
        // A canceled session is disconnected, but its logs are not uploaded.
        if (isCanceled) {
            return;
        }
        ALog.d(TAG, "stopDiagnosis: diagnoseStarted.get()=" + diagnoseStarted.get());
        if (diagnoseStarted.get()) {
            // Cleared before the upload starts, so a second stop call doesn't upload again.
            diagnoseStarted.set(false);
            // A successful upload leads to a feedback request; either failure reports index 1 with
            // the given code and text.
            Log2Cloud.getInstance().uploadAllLogWithDevLog(null, new OSSManager.OSSUploadCallback() {
                @Override
                public void onUploadSuccess(String appLogName, String wifiLogName) {
                    ALog.d(TAG, "onUploadSuccess() called with: appLogName = [" + appLogName + "], wifiLogName = [" + wifiLogName + "]");
                    Log2Cloud.getInstance()
                            .feedback(1, DIAGNOSIS_TAG + toDiagnoseDevMac, appLogName, wifiLogName, mIotId,
                                    mProductKey, DIAGNOSIS_TAG, new DataCallBack<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            if (callBack != null) {
                                                callBack.onSuccess(1);
                                            }
                                            ALog.d(TAG, "onSuccess: s=" + s);
                                        }

                                        @Override
                                        public void onFail(int i, String s) {
                                            if (callBack != null) {
                                                callBack.onFail(1, i, s);
                                            }
                                            ALog.d(TAG, "onFail: s=" + s + ";i=" + i);
                                        }
                                    });
                }

                @Override
                public void onUploadFailed(int i, String s) {
                    ALog.d(TAG, "onUploadFailed() called with: i = [" + i + "], s = [" + s + "]");
                    if (callBack != null) {
                        callBack.onFail(1, i, s);
                    }
                }
            });
        }
    }

    /**
     * The index is 0 for the connect and auth stage and 1 for the upload and feedback stage, so
     * onSuccess(0) can be followed by onSuccess(1) or onFail(1, ...).
     */
    public interface DiagnosisCallBack {
        void onSuccess(int index);

        void onFail(@Nullable int index, int errorCode, String errorInfo);
    }
}
