/*
 * Connects to one Bluetooth LE device and sends control commands to it for the bridge layer.
 * startConnect turns the device id into a MAC address. It then reuses a cached device that is
 * already authenticated, or scans 5 s for the device. checkCurrentConnect reports to the connect
 * listener, attaches a channel-state callback and calls doConnect. Two atomic flags are shared by
 * the callbacks and the main-looper handler: one marks a connect call in flight, the other marks
 * that stopConnect ran, so late callbacks are dropped. A DISCONNECTED state schedules delayed
 * reconnects through the handler. asyncSendRequest asks a cloud proxy to convert a JSON request
 * into a parameter string, sends it to the device as bytes and reports the outcome to the message
 * listener.
 */
package com.aliyun.alink.linksdk.lpbs.lpbsble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;
import com.alibaba.ailabs.iot.aisbase.channel.LayerState;
import com.alibaba.ailabs.iot.bluetoothlesdk.ControlMessage;
import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDevice;
import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDeviceManager;
import com.alibaba.ailabs.iot.bluetoothlesdk.IGenieBLEDeviceCallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.ILpbsCloudProxy;
import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.ILpbsCloudProxyListener;
import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.IThingCloudChannel;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalConnectParams;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalRspMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalSubMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.cloud.TgMeshConvertParams;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalConnectListener;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalDeviceStateListener;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalMsgListener;
import com.aliyun.alink.linksdk.lpbs.lpbsble.data.TgBleConvertResult;
import com.aliyun.alink.linksdk.lpbs.lpbstgmesh.data.TgMeshReqExtraData;
import com.aliyun.alink.linksdk.tools.ALog;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the mutable connection state for a single device in public fields, which the nested
 * handler reaches through a weak reference.
 */
public class BleConnect implements IPalConnect {

    public static final String TAG = "LE-BleConnect";

    /**
     * Compared against currentRetryCount in the channel callback to cap the reconnects scheduled
     * after disconnects.
     */
    public static final int MAX_RETRY_COUNT = 5;
    /**
     * Handler message that calls doConnect again; it is posted 1000 ms after a DISCONNECTED state.
     */
    public static final int MSG_RETRY_TO_CONNECT_BLE_DEVICE = 0x9034;
    /**
     * Handler message posted 5000 ms after each connect call starts. When it fires it clears
     * isConnectingDeviceAB, so an attempt that never reports back stops blocking the next
     * doConnect. It is removed on auth success, on disconnect, on connect failure and by
     * stopConnect.
     */
    public static final int MSG_IGNORE_CONNECTING_ONCE_TIMEOUT = 0x9035;
    /**
     * MAC derived from the device id in startConnect; it stays null until then and here is only
     * written to log lines.
     */
    public String mac = null;
    /**
     * Passed back on every listener callback; its productModel becomes the product key in
     * conversion requests.
     */
    public PalDeviceInfo mPalDeviceInfo;
    public PalConnectListener palConnectListener;
    /**
     * Bound to the main looper and holding this object only through a weak reference, so queued
     * messages do not keep it reachable.
     */
    public InnerHandler mHandler;
    public Context            mContext;
    /**
     * Device handle from the SDK cache or from a scan; each startConnect replaces it, and it can
     * be null when no device was found.
     */
    public GenieBLEDevice     bleDevice;
    /**
     * True while a connect call is outstanding. doConnect claims it by compare-and-set; auth
     * success, disconnect, connect failure, the 5 s timeout and stopConnect clear it.
     */
    public AtomicBoolean isConnectingDeviceAB = new AtomicBoolean(false);
    /**
     * Set by stopConnect and cleared by startConnect; while it is set, scan results, channel-state
     * changes and doConnect are ignored.
     */
    public AtomicBoolean isConnectedStoppedAB = new AtomicBoolean(false);
    /**
     * Counts DISCONNECTED events since the last stopConnect; startConnect does not reset it.
     */
    public int currentRetryCount = 0;
    public ILpbsCloudProxy mLpbsCloudProxy ;
    public PalDeviceStateListener mPalDeviceStateListener;
    /**
     * Created lazily in checkCurrentConnect and then reused, so the same callback object is
     * attached to every device this instance connects.
     */
    public IGenieBLEDeviceCallback bleDeviceCallback;

