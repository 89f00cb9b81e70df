/*
 * Pulls logs from a BLE device over a BleChannelClient and uploads them together with app logs.
 * startDiagnosis ends any earlier round and starts a scan. bleScanCallback matches advertisements
 * against toDiagnoseDevMac, stops scanning and connects. connectionCallback records the device
 * handle; after authentication it marks diagnoseStarted and sends command 3 in a TLV frame.
 * bleReceiverCallback passes received log elements to ALog.llogForExternal. stopDiagnosis sends
 * command 4 if a round started, stops the scan and disconnects, and unless cancelled uploads the
 * logs through Log2Cloud and files feedback. Progress reaches DiagnosisCallBack as stage 0 for BLE
 * events and stage 1 for the upload.
 */
package com.aliyun.iot.aep.page.debug.diagnosis;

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
    public static final String TAG = "DiagnosisBiz";
    public static final String DIAGNOSIS_TAG = "diagnosis-";
    /**
     * TLV type values of incoming log frames, cached and runtime; DEV_GET_RT_LOG_CMD below is the
     * type of the outgoing command element.
     */
    public final byte DEV_CACHE_LOG = 0x08;
    public final byte DEV_RT_LOG = 0x09;
    public final byte DEV_GET_RT_LOG_CMD = 0x07;
    public BleChannelClient bleChannelClient;
    /**
     * Kept in upper-case colon form; it is "" when the constructor got an empty mac, which makes
     * startDiagnosis return at once.
     */
    public String toDiagnoseDevMac = null;
    /**
     * Set on CONNECTED and refreshed on AUTH_SUCCESSFUL; sendBizData both registers the receiver
     * on it and sends to it.
     */
    public IBleInterface.IBleChannelDevice mBleChannelDevice = null;
    /**
     * Serializes parsing of received frames, so two notifications are handled one after the other.
     */
    public final Object lockHandleDeviceNotifyLock = new Object();
    /**
     * True from successful authentication until stopDiagnosis starts an upload; it gates both the
     * stop command and the upload.
     */
    public AtomicBoolean diagnoseStarted = new AtomicBoolean(false);
    public String mProductKey;
    public String mIotId;
    /**
     * Read only by stopDiagnosis, where true skips the upload after disconnecting.
     */
    public boolean isCanceled;
    public DiagnosisCallBack callBack;
    /**
     * The client is created and initialised here, before any scan or connect can use it.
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

    private void connect(String devMac) {
        ALog.d(TAG, "connect() called with: devMac = [" + devMac + "]");
        if (bleChannelClient == null)
            return;
        // The outcome arrives through connectionCallback, not as a return value.
        bleChannelClient.connect(devMac, connectionCallback);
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
            if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.mac)) {
                return;
            }
            // 待取log设备未确定, 则不处理扫描到的advertiesement.
            if (TextUtils.isEmpty(toDiagnoseDevMac)) {
                return;
            }
            String foundMac = deviceInfo.mac;

            // 找到目标advertisement, 使用配置模式取mac规范: XX:XX:XX:XX:XX:XX.
            if (!( toDiagnoseDevMac.equalsIgnoreCase(foundMac)
                    || toDiagnoseDevMac.equalsIgnoreCase(getMacWithColon(foundMac)))) {
                ALog.w(TAG, "mac not match, toDiagnoseDevMac=" + toDiagnoseDevMac
                        + ",foundMacWithColon=" + foundMac);
                return;
            }

            // Once you found the target advertisement, stop ble scan, and connect target ble device.
            // 找到目标advertisement, 记得终止扫描, 然后connect设备.
            ALog.i(TAG, "onLeScan breeze state=stopLeScan.");
                // The scan is stopped first; then the device is connected using the mac exactly as
                // advertised, not the normalized target.
                bleChannelClient.stopScan(bleScanCallback);
                connect(foundMac);
        }
    };
    public IBleInterface.IBleConnectionCallback connectionCallback = new IBleInterface.IBleConnectionCallback() {
        @Override
        public void onChannelStateChanged(IBleInterface.IBleChannelDevice device, IBleInterface.BleChannelState state) {
            ALog.d(TAG, "onConnectionStateChange() called with: device = [" + device + "], state = [" + state + "]");
            if (state == IBleInterface.BleChannelState.CONNECTED) {
                // Get connected ble device, record for future usage.
                // connect 成功后的回调, 记录设备句柄.
                mBleChannelDevice = device;
            } else if (state == IBleInterface.BleChannelState.AUTH_SUCCESSFUL) {
                // 鉴权成功, 开始读取设备日志.
                if(callBack != null){
                    // Stage 0 success is reported on authentication, before the log request is
                    // sent.
                    callBack.onSuccess(0);
                }
                try {
                    if (device != null) {
                        // 总是设置为最新的device句柄
                        mBleChannelDevice = device;
                    }
                    // Set before sending, so even if the send throws, a later stopDiagnosis still
                    // sends command 4 and uploads. Command 3 starts the device log transfer.
                    diagnoseStarted.set(true);
                    sendBizData((byte) 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.w(TAG, "onConnectionStateChange exception=" + e);
                }
            } else if (state == IBleInterface.BleChannelState.DISCONNECTED) {
                ALog.e(TAG, "diagnosis fail, device connect failed.");
                if(callBack != null){
                    // Stage 0 failures use code 0 for disconnect and code 1 for failed
                    // authentication.
                    callBack.onFail(0, 0, "IBleInterface.BleChannelState.DISCONNECTED");
                }
            }
            else if (state == IBleInterface.BleChannelState.AUTH_FAILED) {
                ALog.w(TAG, "ble auth failed.");
                ALog.e(TAG, "diagnosis fail, device auth failed.");
                if(callBack != null){
                    callBack.onFail(0, 1, "IBleInterface.BleChannelState.AUTH_FAILED");
                }
            }
        }
    };


    public IBleInterface.IBleReceiverCallback bleReceiverCallback = new IBleInterface.IBleReceiverCallback() {
        @Override
        public void onDataReceived(byte[] message) {
            ALog.d(TAG, "onDataReceived() called with: data = " + StringUtils.byteArray2String(message) + ", hash=" + this.hashCode() + ", breeHashCode=" + DiagnosisBiz.this.hashCode());
            // Null or empty messages are ignored.
            if(message != null && message.length >= 1) {
                try {
                    // 将二进制消息解析.
                    synchronized (lockHandleDeviceNotifyLock) {
                        // A parse error is caught by the outer handler, so the whole message is
                        // dropped.
                        List<TLV.Element> elements = TLV.parse(message);
                        for (TLV.Element element : elements) {
                            if (element == null) {
                                continue;
                            }

                            // 处理从设备拉取的日志.
                            if (element.type == DEV_CACHE_LOG || element.type == DEV_RT_LOG) {
                                ALog.i(TAG, "receive dev runtime log frame from ble channel" + " len=" + (int) element.length);
                                try {
                                    ALog.d(TAG, "log=" + new String(element.value, "UTF-8"));
                                    // The raw bytes are forwarded, not the decoded string logged
                                    // above.
                                    ALog.llogForExternal((byte) 5, "ExternalLog", element.value);
                                } catch (Exception e) {
                                    // 捕获异常保护蓝牙接受数据的过程.
                                    ALog.w(TAG, "receive dev runtime log from ble channel, but handle throw exception=" + e);
                                    // A failing element only skips itself; later elements in the
                                    // same message are still handled.
                                    continue;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ALog.w(TAG, "onMessage exception=" + e);
                }
            }
        }
    };
    /**
     * Normalizes a mac to upper case. Input that already holds a colon is only upper-cased;
     * otherwise characters are paired and joined with colons, so "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6". An odd trailing character is dropped, so "abc" gives "AB". Null or
     * empty input returns "".
     */
    private String getMacWithColon(String mac) {
        if (TextUtils.isEmpty(mac)) {
            ALog.e(TAG, "getMacWithColon the mac is illegal "+mac);
            return "";
        }
        if (mac.contains(":")) {
            return mac.toUpperCase();
        }

        int len = mac.length();
        int twoLen = len / 2;
        StringBuilder sb = new StringBuilder();
        String normalStr = mac.toUpperCase();
        for (int i = 0; i < twoLen; i++) {
            int ui = i * 2;
            sb.append(normalStr.charAt(ui));
            sb.append(normalStr.charAt(ui + 1));

            if (i != twoLen - 1) {
                sb.append(":");
            }
        }

        return sb.toString();
    }

    private void sendBizData(byte cmd) {
            // Builds a single TLV element of type 0x07 whose one-byte value is cmd.
            List<TLV.Element> elements = new ArrayList<>();
            byte[] temp = new byte[1];
            temp[0] = cmd;
            elements.add(new TLV.Element(DEV_GET_RT_LOG_CMD, temp));
            byte[] payload = TLV.toPayload(elements);

            String sendHexString = StringUtils.getHexStringFromByteArray(payload);
            ALog.i(TAG, "sendBizData sendHexString=" + sendHexString);
            int channelEndType = 0x0D;
            // The receiver is registered before the message goes out, so log frames sent in reply
            // are delivered to bleReceiverCallback.
            bleChannelClient.registerOnReceivedListener(mBleChannelDevice, bleReceiverCallback);
            ALog.d(TAG, "sendBizData sendMessage mBleChannelDevice=" + mBleChannelDevice);
            bleChannelClient.sendMessage(mBleChannelDevice, channelEndType, payload, new IBleInterface.IBleActionCallback() {
                @Override
                public void onResponse(int channelEndType, byte[] data) {
                    ALog.d(TAG, "sendBizData->onResponse() called with: code = [" + channelEndType + "], data = " + StringUtils.byteArray2String(data));
                    // A nonzero response code is only logged; there is no retry and callBack is
                    // not told.
                    if (channelEndType != 0) {
                        try {
                            ALog.w(TAG, "sendBizData->sendMessage response error=" + channelEndType + ",data=" + StringUtils.byteArray2String(data));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ALog.w(TAG, "sendBizData->onResponse exception=" + e);
                        }
                    }
                }
            });
    }

    public void setCallBack(DiagnosisCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    /**
     * In this class, stage 0 covers BLE connection and authentication, and stage 1 covers upload
     * and feedback.
     */
    public interface DiagnosisCallBack{
        /**
         * 诊断状态变更
         */
        void onSuccess(int stage);

        /**
         * 诊断失败
         * @param stage 失败阶段
         */
        void onFail(@Nullable int stage, int code, String s);
    }

    public void startDiagnosis() {
        if (TextUtils.isEmpty(toDiagnoseDevMac)) {
            ALog.e(TAG, "to diagnose device mac is empty, return.");
            return;
        }

        // 先停止上一轮数据下载.
        stopDiagnosis();

        ALog.d(TAG, "startDiagnosis() called");
        // 开始扫描设备
        bleChannelClient.startScan(bleScanCallback);
    }

    public void stopDiagnosis() {
        ALog.d(TAG, "stopDiagnosis() called with: devMac = [" + toDiagnoseDevMac + "]");
        try {
            // Command 4 is sent only once authentication has started a round.
            if (diagnoseStarted.get()) {
                sendBizData((byte) 4);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (bleChannelClient != null) {
                bleChannelClient.stopScan(bleScanCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (bleChannelClient != null) {
                // Disconnects by the normalized target mac, which may differ in form from the
                // advertised mac used to connect.
                bleChannelClient.disconnect(toDiagnoseDevMac, connectionCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ALog.d(TAG, "stopDiagnosis: isCanceled=" + isCanceled);
        // When cancelled, the upload is skipped and diagnoseStarted is left unchanged.
        if(isCanceled){
            return;
        }
        boolean isStart = diagnoseStarted.get();
        ALog.d(TAG, "stopDiagnosis: diagnoseStarted.get()=" + isStart);
        if(isStart) {
            // Cleared before uploading, so a repeated stopDiagnosis neither uploads twice nor
            // resends command 4.
            diagnoseStarted.set(false);
            Log2Cloud.getInstance().uploadAllLogWithDevLog(null, new OSSManager.OSSUploadCallback() {
                @Override
                public void onUploadFailed(int code, String msg) {
                    ALog.d(TAG, "onUploadFailed() called with: i = [" + code + "], s = [" + msg + "]");
                    if(callBack != null){
                        callBack.onFail(1, code, msg);
                    }
                }

                @Override
                public void onUploadSuccess(String appLogUrl, String devLogUrl) {
                    ALog.d(TAG, "onUploadSuccess() called with: appLogName = [" + appLogUrl + "], wifiLogName = [" + devLogUrl + "]");
                    // Feedback is filed only after both log uploads succeed; its title is
                    // "diagnosis-" plus the target mac, and its result is reported to callBack as
                    // stage 1.
                    Log2Cloud.getInstance().feedback(2, DIAGNOSIS_TAG + toDiagnoseDevMac, appLogUrl, devLogUrl , mIotId, mProductKey, new DataCallBack<String>() {
                        @Override
                        public void onFail(int code, String msg) {
                            if(callBack != null){
                                callBack.onFail(1, code, msg);
                            }
                            ALog.d(TAG, "onFail: s=" + msg + ";i=" + code);
                        }

                        @Override
                        public void onSuccess(String s) {
                            if(callBack != null){
                                callBack.onSuccess(1);
                            }
                            ALog.d(TAG, "onSuccess: s=" + s);
                        }
                    });
                }
            });
        }
    }
}
