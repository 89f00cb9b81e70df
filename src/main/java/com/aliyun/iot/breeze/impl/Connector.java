/*
 * Drives one BLE device from GATT connection through a staged authentication handshake to a ready,
 * cipher-backed channel, retrying whole attempts until an attempt limit or a single overall
 * timeout. run() arms the timeout and calls connect(), which opens the device with a fresh
 * ConnectionCallback. After service discovery it may raise the MTU, then enables indication and
 * notification, and from then on device messages arriving in onMessage decide each next step.
 * Depending on the scan record's protocol version and cipher flags, the key comes from a cached
 * auth key, from a cloud request over one of several network routes, or from an app-supplied
 * IAuthCallback; it is installed before the hi-server, hi-client and OK exchange that ends in
 * connectSuccess. Most failing steps call retry(), which delays and re-runs connect() until the
 * limit or mClosed ends in connectFail, and cleanup() then stops further work.
 */
package com.aliyun.iot.breeze.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.IGatewayChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.IGatewayRequestListener;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ble.BleDevice;
import com.aliyun.iot.ble.GattHelper;
import com.aliyun.iot.ble.IBleDeviceManager;
import com.aliyun.iot.ble.IChannel;
import com.aliyun.iot.ble.NoopBluetoothGattCallback;
import com.aliyun.iot.ble.util.BluetoothGattCompat;
import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.AnalyticsAgent;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.breeze.BreezeChannel;
import com.aliyun.iot.breeze.BreezeDevice;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.BreezeScanRecord;
import com.aliyun.iot.breeze.BreezeUuid;
import com.aliyun.iot.breeze.TLV;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.IAuthCallback;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;
import com.aliyun.iot.breeze.api.SendConfig;
import com.aliyun.iot.breeze.entity.EnhancedCipherResult;
import com.aliyun.iot.breeze.entity.ProductKeyResult;
import com.aliyun.iot.breeze.entity.RegisterResult;
import com.aliyun.iot.breeze.fragment.BreezeMessage;
import com.aliyun.iot.breeze.fragment.BreezePdu;
import com.aliyun.iot.breeze.util.BreezeCipher;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements Runnable so a caller can schedule the whole connection through run(), and
 * Breeze.OnMessageCallback so the channel created after service discovery can feed device messages
 * into onMessage. Its fields are public and are changed from BLE callbacks, network callbacks and
 * the UI handler, while only cleanup and dispatchConnectionStateChange are synchronized.
 */
public class Connector implements Runnable, Breeze.OnMessageCallback {
    public static final String TAG = Connector.class.getSimpleName();

    /**
     * Gates the static connect statistics and their dumps as well as extra logging; DEBUG_AUTH
     * follows it and gates logging of the inputs and results of the key exchange.
     */
    public static final boolean DEBUG_LOCAL = Config.DEBUG;
    public static final boolean DEBUG_AUTH = DEBUG_LOCAL;

    // 强制发输给应用
    public static final boolean DEBUG_SENT_AUTH_STEP_TO_APP = true;

    /**
     * Debug-only histogram shared by all connectors and updated without locking. The key is the
     * elapsed connect time rounded up to whole seconds, and the value is how many successful
     * connects fell into that bucket; the TreeMap keeps dumps ordered by second.
     */
    public static Map<Integer, Integer> sConnectedTimeMap = new TreeMap<>();
    public static int sSUCCESS_CONNECT_COUNT = 0;
    public static int sTOTAL_CONNECT_COUNT = 0;

    // 连接状态回调
    public List<IBreeze.ConnectionCallback> mConnectCallback;

    /**
     * Weak, so the connector does not keep BreezeImpl reachable; connectFail asks it to close the
     * device only while it still exists.
     */
    public WeakReference<BreezeImpl> mBreezeImplRef;

    public boolean mConnectHasClosed;
    public BreezeDevice mBrzDevice;

    /**
     * 最大mtu，可自行根据当前手机的情况配置
     */
    public static final int MAX_MTU = 512;

    public static final int PRIVATE_KEY_HEX_LENGTH = 32;

    // 连接总次数
    public int totalConnectCount = Config.CONNECT_RETRY == 0 ? 1 : Config.CONNECT_RETRY + 1;
    // 当前连接重试的计数
    public int mConnectCount;
    // 定时发送超时的消息
    public long connectTimeout = Config.CONNECT_TIMEOUT == 0 ? 50 * 1000 : Config.CONNECT_TIMEOUT;

    /**
     * Current handshake stage, changed only through changeAuthState. dispatchConnectionStateChange
     * forces it to AUTH_STATE_FAIL for any state other than connected or connecting.
     */
    public int mAuthState = BreezeImpl.AUTH_STATE_NONE;
    public int mState = BluetoothProfile.STATE_DISCONNECTED;
    public String mDeviceName = "";

    /**
     * A new channel is created on every successful service discovery. It carries the handshake
     * messages, the attached cipher and the root GATT callback used by connectSuccess and
     * closeChannel.
     */
    public BreezeChannel mChannel;
    public BluetoothGattCharacteristic mCharNotify, mCharIndication;

    // common member
    public IBleDeviceManager mDeviceManager;
    /**
     * The scan record's protocol version, encryption flag and enhanced-cipher flag select most
     * branches of the handshake.
     */
    public BreezeDeviceDescriptor mDeviceDescriptor;
    /**
     * Counter that starts at 1 and is changed only by callers through incrementAndGet and
     * decrementAndGet.
     */
    public AtomicInteger mThisCounter;
    /**
     * Number of attempts started minus one. connect() increments it, so it is 0 during the first
     * attempt. retry() compares it with totalConnectCount, and connectSuccess sets it to
     * totalConnectCount so that any later retry() goes straight to connectFail. It is reported as
     * retry-times in analytics.
     */
    public volatile int mRetry = -1;
    /**
     * Last failure cause, reported as the code parameter of the BLE_connectFailed event.
     * REASON_CONNECT_TIMEOUT also selects the Bluetooth off-and-on path in retry().
     */
    public int mFailReason = REASON_TIMEOUT;
    public ConnectConfig mConfig;

    /**
     * Stores auth keys under storageKey(), so that a later connection can send AUTH_ID instead of
     * asking the cloud for a key.
     */
    public Breeze.IAUthKeyStorage mKeyStorage;

    public Breeze.AuthKey mAuthKey;

    public long mDebugStartTime;

    /**
     * Failure codes set through failReason and used only as reported numbers. Their numeric order
     * differs from the declaration order, so a new code needs a new value, not the next position.
     */
    public static final int REASON_TIMEOUT = 0;
    public static final int REASON_SCAN_TIMEOUT = 1;
    public static final int REASON_NO_CHAR = 4;
    public static final int REASON_CONNECT_TIMEOUT = 2;
    public static final int REASON_NO_SERVICE = 3;
    public static final int REASON_GET_KEY_FAIL = 5;
    public static final int REASON_DECIPHER_FAIL = 6;


    /**
     * The only place the handshake stage changes; each new stage is also sent to the optional
     * debugger under the debug prefix.
     */
    private void changeAuthState(final int newState) {
        if (Config.DEBUG)
            Log.d(TAG, "change to auth state:" + BreezeImpl.toAuthString(newState));
        mAuthState = newState;
        sendDebugMessage(DEBUG_PREFIX + "AUTH:" + BreezeImpl.toAuthString(mAuthState));
    }

    /**
     * Only records the cause; the caller still decides between retry() and connectFail().
     */
    private void failReason(final int reason) {
        mFailReason = reason;
    }

    // 问询安全信息时使用
    public byte[] mDevName;

    // 问询三元组时使用
    public String mProductKey;

    /**
     * Installed on the channel's root callback only after success, so that later GATT state
     * changes reach the app; closeChannel may remove it.
     */
    public StateCallbackWrapper mStateCb;

    /**
     * Set only by cleanup. Every handshake step that starts I/O checks it first, so late callbacks
     * after a failure or close do nothing.
     */
    public boolean mClosed;
    /**
     * While true, a CMD_ERROR reply completes the connection instead of retrying; connect() resets
     * it on every attempt.
     */
    public boolean mCheck4UpdateSecurity;