    /**
     * Preloads bleDevice from the SDK cache when the device info carries a MAC, so
     * isDeviceConnected can answer before startConnect runs.
     */
    public BleConnect(Context context, PalDeviceInfo palDeviceInfo, ILpbsCloudProxy lpbsCloudProxy) {
        super();
        ALog.d(TAG, "BleConnect() called with: context = [" + context + "], palDeviceInfo = [" + palDeviceInfo + "], lpbsCloudProxy = [" + lpbsCloudProxy + "]");
        this.mPalDeviceInfo = palDeviceInfo;
        this.mLpbsCloudProxy = lpbsCloudProxy;
        mContext = context;

        mHandler = new InnerHandler(new WeakReference<BleConnect>(this), Looper.getMainLooper());

        if (null != palDeviceInfo && !TextUtils.isEmpty(palDeviceInfo.mac)) {
            bleDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(palDeviceInfo.mac);
        }
    }

    /**
     * Returns the fixed type 6 whatever device is passed.
     */
    @Override
    public int getConnectType(PalDeviceInfo palDeviceInfo) {
        return 6;
    }

    /**
     * Counts as connected only once the channel reaches AUTH_SUCCESSFUL; a CONNECTED channel that
     * is not yet authenticated returns false. The argument is ignored.
     */
    @Override
    public boolean isDeviceConnected(PalDeviceInfo palDeviceInfo) {

        boolean ret = bleDevice != null && bleDevice.getConnectionState() == LayerState.AUTH_SUCCESSFUL;
        ALog.d(TAG, "isDeviceConnected ret:" + ret);
        return ret;
    }


    /**
     * Keeps a single listener: a second registration replaces the first, and
     * unregDeviceStateListener clears whatever is stored, whichever listener it is given.
     */
    @Override
    public boolean regDeviceStateListener(PalDeviceInfo palDeviceInfo, PalDeviceStateListener palDeviceStateListener) {
        this.mPalDeviceStateListener = palDeviceStateListener;
        return true;
    }

    @Override
    public boolean unregDeviceStateListener(PalDeviceInfo palDeviceInfo, PalDeviceStateListener palDeviceStateListener) {
        this.mPalDeviceStateListener = null;
        return true;
    }