    /**
     * Removed only by connectSuccess and cleanup, so it bounds all attempts together. When it
     * fires it ends everything through connectFail, even if retries are left.
     */
    public Runnable mTimeoutOutAction = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "connector timeout.");
            sendDebugMessage(DEBUG_PREFIX + "AUTH:" + DEBUG_PREFIX_TIMEOUT + ":" + connectTimeout);
            if (null != mConnectRecord) {
                mConnectRecord.addEvent("TIMEOUT");
            }
            connectFail();
        }
    };

    /**
     * Re-runs connect() on the UI handler. doRetry posts it, and connectSuccess, cleanup and the
     * start of each retry() cancel it, so at most one retry is pending.
     */
    public Runnable mRetryActon = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Event vector for the whole connection across retries. It is merged with the lower layer's
     * records and sent with both analytics events.
     */
    public BleDevice.ConnectionRecord mConnectRecord;
    /**
     * Challenge received in CMD_RANDOM_BYTES. Every key request sends it as hex, and authId hashes
     * it into the id saved with an auth key.
     */
    public byte[] mRandomBytes;
    /**
     * Set only when a key passes through onSessionKeyReady; connectSuccess saves an auth key only
     * when this is true.
     */
    public boolean mSecretFromYun;
    public byte[] mSecret;
    /**
     * Taken once from the scan record MAC. It is used to close the link, in storageKey(), as the
     * auth key's mac, and, without colons, in the mqtt cipher request.
     */
    public String mAddress;

    /**
     * connect() passes a new instance to mDeviceManager.open on every attempt, so the once-only
     * flags below apply per attempt. Within one attempt, a second service-discovered or
     * disconnected event is logged and ignored.
     */
    public class ConnectionCallback implements IBleDeviceManager.DeviceStateCallback {
        public volatile boolean mConnected = false;
        public volatile boolean mDisconnected = false;

        @Override
        public void onDeviceStateChanged(int status, int state, final BleDevice device) {
            // 接收连接过程中的状态
            if (state == BleDevice.STATE_SERVICE_DISCOVERED
                    || state == BleDevice.STATE_DISCONNECTED) {
                if (null != device && null != device.getConnectRecord()) {
                    BleDevice.ConnectionRecord rcd = device.getConnectRecord().copy();
                    mConnectRecord.events.addAll(rcd.events);
                } else {
                    Log.e(TAG, "onDeviceStateChanged device or getConnectRecord empty state:" + state + " getStackTraceString:" + Log.getStackTraceString(new Throwable()));
                }
            }

            // 服务已发现
            if (state == BleDevice.STATE_SERVICE_DISCOVERED) {
                // Checking and setting the flag under the lock keeps two concurrent discovery
                // events from both building a channel.
                synchronized (this) {
                    if (mConnected) {
                        Log.w(TAG, "rcvd STATE_SERVICE_DISCOVERED more than once.");
                        return;
                    }
                    mConnected = true;
                }
                // Both characteristics must exist under the service. If either is missing, the
                // GATT cache is refreshed before retry so that the next attempt discovers services
                // again.
                mCharIndication = Util.find(device.getGatt(), BtUuid.SERVICE_ALI, BreezeUuid.CHARACTERISTIC_INDICATE);
                mCharNotify = Util.find(device.getGatt(), BtUuid.SERVICE_ALI, BreezeUuid.CHARACTERISTIC_NOTIFY);
                if (null == mCharIndication || null == mCharNotify) {
                    failReason(REASON_NO_CHAR);
                    Log.e(TAG, "characters not found. \nmCharIndication:" + mCharIndication + "\nmCharNotify:" + mCharNotify);
                    sendDebugMessage(DEBUG_PREFIX + "AUTH:character is empty");
                    BluetoothGattCompat.refresh(device.getGatt());
                    retry();
                } else {
                    Log.i(TAG, "connection is ready");
                    // This connector is registered for the new channel's messages, and the
                    // BreezeDevice wraps the same channel; that device is what callbacks receive
                    // from now on.
                    mChannel = new BreezeChannel(device, new BreezeMessage.Assembler("breeze"));
                    mChannel.addOnMessageCallback(Connector.this);

                    mBrzDevice = new BreezeDevice(mDeviceDescriptor);
                    mBrzDevice.setChannel(mChannel);
                    if (Config.DEBUG_BREEZE_PROTOCOL) {
                        device.getRootCallback().addCallback(new BreezeImpl.LogCallback());
                    }
                    // Callbacks hear connecting here; STATE_CONNECTED with a ready device is
                    // reported only once the handshake finishes in connectSuccess.
                    dispatchConnectionStateChange(true, BluetoothProfile.STATE_CONNECTING);

                    // On API 21 and later, devices of protocol version 6 or higher first negotiate
                    // an MTU of up to MAX_MTU. Indication is enabled only inside onMtuChanged,
                    // whatever the status, and that one-shot callback removes itself. On a failed
                    // status the BreezeDevice keeps its MTU unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() >= 6) {
                        NoopBluetoothGattCallback onMtuChangedCallback = new NoopBluetoothGattCallback() {
                            @Override
                            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                                super.onMtuChanged(gatt, mtu, status);
                                Log.d(TAG, "onMtuChanged mtu:" + mtu + " status:" + status);
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    mBrzDevice.setMtu(mtu);
                                }
                                device.getRootCallback().removeCallback(this);
                                enableIndication();
                            }
                        };
                        device.getRootCallback().addCallback(onMtuChangedCallback);
                        GattHelper.requestMtu(device.getGatt(), MAX_MTU);
                    } else {
                        // start connect
                        enableIndication();
                    }
                }
            }
            // Raw link-up, dispatched to callbacks before the handshake has finished.
            if (state == BleDevice.STATE_CONNECTED) {
                dispatchConnectionStateChange(true, BluetoothProfile.STATE_CONNECTED);
            }
            // 连接已断开
            if (state == BleDevice.STATE_DISCONNECTED) {
                // The first disconnect of this attempt is recorded as REASON_CONNECT_TIMEOUT
                // before retrying, and that reason lets retry() cycle Bluetooth.
                if (!mDisconnected) {
                    mDisconnected = true;
                    failReason(REASON_CONNECT_TIMEOUT);
                    Log.w(TAG, "connection has disconnected");
                    retry();
                } else {
                    Log.w(TAG, "rcvd STATE_DISCONNECTED more than once.");
                }
            }
        }
    }

    /**
     * Ends the connection as failed. STATE_DISCONNECTED is dispatched before cleanup because
     * cleanup nulls mConnectCallback, after which a dispatch returns early. The device is closed
     * through BreezeImpl, if it still exists, with a callback that ignores the result. cleanup
     * then cancels the timers and marks the connector closed. Finally a BLE_connectFailed event
     * carries the elapsed time, mRetry, the failure code and the event vector.
     */
    private void connectFail() {
        changeAuthState(BreezeImpl.AUTH_STATE_FAIL);
        dispatchConnectionStateChange(true, BluetoothProfile.STATE_DISCONNECTED);

        if (null != mConnectRecord) {
            mConnectRecord.addEvent("NOT_READY");
            mConnectRecord.success = false;

            if (DEBUG_LOCAL) {
                dumpConnectStat();
            }
        }
        BreezeImpl impl = mBreezeImplRef.get();
        if (impl != null) {
            impl.close(mAddress, new IBreeze.ConnectionCallback() {
                @Override
                public void onConnectionStateChange(IBreezeDevice device, int state, int status) {

                }
            });
        }
        cleanup();

        Map<String, String> param = new HashMap<>();
        param.put("success", "false");
        // mConnectStartTime is set in run(), so this measures the whole sequence across retries.
        param.put("elapse-time", "" + (System.currentTimeMillis() - mConnectStartTime));
        param.put("retry-times", "" + mRetry);
        param.put("code", "" + mFailReason);
        if (null != mConnectRecord) {
            param.put("connect-vector", mConnectRecord.toString());
        }
        AnalyticsAgent.addDeviceParam(mDeviceDescriptor, param);
        AnalyticsAgent.sendSafely("BLE_connectFailed", param);
    }

    /**
     * Reached after notification is enabled on a device without encryption, after the OK message
     * is acknowledged, and from the security-check replies. It saves an auth key when eligible,
     * cancels the timeout and any pending retry, and pins mRetry at totalConnectCount so that any
     * later retry() fails at once. It then hooks StateCallbackWrapper into the channel and only
     * then reports STATE_CONNECTED, with the auth state already SUCCESS.
     */
    private void connectSuccess() {
        mConnectRecord.addEvent("READY");
        mConnectRecord.success = true;

        // store auth key
        final BreezeScanRecord scanRecord = mDeviceDescriptor.getBreezeScanRecord();
        // An auth key is saved only for a secret that came through onSessionKeyReady, on protocol
        // above 5 with enhanced cipher, and with offline keys enabled. Its id is
        // authId(mRandomBytes), the value sendAuthID later writes to the device.
        if (Config.ENABLE_OFFLINE_AUTHKEY
                && mSecretFromYun
                && scanRecord.getProtocolVersion() > 5
                && scanRecord.supportEnhancedCipher()) {
            Breeze.AuthKey authKey = new Breeze.AuthKey();
            authKey.key = mSecret;
            authKey.timestamp = System.currentTimeMillis();
            authKey.mac = mAddress;
            authKey.id = authId(mRandomBytes);
            authKey.deviceName = mDeviceName;
            authKey.productKey = mProductKey;

            if (DEBUG_AUTH) {
                Log.d(TAG, "save auth key:" + authKey);
            }

            mKeyStorage.save(storageKey(), authKey);
        }

        changeAuthState(BreezeImpl.AUTH_STATE_SUCCESS);

        // ========= no retry ==========
        Breeze.UI_HANDLER.removeCallbacks(mTimeoutOutAction);
        Breeze.UI_HANDLER.removeCallbacks(mRetryActon);
        mRetry = totalConnectCount;
        // The wrapper holds the same list object as mConnectCallback, so callbacks added later
        // through addConnectionCallback also receive its events, and it keeps that list after
        // cleanup nulls the field.
        mStateCb = new StateCallbackWrapper(mBrzDevice, mConnectCallback);
        mChannel.getRootCallback().addCallback(mStateCb);

        // let APP know the last dispatchConnectionStateChange
        dispatchConnectionStateChange(true, BluetoothProfile.STATE_CONNECTED);

        if (DEBUG_LOCAL) {
            sSUCCESS_CONNECT_COUNT++;
            long timeDiff = System.currentTimeMillis() - mDebugStartTime;
            Log.d(TAG, "connect elapse time:" + timeDiff);
            // Rounds elapsed time up to whole seconds: 2000 ms gives bucket 2, 2001 ms gives
            // bucket 3, and 0 ms gives bucket 0.
            int secondFloor = (int) ((timeDiff + 999) / 1000);
            if (!sConnectedTimeMap.containsKey(secondFloor)) {
                sConnectedTimeMap.put(secondFloor, 1);
            } else {
                sConnectedTimeMap.put(secondFloor, sConnectedTimeMap.get(secondFloor) + 1);
            }
            dumpConnectStat();
        }

        Map<String, String> param = new HashMap<>();
        param.put("success", "true");
        param.put("elapse-time", "" + (System.currentTimeMillis() - mConnectStartTime));
        param.put("retry-times", "" + mRetry);
        if (null != mConnectRecord) {
            param.put("connect-vector", mConnectRecord.toString());
        }
        AnalyticsAgent.addDeviceParam(mDeviceDescriptor, param);
        AnalyticsAgent.sendSafely("BLE_connectSuccess", param);
    }

    /**
     * Next step after a device name arrives. It does nothing for a device with neither encryption
     * flag and stops with a log below protocol 5; in both cases no further step is started, so the
     * overall timeout ends the sequence. Otherwise it asks directly for a device session key, or,
     * with enhanced cipher, first for a product key so that the encrypted name can be decrypted
     * before getSessionKey runs.
     */
    private void getSessionKeyAfterDeviceName() {
        final BreezeScanRecord scanRecord = mDeviceDescriptor.getBreezeScanRecord();
        boolean supportEncrypt = scanRecord.supportEncrypt() || scanRecord.supportEnhancedCipher();
        if (!supportEncrypt) {
            return;
        }

        if (!(scanRecord.getProtocolVersion() >= 5)) {
            ALog.e(TAG, "getSessionKeyAfterDeviceName getProtocolVersion error");
            return;
        }
        if (!scanRecord.supportEnhancedCipher()) {
            getSessionKey();
        } else {
            getProductSessionKey();
        }
    }

    private void getTripleValue() {
        doGetTripleValueMqtt();
    }

    /**
     * Registers the device over the gateway channel to obtain its device secret, sending a
     * one-element JSON array of deviceName and productKey. A non-200 code is only logged; success
     * depends on a non-empty deviceSecret in the first data entry, and any parse or null error is
     * caught and leaves ok false. Success writes the secret to the device; a bad reply retries
     * directly, while a transport failure goes through onSessionKeyReady(false), which also sets
     * REASON_GET_KEY_FAIL.
     */
    private void doGetTripleValueMqtt() {
        Log.d(TAG, "doGetTripleValueMqtt");
        // Falls back to the name bytes received from the device; new String needs mDevName to be
        // non-null at this point.
        if (TextUtils.isEmpty(mDeviceName)) {
            mDeviceName = new String(mDevName);
        }
        String topic = "thing/sub/register";
        String method = "thing.sub.register";

        IGatewayChannel channel = GatewayChannel.getInstance();

        Map<String, String> map = new HashMap<>();
        map.put("deviceName", mDeviceName);
        map.put("productKey", mProductKey);
        List<Object> listRequest = new ArrayList<>();
        listRequest.add(map);
        JSONArray json = new JSONArray(listRequest);
        if (DEBUG_AUTH) {
            Log.d(TAG, "topic          :" + topic);
            Log.d(TAG, "method         :" + method);
            Log.d(TAG, "opts           :" + null);
            Log.d(TAG, "json.toString():" + json.toString());
        }
        channel.asyncSendRequest(topic, method, null, json, new IGatewayRequestListener() {
            @Override
            public void onFailure(AError aError) {
                Log.w(TAG, "asyncSendRequest onFailure aError:" + aError.getCode() + "+" + aError.getMsg());
                onSessionKeyReady(false, null);
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "asyncSendRequest onSuccess.");
                RegisterResult result = null;
                boolean ok = false;
                try {
                    result = JSON.parseObject(s, RegisterResult.class);
                    if (HttpURLConnection.HTTP_OK != result.code) {
                        Log.w(TAG, "asyncSendRequest fail data:" + s);
                    }
                    ok = !TextUtils.isEmpty(result.data.get(0).deviceSecret);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (ok) {
                    String secret = result.data.get(0).deviceSecret;
                    updateDeviceSecret(secret);
                } else {
                    retry();
                }
            }
        });
    }

    /**
     * First write after discovery: success chains to enableNotification, and failure retries the
     * attempt. Nothing is written once cleanup has set mClosed.
     */
    private void enableIndication() {
        if (mClosed) {
            Log.w(TAG, "connection has closed.");
            return;
        }

        changeAuthState(BreezeImpl.AUTH_STATE_ENABLE_INDICATION);
        mConnectRecord.addEvent("ENB_I");
        mChannel.enableIndication(true, mCharIndication, new IChannel.OperationCallback() {
            @Override
            public void onOpError(int retCode, String error) {
                mConnectRecord.addEvent("ENB_I_F");
                retry();
            }

            @Override
            public void onOpSuccess() {
                Log.d(TAG, "enableIndication success");
                mConnectRecord.addEvent("ENB_I_T");
                enableNotification();
            }
        });
    }

    /**
     * Once notification is enabled, a device that does not advertise encryption is connected at
     * once. Otherwise the connector only records the new stage and waits for the device to push
     * CMD_RANDOM_BYTES into onMessage.
     */
    private void enableNotification() {
        if (mClosed) {
            Log.w(TAG, "connection has closed.");
            return;
        }

        changeAuthState(BreezeImpl.AUTH_STATE_ENABLE_NOTIFICATION);
        mConnectRecord.addEvent("ENB_N");
        mChannel.enableNotification(true, mCharNotify, new IChannel.OperationCallback() {
            @Override
            public void onOpError(int retCode, String error) {
                mConnectRecord.addEvent("ENB_N_F");
                retry();
            }

            @Override
            public void onOpSuccess() {
                Log.d(TAG, "enableNotification success");
                if (!mDeviceDescriptor.getBreezeScanRecord().supportEncrypt()) {
                    connectSuccess();
                } else {
                    changeAuthState(BreezeImpl.AUTH_STATE_WAIT_RANDOM_BYTES);

                    mConnectRecord.addEvent("ENB_N_T");
                }
            }
        });
    }

    /**
     * Picks the route for the device session key from Breeze.NETWORK_ENV. In AUTO mode it probes
     * the routes in a fixed order: link SDK, then API gateway, then gateway SDK. When no route
     * fits it throws RuntimeException, which reaches whichever callback started this step. The
     * GET_KEY event is recorded even when the connector is already closed.
     */
    public void getSessionKey() {
        mConnectRecord.addEvent("GET_KEY");
        if (DEBUG_LOCAL) {
            Log.d(TAG, "getSessionKey");
        }

        if (mClosed) {
            Log.w(TAG, "connection has closed.");
            return;
        }
        changeAuthState(BreezeImpl.AUTH_STATE_GET_KEY);

        // The link SDK, older API and mqtt routes receive 7 or 6 depending only on the
        // enhanced-cipher flag; the API route for protocol 5 and above receives 4 or 3 instead.
        int cipherType = mDeviceDescriptor.getBreezeScanRecord().supportEnhancedCipher() ? 7 : 6;

        // NETWORK_ENV: 1=自动检测, 2=link sdk, 3=api网关, 4=gateway sdk
        Log.d(TAG, "NETWORK_ENV:" + Breeze.NETWORK_ENV);

        if (Breeze.NETWORK_ENV_TANNEI_MTOP == Breeze.NETWORK_ENV ||
                (Breeze.NETWORK_ENV_AUTO == Breeze.NETWORK_ENV && com.aliyun.iot.breeze.util.Util.linkSdkExist())) {
            doGetSessionKey_N(0, cipherType);
        } else {
            if (Breeze.NETWORK_ENV_TANWAI_API == Breeze.NETWORK_ENV ||
                    (Breeze.NETWORK_ENV_AUTO == Breeze.NETWORK_ENV && com.aliyun.iot.breeze.util.Util.apiGatewayExist())) {
                // Protocol version 4 and below use the request keyed by hex model id and mac;
                // newer devices use the request keyed by productKey.
                if (mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() <= 4) {
                    doGetSessionKey_W_api(0, cipherType);
                } else {
                    doGetSessionKey_W_api_2_0(0, mDeviceDescriptor.getBreezeScanRecord().supportEnhancedCipher() ? 4 : 3);
                }
            } else if (Breeze.NETWORK_ENV_TANWAI_MQTT == Breeze.NETWORK_ENV ||
                    (Breeze.NETWORK_ENV_AUTO == Breeze.NETWORK_ENV && com.aliyun.iot.breeze.util.Util.gatewaySdkExist())) {
                doGetSessionKey_W_mqtt(0, cipherType);
            } else {
                throw new RuntimeException("invalid config:\n"
                        + "NETWORK_ENV    :" + Breeze.NETWORK_ENV + "\n"
                        + "apiGatewayExist:" + com.aliyun.iot.breeze.util.Util.apiGatewayExist() + "\n"
                        + "gatewaySdkExist:" + com.aliyun.iot.breeze.util.Util.gatewaySdkExist() + "\n"
                        + "linkSdkExist   :" + com.aliyun.iot.breeze.util.Util.linkSdkExist()
                );
            }
        }
    }

    /**
     * Requests the key through ALinkBusinessEx. The key is accepted only when the response data is
     * a String of exactly 32 characters (128/4); anything else, a null data field included, is
     * reported as a failure through onSessionKeyReady. The retry argument is only logged, and
     * callers pass 0.
     */
    public void doGetSessionKey_N(int retry, int cipherType) {
        Log.d(TAG, "doGetSessionKey_N retry:" + retry);
        TransitoryRequest request = new TransitoryRequest();
        request.setMethod("mtop.openalink.app.core.device.getcipher");
        String shortModel = mDeviceDescriptor.getBreezeScanRecord().getModelIdHexStr();
        String mac = mDeviceDescriptor.getBreezeScanRecord().getMacWithColon();
        // The random challenge as hex text with its first two characters dropped. Unlike the other
        // routes, this one does not lower-case it.
        String random = Util.toHexString(mRandomBytes, 100).substring(2);
        // An 8-character model id keeps only its last 4 characters, so characters 5 to 8 are sent;
        // ids of any other length are sent unchanged.
        if (shortModel.length() == 8) {
            // shortModel is modelId, need to cut first 4 bytes
            shortModel = shortModel.substring(8 / 2);
        }
        // Unlike the other routes, this one checks mDevName for null before using it as the device
        // name.
        if (null != mDevName && TextUtils.isEmpty(mDeviceName)) {
            mDeviceName = new String(mDevName);
        }
        if (DEBUG_AUTH) {
            Log.d(TAG, "input parameters:");
            Log.d(TAG, "cipherType      :" + cipherType);
            Log.d(TAG, "shortModel      :" + shortModel);
            Log.d(TAG, "mac             :" + mac);
            Log.d(TAG, "random          :" + random);
            Log.d(TAG, "deviceId        :" + mDeviceName);
        }

        request.putParam("cipherType", "" + cipherType);
        // type and shortModel together
        request.putParam("shortModel", shortModel);
        request.putParam("mac", mac);
        request.putParam("random", random);
        request.putParam("deviceId", mDeviceName);

        ALinkBusinessEx business = new ALinkBusinessEx();
        business.request(request, new ALinkBusinessEx.IListener() {
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.v(TAG, "get key from cloud onSuccess");
                boolean isKeyValid = false;
                try {
                    if (transitoryResponse.data != null && transitoryResponse.data instanceof String && (((String) transitoryResponse.data).length() == (128 / 4))) {
                        isKeyValid = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isKeyValid) {
                    Connector.this.onSessionKeyReady(true, (String) transitoryResponse.data);
                } else {
                    Connector.this.onSessionKeyReady(false, null);
                }
            }

            public void onFailed(TransitoryRequest transitoryRequest, com.aliyun.alink.sdk.net.anet.api.AError error) {
                Log.e(TAG, "get key from cloud  onFailed. error:" + error);
                Connector.this.onSessionKeyReady(false, null);
            }
        });
    }

    /**
     * Has two sources. If the app installed an IAuthCallback, that callback gets a flat string map
     * and its answer is used as is when non-empty. Otherwise the /awss/cipher/get API gets the
     * same inputs nested under deviceInfoForCipher, with the mac nested one level deeper. A cloud
     * reply succeeds when its code is HTTP 200, and the key is the data's toString; null data
     * throws inside the try and is reported as a failure.
     */
    private void doGetSessionKey_W_api(int retry, int cipherType) {
        Log.d(TAG, "doGetSessionKey_W_api retry:" + retry + " cipherTYpe:" + cipherType);
        if (TextUtils.isEmpty(mDeviceName)) {
            mDeviceName = new String(mDevName);
        }
        String random = Util.toHexString(mRandomBytes, 100).substring(2).toLowerCase();
        String shortModel = mDeviceDescriptor.getBreezeScanRecord().getModelIdHexStr();

        String mac = mDeviceDescriptor.getBreezeScanRecord().getMacWithColon();

        IAuthCallback authCallback = Breeze.getInstance(null).getAuthCallback();

        if (null != authCallback) {
            if (DEBUG_AUTH) {
                Log.d(TAG, "requestDeviceSessionKey from external source.");
            }
            Map<String, String> params = new HashMap<>();
            params.put("productId", shortModel);
            params.put("cipherType", "" + cipherType);
            params.put("random", random);
            params.put("deviceName", mDeviceName);
            params.put("mac", mac);

            authCallback.requestDeviceSessionKey(params, new IAuthCallback.IAuthResultHandler() {
                @Override
                public void onResultComplete(boolean success, String key) {
                    if (!success || TextUtils.isEmpty(key)) {
                        Log.w(TAG, "requestDeviceSessionKey fail.");
                        onSessionKeyReady(false, "");
                    } else {
                        onSessionKeyReady(true, key);
                    }
                }
            });
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("mac", mac);

            Map<String, Object> deviceInfoForCipher = new HashMap<>();
            deviceInfoForCipher.put("productId", shortModel);
            deviceInfoForCipher.put("cipherType", cipherType);
            deviceInfoForCipher.put("random", random);
            // new ways support 'deviceName' now
            deviceInfoForCipher.put("deviceName", mDeviceName);
            deviceInfoForCipher.put("params", params);

            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("deviceInfoForCipher", deviceInfoForCipher);
            if (DEBUG_AUTH) {
                Log.d(TAG, "params:" + new JSONObject(requestParams).toString());
            }

            IoTRequest request = new IoTRequestBuilder()
                    .setApiVersion("1.0.8")
                    .setPath("/awss/cipher/get")
                    .setParams(requestParams)
                    .build();

            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    Log.w(TAG, "onFailure", e);
                    Connector.this.onSessionKeyReady(false, null);
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    try {
                        int code = response.getCode();
                        if (DEBUG_LOCAL) {
                            String log = "/awss/cipher/get"
                                    + "+" + cipherType
                                    + " onResponse. code:" + code + " data:" + response.getData() + " message:" + response.getMessage();
                            if (HttpURLConnection.HTTP_OK == code) {
                                Log.d(TAG, log);
                            } else {
                                Log.w(TAG, log);
                            }
                        }
                        // The key is read before the code is checked, so null data fails even when
                        // the code is 200.
                        String key = response.getData().toString();
                        Connector.this.onSessionKeyReady(HttpURLConnection.HTTP_OK == code, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Connector.this.onSessionKeyReady(false, "");
                    }
                }
            });
        }
    }

    /**
     * Has the same shape as doGetSessionKey_W_api, except that the external callback gets the
     * decimal model id and no mac, and the cloud request names the product by mProductKey instead
     * of productId.
     */
    private void doGetSessionKey_W_api_2_0(int retry, final int cipherType) {
        Log.d(TAG, "doGetSessionKey_W_api_2_0 retry:" + retry + " cipherTYpe:" + cipherType);
        if (TextUtils.isEmpty(mDeviceName)) {
            mDeviceName = new String(mDevName);
        }
        String random = Util.toHexString(mRandomBytes, 100).substring(2).toLowerCase();

        IAuthCallback authCallback = Breeze.getInstance(null).getAuthCallback();
        // Decimal model id, where the older route sends the hex model string.
        String modelId = "" + mDeviceDescriptor.getBreezeScanRecord().getModelId();
        if (null != authCallback) {
            if (DEBUG_AUTH) {
                Log.d(TAG, "requestDeviceSessionKey from external source.");
            }
            Map<String, String> params = new HashMap<>();
            params.put("productId", modelId);
            params.put("cipherType", "" + cipherType);
            params.put("random", random);
            params.put("deviceName", mDeviceName);

            authCallback.requestDeviceSessionKey(params, new IAuthCallback.IAuthResultHandler() {
                @Override
                public void onResultComplete(boolean success, String key) {
                    if (!success || TextUtils.isEmpty(key)) {
                        Log.w(TAG, "requestDeviceSessionKey fail.");
                        onSessionKeyReady(false, "");
                    } else {
                        onSessionKeyReady(true, key);
                    }
                }
            });
        } else {
            Map<String, Object> params = new HashMap<String, Object>();

            Map<String, Object> deviceInfoForCipher = new HashMap<>();
            deviceInfoForCipher.put("productKey", mProductKey);
            deviceInfoForCipher.put("cipherType", cipherType);
            deviceInfoForCipher.put("random", random);
            // new ways support 'deviceName' now
            deviceInfoForCipher.put("deviceName", mDeviceName);
            deviceInfoForCipher.put("params", params);

            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("deviceInfoForCipher", deviceInfoForCipher);
            if (DEBUG_AUTH) {
                Log.d(TAG, "params:" + new JSONObject(requestParams).toString());
            }

            IoTRequest request = new IoTRequestBuilder()
                    .setApiVersion("1.0.8")
                    .setPath("/awss/cipher/get")
                    .setParams(requestParams)
                    .build();

            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    Log.w(TAG, "onFailure", e);
                    Connector.this.onSessionKeyReady(false, null);
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    try {
                        int code = response.getCode();
                        if (DEBUG_LOCAL) {
                            String log = "/awss/cipher/get"
                                    + "+" + cipherType
                                    + " onResponse. code:" + code + " data:" + response.getData() + " message:" + response.getMessage();
                            if (HttpURLConnection.HTTP_OK == code) {
                                Log.d(TAG, log);
                            } else {
                                Log.w(TAG, log);
                            }
                        }
                        String key = response.getData().toString();
                        Connector.this.onSessionKeyReady(HttpURLConnection.HTTP_OK == code, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Connector.this.onSessionKeyReady(false, "");
                    }
                }
            });
        }
    }

    /**
     * Sends thing.cipher.get over the gateway channel. The mac is mAddress with its colons removed
     * and the random challenge is lower-cased hex. The key is valid only when the parsed code is
     * 200 and data.secret has 32 characters; a missing data or secret throws inside the try and
     * counts as invalid.
     */
    public void doGetSessionKey_W_mqtt(int retry, int cipherType) {
        Log.d(TAG, "doGetSessionKey_W_mqtt retry:" + retry + " cipherTYpe:" + cipherType);
        IGatewayChannel channel = GatewayChannel.getInstance();
        if (TextUtils.isEmpty(mDeviceName)) {
            mDeviceName = new String(mDevName);
        }
        String productId = mDeviceDescriptor.getBreezeScanRecord().getModelIdHexStr();
        String mac = mAddress.replaceAll(":", "");
        final String random = Util.toHexString(mRandomBytes, 100).substring(2).toLowerCase();

        Map<String, Object> map = new HashMap<>();
        map.put("deviceName", mDeviceName);
        map.put("productId", productId);
        map.put("cipherType", cipherType);
        map.put("mac", mac);
        map.put("random", random);
        String test = "thing/cipher/get";
        String method = "thing.cipher.get";
        JSONObject json = new JSONObject(map);
        if (DEBUG_AUTH) {
            Log.d(TAG, "topic          :" + test);
            Log.d(TAG, "method         :" + method);
            Log.d(TAG, "opts           :" + null);
            Log.d(TAG, "json.toString():" + json.toString());

        }
        channel.asyncSendRequest(test, method, null, json, new IGatewayRequestListener() {
            @Override
            public void onFailure(AError aError) {
                Log.w(TAG, "asyncSendRequest onFailure aError:" + aError.getCode() + "+" + aError.getMsg());
                onSessionKeyReady(false, null);

            }
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "asyncSendRequest onSuccess.");
                EnhancedCipherResult result = null;

                boolean isKeyValid = false;
                try {
                    result = JSON.parseObject(s, EnhancedCipherResult.class);
                    if (HttpURLConnection.HTTP_OK != result.code) {
                        Log.w(TAG, "asyncSendRequest fail data:" + s);
                    }
                    String key = result.data.secret;
                    if (HttpURLConnection.HTTP_OK == result.code && key.length() == (128 / 4)) {
                        isKeyValid = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isKeyValid) {
                    String key = result.data.secret;
                    Connector.this.onSessionKeyReady(true, key);
                } else {
                    Connector.this.onSessionKeyReady(false, null);
                }
            }
        });
    }

    /**
     * Fetches the product-level key that either decrypts the enhanced-cipher device name or,
     * without enhanced cipher, serves as the session key itself. With an IAuthCallback this is one
     * call with cipherType 3. Otherwise two cloud calls are chained: queryProductKey maps the
     * decimal model id to a productKey, stored in mProductKey, and /awss/cipher/get then returns
     * the key. Every branch ends in onProductSessionkeyReady with decoded bytes, in
     * onSessionKeyReady(false), which retries, or, from the first request's failure, in
     * sendAuthID.
     */
    private void getProductSessionKey() {
        if (mClosed) {
            Log.w(TAG, "connection has closed.");
            return;
        }

        mConnectRecord.addEvent("GET_PROD_KEY");

        String random = Util.toHexString(mRandomBytes, 100).substring(2).toLowerCase();

        IAuthCallback authCallback = Breeze.getInstance(null).getAuthCallback();
        String modelId = "" + mDeviceDescriptor.getBreezeScanRecord().getModelId();
        if (null != authCallback) {
            if (DEBUG_AUTH) {
                Log.d(TAG, "requestProductSessionKey from external source.");
            }
            Map<String, String> params = new HashMap<>();
            params.put("productId", modelId);
            params.put("cipherType", "3");
            params.put("random", random);

            authCallback.requestProductSessionKey(params, new IAuthCallback.IAuthResultHandler() {
                @Override
                public void onResultComplete(boolean success, String key) {
                    if (!success || TextUtils.isEmpty(key)) {
                        Log.w(TAG, "getProductSessionKey from external source fail");
                        Connector.this.onSessionKeyReady(false, "");
                    } else {
                        // The hex answer gets a 0x prefix and is decoded to bytes; a null or empty
                        // result counts as failure.
                        byte[] realKey = Util.toByteArray("0x" + key);
                        if (null == realKey || 0 >= realKey.length) {
                            Connector.this.onSessionKeyReady(false, "");
                        } else {
                            Connector.this.onProductSessionkeyReady(realKey);
                        }
                    }
                }
            });
        } else {
            if (mClosed) {
                Log.w(TAG, "connection has closed.");
                return;
            }

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("productId", modelId);
            if (DEBUG_LOCAL) {
                Log.d(TAG, "params:" + JSON.toJSONString(params, true));
            }
            IoTRequest request = new IoTRequestBuilder()
                    .setApiVersion("1.1.4")
                    .setPath("/thing/productInfo/queryProductKey")
                    .setParams(params)
                    .build();

            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    Log.w(TAG, "onFailure on get productKey", e);
                    // When the product-key query fails to send, a cached auth key is used if
                    // offline keys are enabled, the device is protocol above 5 with enhanced
                    // cipher, a key is stored under storageKey(), that key is older than 15 days
                    // (1000*3600*24*15 = 1,296,000,000 ms), and AUTHKEY_HIGH_LEVEL is off.
                    // Otherwise the failure leads to a retry.
                    long now = System.currentTimeMillis();
                    Breeze.AuthKey authKey = mKeyStorage.get(storageKey());
                    if (Config.ENABLE_OFFLINE_AUTHKEY
                            && mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() > 5
                            && mDeviceDescriptor.getBreezeScanRecord().supportEnhancedCipher()
                            && null != authKey
                            && (now - authKey.timestamp) > 1000L * 3600 * 24 * 15
                            && !Config.AUTHKEY_HIGH_LEVEL) {
                        Log.d(TAG, "try to use cached authkey");
                        sendAuthID(authKey);
                    } else {
                        Connector.this.onSessionKeyReady(false, null);
                    }

                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    try {
                        int code = response.getCode();
                        Object data = response.getData();

                        // Non-200 replies are logged even when debugging is off.
                        if (DEBUG_LOCAL || HttpURLConnection.HTTP_OK != code) {
                            String log = "/thing/productInfo/queryProductKey"
                                    + " onResponse. code:" + code + " data:" + data + " message:" + response.getMessage();
                            if (HttpURLConnection.HTTP_OK == code) {
                                Log.d(TAG, log);
                            } else {
                                Log.w(TAG, log);
                            }
                        }

                        // The reply must be 200 with non-empty data. The data text is parsed as
                        // ProductKeyResult, and an empty productKey fails as well.
                        if (HttpURLConnection.HTTP_OK != code || null == data || (TextUtils.isEmpty(data.toString()))) {
                            Connector.this.onSessionKeyReady(false, null);

                        } else {
                            ProductKeyResult result = JSON.parseObject(data.toString(), ProductKeyResult.class);

                            if (!TextUtils.isEmpty(result.productKey)) {
                                mProductKey = result.productKey;

                                Map<String, Object> deviceInfoForCipher = new HashMap<>();
                                deviceInfoForCipher.put("productKey", mProductKey);
                                // The second request always uses cipherType 3 and names the
                                // product by the productKey just received rather than by model id.
                                deviceInfoForCipher.put("cipherType", 3);
                                deviceInfoForCipher.put("random", random);

                                Map<String, Object> requestParams = new HashMap<String, Object>();
                                requestParams.put("deviceInfoForCipher", deviceInfoForCipher);
                                if (DEBUG_AUTH) {
                                    Log.d(TAG, "params:" + new JSONObject(requestParams).toString());
                                }

                                IoTRequest request1 = new IoTRequestBuilder()
                                        .setApiVersion("1.0.8")
                                        .setPath("/awss/cipher/get")
                                        .setParams(requestParams)
                                        .build();
                                new IoTAPIClientFactory().getClient().send(request1, new IoTCallback() {
                                    @Override
                                    public void onFailure(IoTRequest request, Exception e) {
                                        Log.w(TAG, "onFailure on get", e);
                                        Connector.this.onSessionKeyReady(false, null);
                                    }

                                    @Override
                                    public void onResponse(IoTRequest request, IoTResponse response) {
                                        try {
                                            int code = response.getCode();
                                            if (DEBUG_LOCAL || HttpURLConnection.HTTP_OK != code) {
                                                String log = "/awss/cipher/get"
                                                        + "+3"
                                                        + " onResponse. code:" + code + " data:" + response.getData() + " message:" + response.getMessage();
                                                if (HttpURLConnection.HTTP_OK == code) {
                                                    Log.d(TAG, log);
                                                } else {
                                                    Log.w(TAG, log);
                                                }
                                            }
                                            // Data is decoded before the code is checked, so null
                                            // data throws and is caught as a failure. The bytes go
                                            // to onProductSessionkeyReady, not to
                                            // onSessionKeyReady.
                                            byte[] key = Util.toByteArray("0x" + response.getData().toString());
                                            if (HttpURLConnection.HTTP_OK != code || null == key || 0 >= key.length) {
                                                Connector.this.onSessionKeyReady(false, "");
                                            } else {
                                                Connector.this.onProductSessionkeyReady(key);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Connector.this.onSessionKeyReady(false, "");
                                        }
                                    }
                                });
                            } else {
                                Connector.this.onSessionKeyReady(false, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Connector.this.onSessionKeyReady(false, null);
                    }
                }
            });
        }
    }

    // dev name对应的aes解密
    private void decryptDeviceName(byte[] key) {
        if (DEBUG_AUTH) {
            Log.d(TAG, "aespk received");
        }
        // Decrypts the encrypted name with the product key as AES/CBC without padding, one 16-byte
        // block per decrypt call. It then continues with getSessionKey, so the request can carry
        // the plaintext name in mDeviceName.
        BreezeCipher cipher = new BreezeCipher();
        cipher.init(key, "AES/CBC/NoPadding");
        int devNameLen = mDevName.length;
        // 按16字节分块解密
        int sum = (devNameLen + 15) / 16;
        byte[] tmp = new byte[sum * 16];
        // Only logged.
        int PAYLOAD_LEN = mBrzDevice.getMaxPayloadLen();
        if (DEBUG_AUTH) {
            Log.d(TAG, "before decipher mDevName:" + Util.toHexString(mDevName) + " PAYLOAD_LEN:" + PAYLOAD_LEN + " length:" + mDevName.length);
        }
        if (DEBUG_AUTH) {
            Log.d(TAG, "decrypt each pdu");
        }
        for (int i = 0; i < sum; i++) {
            byte[] a = Arrays.copyOfRange(mDevName, 16 * i, 16 * i + 16);
            byte[] xx = cipher.decrypt(a, 16);
            // Math.min copies at most 16 bytes per block, and less if decrypt returns fewer.
            System.arraycopy(xx, 0, tmp, 16 * i, Math.min(16, xx.length));
        }
        // 截断字符串
        int i;
        // Cuts at the first zero byte within the original length. For example, a 20-byte input
        // whose plaintext has a zero at index 7 leaves a 7-byte name. Without any zero, all 20
        // bytes are kept and plaintext in the padded tail is dropped.
        for (i = 0; i < devNameLen; i++) {
            if (0 == tmp[i]) {
                break;
            }
        }
        mDevName = new byte[i];
        System.arraycopy(tmp, 0, mDevName, 0, mDevName.length);

        if (DEBUG_AUTH) {
            Log.d(TAG, "after  decipher mDevName:" + new String(mDevName) + " hex tmp:" + Util.toHexString(tmp));
        }
        getSessionKey();
    }

    /**
     * Every key request ends here. On success the hex key gets a 0x prefix for Util.toByteArray
     * and is kept as mSecret; mSecretFromYun is set for connectSuccess's storage rule, the cipher
     * is installed, and the handshake moves on to hiServer. On failure it records
     * REASON_GET_KEY_FAIL and retries. The key argument is ignored on failure, which is why
     * callers pass either null or an empty string.
     */
    public void onSessionKeyReady(boolean success, String key) {
        if (success) {
            mSecret = Util.toByteArray("0x" + key);
            mSecretFromYun = true;
            initBreezeCipher(mSecret);
            mConnectRecord.addEvent("GET_KEY_T");
            hiServer();
        } else {
            mConnectRecord.addEvent("GET_KEY_F");
            failReason(REASON_GET_KEY_FAIL);
            retry();
        }
    }

    /**
     * Handles a product key according to the device flags. With enhanced cipher it decrypts the
     * pending device name; otherwise it re-encodes the key as hex and uses it directly as the
     * session key. Below protocol 5 nothing happens, and the overall timeout ends the attempt.
     */
    public void onProductSessionkeyReady(byte[] key) {
        mConnectRecord.addEvent("GET_PROD_KEY_T");
        final BreezeScanRecord scanRecord = mDeviceDescriptor.getBreezeScanRecord();
        if (scanRecord.getProtocolVersion() >= 5 && scanRecord.supportEnhancedCipher()) {
            // 继续解密devcie name数据
            decryptDeviceName(key);
        } else if (scanRecord.getProtocolVersion() >= 5 && !scanRecord.supportEnhancedCipher()) {
            // Drops the first two characters of the hex text; onSessionKeyReady prepends 0x again
            // before decoding.
            onSessionKeyReady(true, Util.toHexString(key, 100).substring(2));
        }
    }

    /**
     * Sets the key on the BreezeDevice and attaches that device's cipher to the channel. Both
     * objects exist only after service discovery, and the step must run before hiServer or the
     * AUTH_ID write, which go through them.
     */
    public void initBreezeCipher(byte[] key) {
        if (DEBUG_AUTH) {
            Log.d(TAG, "initBreezeCipher");
        }
        // AUTH_ID也使用
        mBrzDevice.setSecret(key);
        mChannel.attachCipher(mBrzDevice.getCipher());
    }

    /**
     * Keeps the initial callback in a CopyOnWriteArrayList so that dispatches and
     * StateCallbackWrapper can iterate while addConnectionCallback appends. Non-positive config
     * values keep the Config-based defaults: a connectRetryCount of 2 gives totalConnectCount 3,
     * while 0 keeps the default. A null config leaves mConfig null.
     */
    public Connector(BreezeDeviceDescriptor deviceDescriptor, IBleDeviceManager deviceManager, BreezeImpl breezeImpl, IBreeze.ConnectionCallback connectionCallback, ConnectConfig config) {
        mDeviceManager = deviceManager;
        mDeviceDescriptor = deviceDescriptor;
        // add init connectionCallback
        mConnectCallback = new CopyOnWriteArrayList<>();
        mConnectCallback.add(connectionCallback);
        mAddress = mDeviceDescriptor.getBreezeScanRecord().getMacWithColon();
        mThisCounter = new AtomicInteger(1);
        mBreezeImplRef = new WeakReference<>(breezeImpl);
        if (null != config) {
            mConfig = config;

            int retryCount = mConfig.connectRetryCount;
            if (retryCount > 0) {
                totalConnectCount = retryCount + 1;
            }

            int timeout = mConfig.connectTimeout;
            if (timeout > 0) {
                connectTimeout = timeout;
            }
        }
        if (DEBUG_LOCAL) {
            Log.d(TAG, "Connector totalConnectCount:" + totalConnectCount + " connectTimeout:" + connectTimeout);
        }
        mKeyStorage = Breeze.getInstance(null).getAuthKeyStoreagePolicy();

        mConnectRecord = new BleDevice.ConnectionRecord();
    }

    /**
     * Entry point. It reports STATE_CONNECTING first, even when already closed, then arms the
     * single overall timeout, sends BLE_connectStart, and records the start time that both final
     * analytics events measure from, before the first attempt.
     */
    @Override
    public void run() {
        dispatchConnectionStateChange(true, BluetoothProfile.STATE_CONNECTING);
        if (mClosed) {
            Log.d(TAG, "connection has closed");
            return;
        }
        if (DEBUG_LOCAL) {
            Log.d(TAG, "start connect to device:" + mAddress + " total count:" + sTOTAL_CONNECT_COUNT);
            Log.d(TAG, "connect timeout:" + connectTimeout);
        }

        // 连接超时检测
        Breeze.UI_HANDLER.postDelayed(mTimeoutOutAction, connectTimeout);

        // only send connectStart, if connecting
        Map<String, String> param = new HashMap<>();
        AnalyticsAgent.addDeviceParam(mDeviceDescriptor, param);
        AnalyticsAgent.sendSafely("BLE_connectStart", param);

        mConnectStartTime = System.currentTimeMillis();
        connect();
    }

    public long mConnectStartTime;

    /**
     * Runs one attempt. mConnectCount counts attempts, this one included, and is the hard limit:
     * with totalConnectCount 3, the fourth call fails the connection instead of opening.
     * Per-attempt state is reset, mRetry is advanced, and a new ConnectionCallback passed to open
     * drives the rest.
     */
    private void connect() {
        mConnectCount++;
        if (mConnectCount > totalConnectCount) {
            Log.e(TAG, "connect error mConnectCount:" + mConnectCount + " totalConnectCount:" + totalConnectCount);
            connectFail();
            return;
        }

        // Recorded only for retries, numbered from 1: the second attempt adds RETRY1.
        if (mConnectCount > 1) {
            // record only when retry
            mConnectRecord.addEvent("RETRY" + (mConnectCount - 1));
        }

        if (DEBUG_LOCAL) {
            sTOTAL_CONNECT_COUNT++;
            mDebugStartTime = System.currentTimeMillis();
            Log.d(TAG, "connectCount:" + mConnectCount);
        }

        BluetoothDevice device = mDeviceDescriptor.getBluetoothDevice();
        changeAuthState(BreezeImpl.AUTH_STATE_WAIT_CONNECTED);

        mAuthKey = null;
        mCheck4UpdateSecurity = false;
        mRetry++;
        mDeviceManager.open(mDeviceDescriptor.getBreezeScanRecord().getMacWithColon(), device, new ConnectionCallback());
    }

    /**
     * Recovery path for most failures. It gives up once mRetry has reached totalConnectCount or
     * the connector is closed. Otherwise it closes the current link and drops any pending retry,
     * then schedules doRetry, cycling Bluetooth first when that is enabled and the last failure
     * was a disconnect. Trace with totalConnectCount 3: attempts run with mRetry 0, 1 and 2; the
     * retry after the third attempt passes this check, but connect() then sees mConnectCount 4 and
     * calls connectFail.
     */
    private void retry() {
        Log.d(TAG, "retry" + " :" + mRetry + " mClosed:" + mClosed + " mFailReason:" + mFailReason);
        if (mRetry >= totalConnectCount || mClosed) {
            connectFail();
            return;
        }
        if (null != mDeviceManager) {
            mDeviceManager.close(mAddress, null);
        }

        Breeze.removeUiHandler(mRetryActon);

        // Captured before the Bluetooth toggle so that its duration counts toward the delay
        // computed in doRetry.
        final long curTime = System.currentTimeMillis();
        if (Config.TURN_OFF_BLE_WHEN_CONNECT_FAILED && mFailReason == REASON_CONNECT_TIMEOUT) {
            BluetoothTurnOnAndOff turnOnAndOff = new BluetoothTurnOnAndOff();
            turnOnAndOff.start(Breeze.getInstance(null).getContext(), 10000, new ICommonActionListener() {
                @Override
                public void onSuccess(Object o) {
                    // Rechecked because the connector may have been closed, or may have run out of
                    // attempts, while Bluetooth was cycling.
                    if (mRetry >= totalConnectCount || mClosed) {
                        Log.e(TAG, "BluetoothTurnOnAndOff onSuccess return" + " mRetry:" + mRetry + " totalConnectCount:" + totalConnectCount + " mClosed:" + mClosed);
                        return;
                    }
                    doRetry(curTime);
                }

                @Override
                public void onError(int code) {
                    if (mRetry >= totalConnectCount || mClosed) {
                        Log.e(TAG, "BluetoothTurnOnAndOff onError return" + " mRetry:" + mRetry + " totalConnectCount:" + totalConnectCount + " mClosed:" + mClosed);
                        return;
                    }
                    doRetry(curTime);
                }
            });
        } else {
            doRetry(curTime);
        }
    }

    /**
     * The delay grows with the attempt count and is capped: after attempt 1 it is 3000 ms, after
     * attempt 2 6000 ms, and from attempt 3 on 9000 ms. Time already spent since curTime is
     * subtracted; for example, a 4000 ms toggle before a 6000 ms wait leaves 2000 ms. If that time
     * already covers the wait, the retry runs at once on the UI handler.
     */
    public void doRetry(long curTime) {
        // 3 6 9 ...
        long connectTime = mConnectCount * 3000L;
        if (connectTime > 9 * 1000) {
            // 9, 9 ,9...
            connectTime = 9 * 1000;
        }
        long timeDiff = System.currentTimeMillis() - curTime;
        Log.d(TAG, "connection retry mRetryActon:" + mRetryActon + " time:" + connectTime + " timeDiff:" + timeDiff + " SDK_INT:" + Build.VERSION.SDK_INT + " mConnectCount:" + mConnectCount
                + " TURN_OFF_BLE_WHEN_CONNECT_FAILED:" + Config.TURN_OFF_BLE_WHEN_CONNECT_FAILED + " mFailReason:" + mFailReason + " mRetry：" + mRetry);


        if (timeDiff >= connectTime) {
            Breeze.runOnUiHandler(mRetryActon);
        } else {
            Breeze.postDelayed2UiHandler(mRetryActon, connectTime - timeDiff);
        }
    }

    // 发送hiserver，获取握手状态
    public void hiServer() {
        if (mClosed) {
            Log.w(TAG, "connection has closed.");
            return;
        }

        // Writes the fixed HI_SERVER message through the channel after the cipher has been
        // attached. The write ack only logs; the handshake continues when the device's HI_CLIENT
        // reaches onMessage, and a write error retries.
        changeAuthState(BreezeImpl.AUTH_STATE_SAY_HI_SERVER);
        BreezeMessage message = mBrzDevice.newMessage(BreezePdu.CMD_HI_SERVER, BreezePdu.HI_SERVER_BYTES);
        mChannel.writeMessage(message, new IChannel.OperationCallback() {
            @Override
            public void onOpError(int retCode, String error) {
                Log.w(TAG, "send hi server error code:" + retCode + " message:" + error);
                retry();
            }

            @Override
            public void onOpSuccess() {
                Log.d(TAG, "hi server has acked, wait hi client.");
            }
        });
    }

    /**
     * Handshake state machine driven by device messages; only the first PDU's command type is
     * examined. For several commands, the protocol version and enhanced-cipher flag of the scan
     * record choose the branch.
     */
    @Override
    public void onMessage(BreezeMessage message) {
        List<BreezePdu> pdus = message.getPdus();
        BreezePdu pdu = pdus.get(0);
        BreezeScanRecord breezeScanRecord = mDeviceDescriptor.getBreezeScanRecord();

        if (DEBUG_LOCAL) {
            Log.d(TAG, "onMessage:" + Util.toHexString(pdu.getPduData()));
        }
        // 错误消息
        if (pdu.getCmdType() == BreezePdu.CMD_ERROR) {
            // 检测安全信息
            if (mCheck4UpdateSecurity) {
                // While a security check is pending, an error reply completes the connection.
                // After success, errors are ignored; at any other stage they retry.
                mConnectRecord.addEvent("CHECK_SECURITY_T");
                connectSuccess();
                return;
            }

            Log.w(TAG, "rcvd error message mAuthState:" + mAuthState);
            if (mAuthState == BreezeImpl.AUTH_STATE_SUCCESS) {
                return;
            } else {
                retry();
            }
        }

        if (pdu.getCmdType() == BreezePdu.CMD_HI_CLIENT) {
            // 从设备验证ack

            String payload = new String(message.getPayload());
            // The payload must read Hi,Client, ignoring case. A mismatch is recorded as
            // REASON_DECIPHER_FAIL and fails the whole connection at once, without any retry.
            if (TextUtils.isEmpty(payload) || !"Hi,Client".equalsIgnoreCase(payload)) {
                Log.e(TAG, "invalid HI_CLIENT payload, expected" + Util.toHexString(BreezePdu.HI_CLIENT_BYTES) + " actural" + Util.toHexString(message.getPayload()));
                failReason(REASON_DECIPHER_FAIL);
                connectFail();
                return;
            }

            Log.d(TAG, "rcvd hi client");
            changeAuthState(BreezeImpl.AUTH_STATE_SAY_OK);
            mConnectRecord.addEvent("RCVD_HI_CLIENT");

            // 发送ack
            BreezeMessage breezeMessage = mBrzDevice.newMessage(BreezePdu.CMD_OK, BreezePdu.OK_BYTES);
            // The connection counts as ready only after the OK write is acknowledged; a write
            // error retries.
            mChannel.writeMessage(breezeMessage, new IChannel.OperationCallback() {
                @Override
                public void onOpError(int retCode, String error) {
                    Log.w(TAG, "send OK error");
                    retry();
                    mConnectRecord.addEvent("SEND_OK_F");
                }

                @Override
                public void onOpSuccess() {
                    Log.d(TAG, "ok has acked.");
                    mConnectRecord.addEvent("SEND_OK_T");
                    BreezeScanRecord breezeScanRecord = mDeviceDescriptor.getBreezeScanRecord();
                    if (breezeScanRecord.supportEncrypt()) {
                        breezeScanRecord.supportEnhancedCipher();
                    }
                    connectSuccess();
                }
            });
        } else if (pdu.getCmdType() == BreezePdu.CMD_RANDOM_BYTES) {
            // Stores the challenge that every later key request sends. Protocols 3 and 4 go
            // straight to getSessionKey, while protocol 5 and above without enhanced cipher fetch
            // a product key first. Enhanced-cipher devices only log here and are driven on by
            // CMD_DEV_NAME. Other protocol versions start no step.
            mRandomBytes = message.getPayload();

            if (DEBUG_AUTH) {
                Log.d(TAG, "random:" + Util.toHexString(mRandomBytes));
            }

            mConnectRecord.addEvent("RCVD_RANDOM");

            if (mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() == 3
                    || mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() == 4) {
                getSessionKey();
            }

            final BreezeScanRecord scanRecord = mDeviceDescriptor.getBreezeScanRecord();
            if (scanRecord.getProtocolVersion() >= 5) {
                if (!scanRecord.supportEnhancedCipher()) {
                    getProductSessionKey();
                } else {
                    Log.w(TAG, "RCVD_RANDOM error" + " getProtocolVersion:" + scanRecord.getProtocolVersion() + " supportEnhancedCipher:" + scanRecord.supportEnhancedCipher() + " supportEncrypt:" + scanRecord.supportEncrypt() + " breezeScanRecord:" + breezeScanRecord + " mDevName:" + (null == mDevName ? "null" : new String(mDevName)));
                }
            }
        } else if (pdu.getCmdType() == BreezePdu.CMD_DEV_NAME) {
            final BreezeScanRecord scanRecord = mDeviceDescriptor.getBreezeScanRecord();
            // Protocol 5 without enhanced cipher ignores device names, because its key path
            // already started from CMD_RANDOM_BYTES.
            if (scanRecord.getProtocolVersion() == 5 && !scanRecord.supportEnhancedCipher()) {
                Log.e(TAG, "rcvd CMD_DEV_NAME");
                return;
            }

            mDevName = message.getPayload();
            mConnectRecord.addEvent("RCVD_DEV_NAME");
            Breeze.AuthKey key = mKeyStorage.get(storageKey());
            if (DEBUG_AUTH) {
                Log.d(TAG,
                        "deviceName:" + Util.toHexString(mDevName) +
                                " ENABLE_OFFLINE_AUTHKEY:" + Config.ENABLE_OFFLINE_AUTHKEY +
                                " getProtocolVersion:" + mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() +
                                " supportEnhancedCipher:" + mDeviceDescriptor.getBreezeScanRecord().supportEnhancedCipher() +
                                " key:" + (null == key ? "empty key" : key)
                );
            }
            // A cached auth key younger than 15 days (1,296,000,000 ms) is reused through
            // sendAuthID. An older key is removed from storage only when AUTHKEY_HIGH_LEVEL is
            // set, and in either case a new key is fetched. Without offline keys, protocol above 5
            // with enhanced cipher, and a cached key, a new key is fetched directly.
            if (Config.ENABLE_OFFLINE_AUTHKEY
                    && mDeviceDescriptor.getBreezeScanRecord().getProtocolVersion() > 5
                    && mDeviceDescriptor.getBreezeScanRecord().supportEnhancedCipher()
                    && null != key) {
                long now = System.currentTimeMillis();
                if ((now - key.timestamp) < 1000L * 3600 * 24 * 15) {
                    sendAuthID(key);
                } else {
                    if (Config.AUTHKEY_HIGH_LEVEL) {
                        // 超过半个月，加密强度最高的
                        mKeyStorage.remove(storageKey());
                        getSessionKeyAfterDeviceName();
                    } else {
                        getSessionKeyAfterDeviceName();
                    }
                }
            } else {
                getSessionKeyAfterDeviceName();
            }
        } else if (pdu.getCmdType() == BreezePdu.CMD_SYS_RSP) {
            // System responses are TLV lists, and only the first element is read; an empty list
            // retries. For type 9, bytes after the status replace mDevName (null when absent);
            // status 0x01 leads to getTripleValue, and any other status completes the connection.
            // For type 10, status 0x00 completes and any other status retries. Other types are
            // ignored.
            List<TLV.Element> elements = TLV.parse(message.getPayload());
            if (elements.size() > 0) {
                byte type = elements.get(0).type;
                byte[] value = elements.get(0).value;
                if (type == 9) {
                    // 检测是否有secdata
                    byte status = value[0];
                    String tmp = "status:" + status;
                    mDevName = null;
                    boolean acked = (0x01 == status);
                    if (value.length > 1) {
                        mDevName = Arrays.copyOfRange(value, 1, value.length);
                        tmp += " deviceName:" + Util.toHexString(mDevName);
                    }
                    if (acked) {
                        if (DEBUG_AUTH)
                            Log.d(TAG, tmp);
                    } else {
                        Log.w(TAG, tmp);
                    }

                    // no secdata
                    if (!acked) {
                        // finish connect
                        mConnectRecord.addEvent("CHECK_SECURITY_T");
                        connectSuccess();
                    } else {
                        // 获取三元组数据
                        getTripleValue();
                    }
                } else if (type == 10) {
                    // 写更新security的结果status
                    byte status = value[0];
                    String data = null;
                    if (value.length > 1) {
                        data = new String(Arrays.copyOfRange(value, 1, value.length));
                    }
                    boolean acked = (0x00 == status);
                    String tmp = "status:" + status + " data:" + data;
                    if (acked) {
                        if (DEBUG_AUTH)
                            Log.d(TAG, tmp);
                    } else {
                        Log.w(TAG, tmp);
                    }
                    if (acked) {
                        mConnectRecord.addEvent("UPDATE_SECURITY_T");
                        connectSuccess();
                    } else {
                        retry();
                    }
                }
            } else {
                retry();
            }
        } else if (pdu.getCmdType() == BreezePdu.CMD_AUTH_ID_ERROR) {
            // The device rejected the cached auth id. The key is removed from storage so it is not
            // offered again, and a new session key is requested on the same link; the first
            // payload byte is only logged.
            byte reason = pdu.getPayload()[0];
            Log.w(TAG, "rcvd CMD_AUTH_ID_ERROR reason:" + reason);
            mConnectRecord.addEvent("AUTH_ID_F");
            mAuthKey = null;
            // 排除auth认证缓存
            mKeyStorage.remove(storageKey());
            getSessionKey();
        }
    }

    /**
     * Writes the registration secret as the value of a type 10 TLV inside a CMD_SYS message. The
     * write ack only logs; the result arrives as a type 10 system response in onMessage, and a
     * write error retries.
     */
    private void updateDeviceSecret(final String deviceSecret) {
        mConnectRecord.addEvent("UPDATE_SECURITY");

        byte[] payload = deviceSecret.getBytes();
        if (DEBUG_AUTH) {
            Log.d(TAG, "updateDeviceSecret secret length:" + payload.length);
        }
        List<TLV.Element> elements = new ArrayList<>();
        elements.add(new TLV.Element((byte) 10, payload));
        payload = TLV.toPayload(elements);

        BreezeMessage message = mBrzDevice.newMessage(BreezePdu.CMD_SYS, payload);
        mChannel.writeMessage(message, new IChannel.OperationCallback() {
            @Override
            public void onOpError(int retCode, String error) {
                Log.w(TAG, "send UPDATE_SECURITY error");
                retry();
                mConnectRecord.addEvent("UPDATE_SECURITY_F");
            }

            @Override
            public void onOpSuccess() {
                if (DEBUG_AUTH) {
                    Log.d(TAG, "UPDATE_SECURITY has acked.");
                }
            }
        });
    }

    /**
     * Removes the forwarder installed at success only when a config exists and it disables
     * dispatch on close; otherwise callbacks still hear the disconnect caused by closing. It then
     * closes the channel, if one exists, and sets mConnectHasClosed.
     */
    public void closeChannel() {
        if (null != mStateCb && null != mConfig && !mConfig.dispatchConnectionStateWhenClose) {
            mChannel.getRootCallback().removeCallback(mStateCb);
        }
        if (null != mChannel) {
            mChannel.close();
        }
        mConnectHasClosed = true;
    }

    /**
     * Final teardown: it cancels the timeout and any pending retry, and sets mClosed so every
     * guarded step returns early. It also detaches from channel messages and drops the device and
     * the callback list. With mConnectCallback null, later dispatches do nothing and
     * addConnectionCallback ignores new callbacks, but StateCallbackWrapper keeps its own list
     * reference. The channel and link are not closed here.
     */
    public synchronized void cleanup() {
        Log.d(TAG, "cleanup");

        Breeze.UI_HANDLER.removeCallbacks(mTimeoutOutAction);
        Breeze.UI_HANDLER.removeCallbacks(mRetryActon);

        mClosed = true;
        mCharNotify = null;
        mCharIndication = null;
        if (null != mChannel) {
            mChannel.removeOnMessageCallback(this);
        }
        mBrzDevice = null;
        mConnectCallback = null;
    }

    /**
     * Records the new state, then notifies a snapshot of the callbacks on the UI handler. Every
     * caller in this class passes force true, so the auth-state condition never blocks. A state
     * other than connected or connecting also sets the auth state to FAIL. The device is captured
     * now, so listeners see it as it was at dispatch time (null before service discovery), even if
     * cleanup runs first.
     */
    private synchronized void dispatchConnectionStateChange(final boolean force, final int newState) {
        if (DEBUG_LOCAL) {
            Log.d(TAG, "dispatchConnectionStateChange.\tforce:" + force + "\tstate:" + Util.toBtProfileStateString(newState) + "\t mConnectCallback:" + mConnectCallback);
        }

        mState = newState;

        if (!(force
                || (BreezeImpl.AUTH_STATE_SUCCESS == mAuthState && null != mConnectCallback))) {
            return;
        }

        if (BluetoothProfile.STATE_CONNECTED != newState && BluetoothProfile.STATE_CONNECTING != newState) {
            changeAuthState(BreezeImpl.AUTH_STATE_FAIL);
        }

        final BreezeDevice device = mBrzDevice;

        if (null == mConnectCallback) {
            return;
        }
        final List<IBreeze.ConnectionCallback> callbackList = new ArrayList<>(mConnectCallback);

        Breeze.runOnUiHandler(new Runnable() {
            @Override
            public void run() {
                if (null != callbackList) {
                    for (IBreeze.ConnectionCallback callback : callbackList) {
                        Log.d(TAG, "dispatchConnectionStateChange callback:" + callback + " device:" + device + " state:" + newState);
                        callback.onConnectionStateChange(device, newState, 0);
                    }
                } else {
                    Log.w(TAG, "mConnectCallback is null, can not dispatch state.");
                }
            }
        });
    }

    /**
     * Reads mConfig, so it needs the connector to have been built with a non-null ConnectConfig.
     */
    public int getConnectKeepType() {
        return mConfig.connectKeepType;
    }

    public int decrementAndGet() {
        return mThisCounter.decrementAndGet();
    }

    public int incrementAndGet() {
        return mThisCounter.incrementAndGet();
    }

    /**
     * After success, forwards raw GATT connection-state changes to the app callbacks on the UI
     * handler and passes the GATT status through, where dispatchConnectionStateChange always
     * passes 0. Null entries in the list are skipped.
     */
    public class StateCallbackWrapper extends NoopBluetoothGattCallback {
        public final BreezeDevice mDevice;
        public final List<IBreeze.ConnectionCallback> mCallbackList;

        public StateCallbackWrapper(BreezeDevice device, List<IBreeze.ConnectionCallback> connectionCallback) {
            mDevice = device;
            mCallbackList = connectionCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Breeze.runOnUiHandler(new Runnable() {
                @Override
                public void run() {
                    if (null != mCallbackList) {
                        for (IBreeze.ConnectionCallback callback : mCallbackList) {
                            if (null != callback) {
                                callback.onConnectionStateChange(mDevice, newState, status);
                            }
                        }
                    }
                }
            });
        }
    }

    public BreezeDevice getBrzDevice() {
        return mBrzDevice;
    }

    public BreezeChannel getChannel() {
        return mChannel;
    }

    /**
     * Ignores null and anything added after cleanup. Because both dispatch paths share the same
     * list, additions reach each of them.
     */
    public void addConnectionCallback(IBreeze.ConnectionCallback callback) {
        if (null != callback && null != mConnectCallback) {
            mConnectCallback.add(callback);
        }
    }

    /**
     * Forwards the message only when a debugger is set on the Breeze instance.
     */
    public void sendDebugMessage(String message) {
        Breeze breeze = Breeze.getInstance(null);
        if (null != breeze.mDebugger) {
            breeze.mDebugger.onDebugMessage(message);
        }
    }

    /**
     * Asks the device for pending security data with a type 9 TLV that has no value. The flag
     * makes a CMD_ERROR reply count as success, and the type 9 system response decides the rest in
     * onMessage. Write errors are ignored, leaving the overall timeout to end the sequence.
     */
    private void checkUpdateSecurity() {
        mCheck4UpdateSecurity = true;
        mConnectRecord.addEvent("CHECK_SECURITY");
        List<TLV.Element> elements = new ArrayList<>();
        elements.add(new TLV.Element((byte) 9, null));
        byte[] payload = TLV.toPayload(elements);
        BreezeMessage message = mBrzDevice.newMessage(BreezePdu.CMD_SYS, payload);
        mChannel.writeMessage(message, new IChannel.OperationCallback() {
            @Override
            public void onOpError(int retCode, String error) {
            }

            @Override
            public void onOpSuccess() {
                if (DEBUG_AUTH) {
                    Log.d(TAG, "CHECK_UPDATE_SECURITY has acked.");
                }
            }
        });
    }

    public BreezeDeviceDescriptor getDeviceDescriptor() {
        return mDeviceDescriptor;
    }

    public void setDeviceDescriptor(BreezeDeviceDescriptor deviceDescriptor) {
        mDeviceDescriptor = deviceDescriptor;
    }

    /**
     * 0 before a device exists and after cleanup.
     */
    public long getLastConnectorUsedTime() {
        return null == mBrzDevice ? 0 : mBrzDevice.getLastUsedTime();
    }

    private static final String DEBUG_PREFIX = "debug:";
    private static final String DEBUG_PREFIX_TIMEOUT = "timeout";

    private static final String STR_SCC0 = "connect statistics:";

    /**
     * Logs the event vector and the histogram, giving each bucket its count and its share of
     * successes; for example, 3 of 4 successes in the 2 s bucket prints 0.75. Failed connects are
     * logged at error level.
     */
    private void dumpConnectStat() {
        if (mConnectRecord.success) {
            Log.d(TAG, "connect vector:" + sTOTAL_CONNECT_COUNT + ":" + mConnectRecord);
        } else {
            Log.e(TAG, "connect vector:" + sTOTAL_CONNECT_COUNT + ":" + mConnectRecord);
        }
        String msg = STR_SCC0 + sSUCCESS_CONNECT_COUNT + "/" + sTOTAL_CONNECT_COUNT;
        for (int second : sConnectedTimeMap.keySet()) {
            int times = sConnectedTimeMap.get(second);
            msg += "\n" + "connected time " + second + "s:" + sConnectedTimeMap.get(second)
                    + " times " + String.format("%1$.2f", (float) times / sSUCCESS_CONNECT_COUNT);
        }
        if (mConnectRecord.success) {
            Log.d(TAG, msg);
        } else {
            Log.e(TAG, msg);
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Resumes with a cached auth key instead of asking the cloud. It restores the secret, device
     * name and product key, installs the cipher, and writes the stored id as CMD_AUTH_ID. A
     * rejection comes back as CMD_AUTH_ID_ERROR, and a write error retries.
     */
    public void sendAuthID(final Breeze.AuthKey key) {
        if (mClosed) {
            Log.w(TAG, "connection has closed.");
            return;
        }

        Log.d(TAG, "try use cached authkey:" + key);
        mSecret = key.key;
        initBreezeCipher(mSecret);
        mDeviceName = key.deviceName;
        mProductKey = key.productKey;
        changeAuthState(BreezeImpl.AUTH_STATE_SEND_AUTH_ID);
        mConnectRecord.addEvent("AUTH_ID");
        BreezeMessage msg = mBrzDevice.newMessage(false, BreezePdu.CMD_AUTH_ID, key.id);
        mChannel.writeMessage(msg, new IChannel.OperationCallback() {
            @Override
            public void onOpSuccess() {
                Log.d(TAG, "authid has acked.");
            }

            @Override
            public void onOpError(int retCode, String error) {
                Log.w(TAG, "send authid error");
                retry();
            }
        }, new SendConfig());

    }

    /**
     * SHA-256 of the salt, cut to its first 8 bytes; connectSuccess derives it from the random
     * challenge. Returns null only when SHA-256 is unavailable.
     */
    public static byte[] authId(byte[] salt) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] digist = sha.digest(salt);
            return Arrays.copyOfRange(digist, 0, 8);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @NonNull
    public String toString() {
        return "mac:" + ((null != mDeviceDescriptor && null != mDeviceDescriptor.getBreezeScanRecord())
                ? mDeviceDescriptor.getBreezeScanRecord().getMacWithColon() : "null") + "real address:" + mAddress + "lastUsedTime:" + (null == mBrzDevice ? 0L : mBrzDevice.getLastUsedTime());
    }

    /**
     * Keys auth keys by connection address plus decimal model id, joined by +pid:, so the same
     * address with a different model does not share a key.
     */
    private String storageKey() {
        return mAddress + "+pid:" + mDeviceDescriptor.getBreezeScanRecord().getModelId();
    }
}