    /**
     * The argument is only a log label naming the caller. There are three outcomes. With no
     * device, onLoad gets code 1. With an authenticated device, onLoad gets 0 and state 1 is
     * posted. Otherwise onLoad gets 0 at once and a connect is started, so 0 there means the
     * attempt began, not that authentication finished.
     */
    private void checkCurrentConnect(String palConnectParams) {
        ALog.d(TAG, "findBLEDeviceInCacheViaMacAddress mac=" + mac + ", bleDevice=" + bleDevice + ", from="+palConnectParams);
        if (bleDevice == null) {
            ALog.e(TAG, "palConnectParams bleDevice is null.");
            if (null != palConnectListener) {
                palConnectListener.onLoad(1, null , mPalDeviceInfo);
            }
            return;
        }
        if (bleDevice.getConnectionState() == LayerState.AUTH_SUCCESSFUL) {
            ALog.i(TAG, "doConnect mac=" + mac + ", is connected.");
            if (null != palConnectListener) {
                palConnectListener.onLoad(0, null , mPalDeviceInfo);
            }

            // 设备已连上时，设置设备状态
            if (null != mPalDeviceStateListener) {
                // Posted to the main looper instead of called inline, so it arrives after onLoad
                // returns; the listener is read again inside run because it may have been
                // unregistered in between.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PalDeviceStateListener stateListener = mPalDeviceStateListener;
                        if (null != stateListener) {
                            stateListener.onDeviceStateChange(mPalDeviceInfo, 1);
                        }
                    }
                });
            }
            return;
        }

        // Built only once; later calls reuse the existing callback.
        if (null == bleDeviceCallback) {
            bleDeviceCallback = new IGenieBLEDeviceCallback() {
                @Override
                public void onChannelStateChanged(LayerState layerState) {
                    ALog.d(TAG, "doConnect onChannelStateChanged() called with: layerState = [" + layerState + "]");
                    int cloudState = 0;
                    // A null state returns before the listener is told anything.
                    if (layerState == null) {
                        return;
                    }
                    // After stopConnect, the disconnect events caused by disconnectBLEDevice end
                    // here, so no retry is scheduled and the listener hears nothing.
                    if (isConnectedStoppedAB.get()) {
                        ALog.d(TAG, "this ble connect has already been stopped, ignore from onChannelStateChanged.");
                        return;
                    }

                    if (layerState == LayerState.AUTH_SUCCESSFUL) {
                        // Clearing the flag and the pending timeout lets a later doConnect begin a
                        // fresh attempt at once.
                        isConnectingDeviceAB.set(false);
                        if (null != mHandler) {
                            mHandler.removeMessages(MSG_IGNORE_CONNECTING_ONCE_TIMEOUT);
                        }

                        cloudState = 1;
                    } else if (layerState == LayerState.CONNECTING || layerState == LayerState.CONNECTED) {
                        cloudState = 2;
                    } else if (layerState == LayerState.DISCONNECTING) {
                        cloudState = 3;
                    } else if (layerState == LayerState.DISCONNECTED) {
                        isConnectingDeviceAB.set(false);
                        if (null != mHandler) {
                            mHandler.removeMessages(MSG_IGNORE_CONNECTING_ONCE_TIMEOUT);
                        }

                        // Each DISCONNECTED event schedules doConnect 1 s later while the count
                        // is below 5. Post-increment lets counts 0 to 4 schedule, so the sixth
                        // event does not. stopConnect resets the count.
                        if (currentRetryCount++ < MAX_RETRY_COUNT) {
                            ALog.i(TAG, "disconnectedRetry count = " + currentRetryCount + ", max = " + MAX_RETRY_COUNT);
                            // do retry logic
                            sendMessage(MSG_RETRY_TO_CONNECT_BLE_DEVICE, "disconnectedRetry", 1000);
                        }
                    }
                    // Called directly, not posted through the handler as in the already-connected
                    // path.
                    if (null != mPalDeviceStateListener) {
                        mPalDeviceStateListener.onDeviceStateChange(mPalDeviceInfo, cloudState);
                    }
                }

                @Override
                public void onlineStateChanged(boolean online) {
                    ALog.d(TAG, "doConnect onlineStateChanged() called with: online = [" + online + "]");
                }
            };
        }

        // Attached before doConnect so the states produced by this connect attempt reach the
        // callback.
        bleDevice.setGenieBLEDeviceCallback(bleDeviceCallback);

        if (null != palConnectListener) {
            palConnectListener.onLoad(0, null, mPalDeviceInfo);
        }
        doConnect();
    }


    /**
     * Starts at most one connect at a time. Only the caller that flips the flag from false to true
     * proceeds; others log and wait for a state change. The 5 s timeout is queued first, and any
     * queued retry is dropped because an attempt is now running.
     */
    private void doConnect() {
        if (isConnectedStoppedAB.get()) {
            ALog.d(TAG, "this ble connect has already been stopped, ignore from doConnect.");
            return;
        }
        if (isConnectingDeviceAB.compareAndSet(false, true)) {
            ALog.i(TAG, "doConnect start bleDevice.connect mac=" + mac);
            if (null != mHandler) {
                sendMessage(MSG_IGNORE_CONNECTING_ONCE_TIMEOUT, "MSG_IGNORE_CONNECTING_ONCE_TIMEOUT", 5 * 1000);
                mHandler.removeMessages(MSG_RETRY_TO_CONNECT_BLE_DEVICE);
            }
            bleDevice.connect(mContext, new IActionListener<BluetoothDevice>() {
                @Override
                public void onFailure(int i, String s) {
                    // Clears the in-flight flag and timeout so a later retry can try again; no
                    // retry is scheduled here, because retries come only from a DISCONNECTED
                    // state.
                    ALog.d(TAG, "doConnect onFailure() called with: i = [" + i + "], s = [" + s + "]");
                    isConnectingDeviceAB.set(false);
                    if (null != mHandler) {
                        mHandler.removeMessages(MSG_IGNORE_CONNECTING_ONCE_TIMEOUT);
                    }
                }

                @Override
                public void onSuccess(BluetoothDevice bluetoothDevice) {
                    // Only logs; completion is judged by the channel-state callback, not by this
                    // success.
                    ALog.d(TAG, "doConnect onSuccess() called with: bluetoothDevice = [" + bluetoothDevice + "]");
                }
            });
        } else {
            ALog.i(TAG, "doConnect bleDevice.connect mac=" + mac + " is connecting, waiting for connection change.");
        }
    }

    /**
     * Removes any queued message with the same id first, so at most one of each kind is pending;
     * the label only goes to the log.
     */
    private void sendMessage(int msgID, String from, long delayMS) {
        ALog.d(TAG, "sendMessage() called with: msgID = [" + msgID + "], from = [" + from + "], delay = " + delayMS);
        if (null != mHandler) {
            mHandler.removeMessages(msgID);
            mHandler.sendEmptyMessageDelayed(msgID, delayMS);
        }
    }

    @Override
    public void startConnect(PalConnectParams palConnectParams, PalConnectListener palConnectListener) {
        ALog.d(TAG, "startConnect  palConnectParams:"+palConnectParams+" palConnectListener:"+palConnectListener);
        // Every validation failure reports code 503 to the listener passed in, because the
        // listener and MAC are stored only after all checks pass.
        if (null == palConnectParams){
            ALog.e(TAG, "palConnectParams empty");
            if (null != palConnectListener) {
                palConnectListener.onLoad(503, null , mPalDeviceInfo);
            }
            return;
        }

        if (null == palConnectParams.extraConnectParams || null == palConnectParams.deviceInfo || TextUtils.isEmpty(palConnectParams.deviceInfo.deviceId)) {
            ALog.e(TAG, "palConnectParams extraConnectParams empty or method error");
            if (null != palConnectListener) {
                palConnectListener.onLoad(503, null , mPalDeviceInfo);
            }
            return;
        }

        String mac = Utils.getMacFromDeviceNameForBleDevice(palConnectParams.deviceInfo.deviceId);
        if (TextUtils.isEmpty(mac)) {
            Log.e(TAG, "palConnectParams extraConnectParams mac is invalid.");
            if (null != palConnectListener) {
                palConnectListener.onLoad(503, null , mPalDeviceInfo);
            }
            return;
        }

        // Clearing the stop flag re-enables callbacks and doConnect for this new attempt.
        isConnectedStoppedAB.set(false);

        this.mac = mac;
        this.palConnectListener = palConnectListener;

        // Only a cached device that is already authenticated skips the scan; a cached device that
        // is not authenticated is scanned for again.
        bleDevice = GenieBLEDeviceManager.findBLEDeviceInCacheViaMacAddress(mac);
        if (bleDevice != null && bleDevice.getConnectionState() == LayerState.AUTH_SUCCESSFUL) {
            checkCurrentConnect("findBLEDeviceInCacheViaMacAddress");
            return;
        }

        // Used only to log how long the scan took.
        final long startTime = System.currentTimeMillis();

        // Scans for this one MAC with a 5000 ms timeout; either result is ignored if stopConnect
        // ran meanwhile.
        GenieBLEDeviceManager
                .getInstance()
                .getRemoteGenieBLEDeviceWithScan(mContext, new String[]{mac}, 5000,
                        new IActionListener<GenieBLEDevice[]>() {
                            @Override
                            public void onSuccess(final GenieBLEDevice[] genieBleDevice) {
                                ALog.d(TAG, "startConnect getRemoteGenieBLEDeviceWithScan mac =" + mac +" scan time: " + (System.currentTimeMillis() - startTime));
                                if (isConnectedStoppedAB.get()) {
                                    ALog.d(TAG, "this ble connect has already been stopped, ignore from getRemoteGenieBLEDeviceWithScan success.");
                                    return;
                                }
                                // Uses the first device returned; a null or empty result reports
                                // 507, as a scan failure does.
                                if (null != genieBleDevice && genieBleDevice.length >= 1 && null != genieBleDevice[0]) {
                                    bleDevice = genieBleDevice[0];
                                    checkCurrentConnect("getRemoteGenieBLEDeviceWithScan");
                                } else {
                                    ALog.d(TAG, "startConnect genieBleDevice:  is null");
                                    if (null != palConnectListener) {
                                        palConnectListener.onLoad(507, null, mPalDeviceInfo);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                ALog.d(TAG, "startConnect getRemoteGenieBLEDeviceWithScan mac =" + mac + ", onFailure() called with: i = [" + i + "], s = [" + s + "]");
                                if (isConnectedStoppedAB.get()) {
                                    ALog.d(TAG, "this ble connect has already been stopped, ignore from getRemoteGenieBLEDeviceWithScan fail.");
                                    return;
                                }
                                if (null != palConnectListener) {
                                    palConnectListener.onLoad(507, null, mPalDeviceInfo);
                                }
                            }
                        });
    }

    @Override
    public void onCloudChannelCreate(IThingCloudChannel iThingCloudChannel) {
        // Ignores the channel and only logs.
        ALog.d(TAG, "onCloudChannelCreate iThingCloudChannel return");
        return ;
    }

    @Override
    public void stopConnect(PalDeviceInfo palDeviceInfo) {
        ALog.d(TAG, "stopConnect palDeviceInfo:"+palDeviceInfo);
        try {
            isConnectingDeviceAB.set(false);
            isConnectedStoppedAB.set(true);
            currentRetryCount = 0;
            mHandler.removeMessages(MSG_RETRY_TO_CONNECT_BLE_DEVICE);
            mHandler.removeMessages(MSG_IGNORE_CONNECTING_ONCE_TIMEOUT);
            if (null != bleDevice){
                bleDevice.disconnectBLEDevice();
            }
        } catch (Exception e){
        	e.printStackTrace();
        }
    }

    @Override
    public boolean asyncSendRequest(PalReqMessage palReqMessage, final PalMsgListener palMsgListener) {
        ALog.d(TAG, "asyncSendRequest palReqMessage:"+palReqMessage+" palMsgListener:"+palMsgListener);
        if (null == palReqMessage) {
            ALog.e(TAG, "asyncSendRequest palReqMessage empty");
            if (null != palMsgListener) {
                palMsgListener.onLoad(new PalRspMessage(1));
            }
            return false;
        }


        // extraReqData must be a TgMeshReqExtraData because its method and iotId go into the
        // conversion request.
        if (null == palReqMessage.palOptions || !(palReqMessage.extraReqData instanceof TgMeshReqExtraData)) {
            ALog.e(TAG, "asyncSendRequest palOptions error :" + palReqMessage.palOptions);
            if (null != palMsgListener) {
                palMsgListener.onLoad(new PalRspMessage(1));
            }
            return false;
        }
        TgMeshReqExtraData extraData = (TgMeshReqExtraData) palReqMessage.extraReqData;


        if (null == mLpbsCloudProxy) {
            ALog.w(TAG, "mLpbsCloudProxy is empty. fail.");

            PalRspMessage palRspMessage = new PalRspMessage(1);
            palRspMessage.payload = "LpbsCloudProxy is empty. fail".getBytes();
            if (null != palMsgListener) {
                palMsgListener.onLoad(palRspMessage);
            }
            return false;
        }



        // Decodes the payload as UTF-8 JSON and takes its "params" object; a parse error is
        // logged, params stays null, and the request is still sent.
        JSONObject paramsToSend = null;
        try {
            paramsToSend = JSON.parseObject(new String(palReqMessage.payload, "UTF-8")).getJSONObject("params");
        } catch (Exception e) {
            ALog.e(TAG, "payload jsparse error:" + e.toString());
        }
        TgMeshConvertParams bleProtocolParams = new TgMeshConvertParams();
        bleProtocolParams.productKey = mPalDeviceInfo.productModel;
        bleProtocolParams.method = extraData.method;
        bleProtocolParams.iotId = extraData.iotId;
        bleProtocolParams.params = paramsToSend;
        bleProtocolParams.msgId = "bleonly";

        // The cloud converts method and params into a parameter string that is then sent to the
        // device.
        mLpbsCloudProxy.requestCloud("/living/device/bt/protocol/convert", bleProtocolParams, new ILpbsCloudProxyListener() {
            @Override
            public void onComplete(int errorCode, Object resultData) {
                ALog.d(TAG, "requestCloud onComplete() called with: errorCode = [" + errorCode + "], resultData = [" + resultData + "]");
                // Only error code 0 with a TgBleConvertResult goes on; anything else falls through
                // to a code 1 reply at the end.
                if (0 == errorCode && (resultData instanceof TgBleConvertResult)) {
                    TgBleConvertResult convertResult = (TgBleConvertResult) resultData;
                    String parameters = convertResult.parameters;

                    try {
                        ALog.d(TAG, "requestCloud ble sendMessge parameters:" + parameters);
                        if (TextUtils.isEmpty(parameters)) {
                            ALog.w(TAG, "convert success, parameters is empty, return");
                            PalRspMessage palRspMessage = new PalRspMessage(1);
                            palRspMessage.payload = "parameters is empty".getBytes();
                            if (null != palMsgListener) {
                                palMsgListener.onLoad(palRspMessage);
                            }
                            return;
                        }


                        // bleDevice is read when the cloud answers, so it reflects any
                        // startConnect that ran after the request began.
                        if (null == bleDevice) {
                            ALog.w(TAG, "convert success, bleDevice is empty, return");
                            PalRspMessage palRspMessage = new PalRspMessage(1);
                            palRspMessage.payload = "bleDevice is empty".getBytes();
                            if (null != palMsgListener) {
                                palMsgListener.onLoad(palRspMessage);
                            }
                            return;
                        }

                        // Wraps the bytes Utils.toByteArray makes from the parameter string in a
                        // CONTROL message with byte 0x02; the attached callback answers the
                        // message listener.
                        ControlMessage message = new ControlMessage(
                                ControlMessage.Type.CONTROL, (byte) 0x02, Utils.toByteArray(parameters)).callback(new IActionListener() {
                            @Override
                            public void onSuccess(Object result) {
                                Log.d(TAG, "onSuccess() called with: result = [" + result + "]");
                                ALog.d(TAG, "TgMeshManager sendMessge onSuccess result:" + result);
                                // Success replies with code 0 and the payload {"code":200}.
                                PalRspMessage palRspMessage = new PalRspMessage(0);
                                JSONObject rtnObj = new JSONObject();
                                rtnObj.put("code", 200);
                                try {
                                    palRspMessage.payload = rtnObj.toString().getBytes();
                                } catch (Exception e) {
                                    ALog.e(TAG, "sendMessge toString e:" + e.toString());
                                }

                                if (null != palMsgListener) {
                                    palMsgListener.onLoad(palRspMessage);
                                }
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Log.d(TAG, "onFailure() called with: i = [" + i + "], errormsg = [" + s + "]");
                                PalRspMessage palRspMessage = new PalRspMessage(1);
                                // Failure replies with code 1 and the error text as payload, or a
                                // null payload when the text is empty.
                                palRspMessage.payload = TextUtils.isEmpty(s) ? null : s.getBytes();
                                if (null != palMsgListener) {
                                    palMsgListener.onLoad(palRspMessage);
                                }
                            }
                        });

                        bleDevice.sendMessage(mContext, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ALog.d(TAG, "TgMeshManager sendMessge resultData parse Exception e:" + e.toString());
                        PalRspMessage palRspMessage = new PalRspMessage(1);
                        palRspMessage.payload = "sendMessage convert resultData parse exception.".getBytes();
                        if (null != palMsgListener) {
                            palMsgListener.onLoad(palRspMessage);
                        }
                    }

                    return;
                }

                ALog.w(TAG, "resultData not type of TgBleConvertResult. fail.");
                PalRspMessage palRspMessage = new PalRspMessage(1);
                palRspMessage.payload = "resultData not type of TgBleConvertResult".getBytes();
                if (null != palMsgListener) {
                    palMsgListener.onLoad(palRspMessage);
                }
            }
        });
        return true;
    }

    @Override
    public boolean subscribe(PalSubMessage palSubMessage, PalMsgListener subListener, PalMsgListener uploaderListener) {
        ALog.w(TAG, "subscribe palSubMessage:"+palSubMessage+" subListener:"+subListener+" uploaderListener:"+uploaderListener);
        if (null != subListener) {
            PalRspMessage palRspMessage = new PalRspMessage();
            palRspMessage.code = 0;
            palRspMessage.payload = palSubMessage.payload;
            subListener.onLoad(palRspMessage);
        }
        return false;
    }

    @Override
    public boolean unsubscribe(PalSubMessage palSubMessage, PalMsgListener palMsgListener) {
        ALog.w(TAG, "unsubscribe palSubMessage:"+palSubMessage+" palMsgListener:"+palMsgListener);
        return false;
    }

    @Override
    public String getPluginId() {
        return Utils.LPBS_BLE_PLUGINID;
    }

    /**
     * Handles messages on the main looper. Each case first removes other queued copies of its
     * message, then acts only if the BleConnect is still reachable.
     */
    public static class InnerHandler extends Handler {
        public InnerHandler(WeakReference<BleConnect> weakReference, Looper looper) {
            super(looper);
            this.weakReference = weakReference;
        }

        public WeakReference<BleConnect> weakReference = null;

        @Override
        public void handleMessage(Message msg) {
            if (null == msg) {
                return;
            }

            switch (msg.what) {
                // doConnect itself rechecks the stop flag and the in-flight flag, so a retry after
                // stopConnect does nothing.
                case MSG_RETRY_TO_CONNECT_BLE_DEVICE:
                    removeMessages(MSG_RETRY_TO_CONNECT_BLE_DEVICE);
                    if (null != this.weakReference && null != this.weakReference.get()) {
                        this.weakReference.get().doConnect();
                    }
                    break;
                // Frees the in-flight flag without cancelling the SDK connect call, so the next
                // retry may start another one.
                case MSG_IGNORE_CONNECTING_ONCE_TIMEOUT:
                    removeMessages(MSG_IGNORE_CONNECTING_ONCE_TIMEOUT);
                    if (null != this.weakReference && null != this.weakReference.get()) {
                        this.weakReference.get().isConnectingDeviceAB.set(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
