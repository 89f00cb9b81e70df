/*
 * Adapts one Bluetooth device, keyed by the deviceId of the PalDeviceInfo it is built with, to the
 * IPalConnect connection interface. startConnect opens the link through the MixBleDelegate
 * singleton. Once connected, it either reports success at once or, for devices whose scan record
 * gives protocol version 6 or higher, first sends an access-info system command and, if the device
 * answers with its upgrade flag, an auth-code update. Each connect result goes out through onLoad,
 * which also pushes a matching connected or disconnected state to the listener held in
 * mCurStateCallback. mBreezeDevice is assigned when the link comes up and cleared on the failure
 * paths and in stopConnect, and isDeviceConnected reads it to gate asyncSendRequest.
 */
package com.aliyun.iot.breeze.lpbs;

import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.alcs.lpbs.api.AlcsPalConst;
import com.aliyun.alink.linksdk.alcs.lpbs.api.PluginMgr;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProviderListener;
import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.IThingCloudChannel;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalConnectParams;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalRspMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalSubMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.breeze.ComboAuthInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalConnectListener;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalDeviceStateListener;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalMsgListener;
import com.aliyun.alink.linksdk.alcs.lpbs.utils.TextHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.breeze.TLV;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.biz.BreezeHelper;
import com.aliyun.iot.breeze.mix.ConnectStateChangeCallback;
import com.aliyun.iot.breeze.mix.ConnectionCallback;
import com.aliyun.iot.breeze.mix.MixBleDelegate;
import com.aliyun.iot.breeze.mix.MixBleDevice;
import com.aliyun.iot.breeze.mix.MixMessage;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Connector implements IPalConnect, MixBleDevice.OnMessageCallback {
    public final static String TAG = "[lpbs_breeze]" + Connector.class.getSimpleName();
    /**
     * Command code that checkAccessInfo and updateAuthCode both pass to newMessage for their
     * system messages.
     */
    public final static int SYS_CMD = 13;

    /**
     * Device descriptor given at construction; its deviceId is the MAC key used for open and
     * close, and it is what gets reported to listeners through toAliIoTPkDn.
     */
    public PalDeviceInfo mInfo;

    /**
     * Maps link-state changes to a PalDeviceStateListener, sending 1 for connected and 0 for
     * disconnected; other states are ignored, and nothing is sent while the listener is null.
     */
    public class StateCallback implements ConnectStateChangeCallback {
        public PalDeviceStateListener palDeviceStateListener;

        public StateCallback(PalDeviceStateListener palDeviceStateListener) {
            this.palDeviceStateListener = palDeviceStateListener;
        }

        @Override
        public void onConnectionStateChange(int status, int newState) {
            Plugin.logw(TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Plugin.logw(TAG, "notify STATE_CONNECTED to listener");
                if (palDeviceStateListener != null) {
                    palDeviceStateListener.onDeviceStateChange(PluginMgr.getInstance().toAliIoTPkDn(mInfo, "com.aliyun.iot.breeze.lpbs"), 1);
                }
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Plugin.logw(TAG, "notify STATE_DISCONNECTED to listener");
                if (palDeviceStateListener != null) {
                    palDeviceStateListener.onDeviceStateChange(PluginMgr.getInstance().toAliIoTPkDn(mInfo, "com.aliyun.iot.breeze.lpbs"), 0);
                }
            }
        }

        /**
         * Swapping the listener here redirects later state reports without attaching the callback
         * to the device again.
         */
        public void setListener(PalDeviceStateListener palDeviceStateListener) {
            this.palDeviceStateListener = palDeviceStateListener;
        }
    }
    /**
     * One instance per connector, created without a listener. regDeviceStateListener fills it in
     * and onLoad reads it, so connect results and device state callbacks reach the same listener.
     */
    public            StateCallback                mCurStateCallback    = new StateCallback(null);
    /**
     * Set by subscribe and cleared by unsubscribe; onMessage drops incoming data while it is null.
     */
    public            PalMsgListener               mSubListerner;

    public final static boolean                 DEBUG                = true;

    public final AuthRegister    mAuth;
    public MixBleDevice mBreezeDevice;
    /**
     * Read only in upRawTopic, where a null value makes the raw topic an empty string.
     */
    public BreezeHelper.DeviceInfo mConnectedDevcieInfo;

    /**
     * The context argument is not stored.
     */
    public Connector(Object context, AuthRegister auth, PalDeviceInfo palDeviceInfo) {
        this.mAuth = auth;
        this.mInfo = palDeviceInfo;
    }

    @Override
    public void startConnect(PalConnectParams palConnectParams, final PalConnectListener palConnectListener) {
        Plugin.logd(TAG, "startConnect. palConnectParams:" + palConnectParams + " palConnectListener:" + palConnectListener);

        String mac = this.mInfo.deviceId;
        // Sampled before open is called, so it reflects the link state before this connect; an
        // already connected device skips the bind-flag check below.
        boolean needBindCheck = MixBleDelegate.getInstance().getDeviceState(mac) != BluetoothProfile.STATE_CONNECTED; //Only first connection with bindflag check, others unecessary
        final ConnectConfig connectCfg = new ConnectConfig();

        // With no params, the keep type falls back to the dynamic strategy.
        connectCfg.connectKeepType = palConnectParams == null? AlcsPalConst.CONNECT_KEEP_TYPE_DYNAMIC : palConnectParams.connectKeepStrategy;
        // Only the first connected or disconnected event decides the connect outcome; any later
        // event of either kind returns early at the isDone check.
        final AtomicBoolean isDone = new AtomicBoolean(false);
        final boolean isBindFlagNeedCheck = needBindCheck;
        MixBleDelegate.getInstance().open(false, mac, new ConnectionCallback() {
            @Override
            public void onConnectionStateChange(MixBleDevice iBreezeDevice, int state, int status) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    Plugin.logd(TAG, "CONNECTED iBreezeDevice:" + iBreezeDevice + " state:" + state + " status:" + status + " isBindFlagNeedCheck:" + isBindFlagNeedCheck);
                    if (isDone.get()) {
                        return;
                    }
                    isDone.set(true);

                    if(iBreezeDevice == null){
                        Plugin.loge(TAG,"CONNECTED iBreezeDevice empty return connect faild");
                        mBreezeDevice = null;
                        MixBleDelegate.getInstance().close(mac,null);
                        onLoad(palConnectListener, 1, null, mInfo);
                        return;
                    }

                    mBreezeDevice = iBreezeDevice;

                    // Applies only when the check is needed and the scan record says bind flags
                    // are supported. In that case a clear flag closes the link and reports code 1.
                    // Devices with no descriptor or scan record pass this step.
                    if(isBindFlagNeedCheck && mBreezeDevice != null && mBreezeDevice.getDescriptor() != null && mBreezeDevice.getDescriptor().getBreezeScanRecord() != null && mBreezeDevice.getDescriptor().getBreezeScanRecord().isBindFlagSupported()){
                        if(!mBreezeDevice.getDescriptor().getBreezeScanRecord().isBindFlagSet()){
                            Plugin.logw(TAG,"CONNECTED iBreezeDevice supportbindflag and bindflag not set return connect faild");
                            mBreezeDevice = null;
                            MixBleDelegate.getInstance().close(mac,null);
                            onLoad(palConnectListener, 1, null, mInfo);
                            return;
                        }
                    }


                    // Version gate: a scan record with version 6 goes through the access-info
                    // exchange, while version 5 or a missing scan record goes straight to
                    // otaCheck, which reports code 0.
                    if(mBreezeDevice != null && mBreezeDevice.getDescriptor() != null && mBreezeDevice.getDescriptor().getBreezeScanRecord() != null &&  mBreezeDevice.getDescriptor().getBreezeScanRecord().getProtocolVersion() >= 6){
                        if (mAuth != null && mAuth.getProvider() != null) {
                                // With null params the query gets a null device. The answer
                                // arrives asynchronously, and userData that is not a ComboAuthInfo
                                // is treated as no credentials.
                                mAuth.getProvider().queryAuthInfo(palConnectParams == null? null: PluginMgr.getInstance().toAliIoTPkDn(palConnectParams.deviceInfo, getPluginId()), "QUERY_COMBO_ACCESSINFO_INFO", null,
                                        new IAuthProviderListener() {
                                            @Override
                                            public void onComplete(PalDeviceInfo palDeviceInfo, Object userData) {
                                                ComboAuthInfo comboAuthInfo = null;
                                                if (null != userData) {
                                                    if (userData instanceof ComboAuthInfo) {
                                                        comboAuthInfo = (ComboAuthInfo) userData;
                                                    }
                                                }
                                                // Passes the field as it is when the query returns,
                                                // so a stopConnect in between makes checkAccessInfo
                                                // report 503.
                                                checkAccessInfo(mBreezeDevice, palConnectParams, comboAuthInfo, palConnectListener);
                                            }
                                        });
                        } else {
                            Plugin.logw(TAG, "CONNECTED mAuth empty or provider empty mAuth:" + mAuth);
                            // Without a provider the exchange still runs, with empty credential
                            // elements.
                            checkAccessInfo(mBreezeDevice, palConnectParams, null, palConnectListener);
                        }
                    }else{
                        otaCheck(palConnectListener);
                    }
                }

                // A disconnect before any connected event reports code 1. After the outcome is
                // settled, later drops are not reported from this callback.
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    Plugin.logw(TAG, "STATE_DISCONNECTED");
                    if (isDone.get()) {
                        return;
                    }
                    isDone.set(true);
                    mBreezeDevice = null;
                    onLoad(palConnectListener, 1, null, mInfo);
                }
            }
        });
    }

    /**
     * Sends a type-12 TLV element holding an update flag plus elements 1, 2 and 3. The connect
     * succeeds only if the reply has error 1 and, inside its type-12 element, a type-1 element
     * whose first byte is 1; any other reply closes the link and reports code 1.
     */
    private void checkAccessInfo(final MixBleDevice breezeDevice, final PalConnectParams palConnectParams, ComboAuthInfo comboAuthInfo, final PalConnectListener palConnectListener) {
        if(breezeDevice == null){
            ALog.w(TAG, "checkAccessInfo breezeDevice  empty");
            onLoad(palConnectListener, 503, null, mInfo);
            return;
        }


        List<TLV.Element> dataList = new ArrayList<TLV.Element>();
        // A single zero byte is the update-flag value here and in updateAuthCode.
        byte updateByte[]={(byte)0};
        dataList.add(new TLV.Element((byte) -15, updateByte));//@Update flag

        // All four checks must pass. Otherwise elements 1 to 3 are sent with null values, so the
        // device still receives the structure but no credentials.
        if (comboAuthInfo != null && comboAuthInfo.accessInfo != null && !TextUtils.isEmpty(comboAuthInfo.accessInfo.accessKey) && !TextUtils.isEmpty(comboAuthInfo.accessInfo.accessToken)) {
            String randomKey = newRandomKey();
            ALog.d(TAG,"checkAccessInfo accessKey:"+comboAuthInfo.accessInfo.accessKey+" random:"+randomKey);
            dataList.add(new TLV.Element((byte) 1, comboAuthInfo.accessInfo.accessKey.getBytes()));//@type 1 accessKey
            try {
                // UTF-8 is a charset every Java platform must support. If this ever threw, element
                // 2 would be left out while element 3 is still added.
                dataList.add(new TLV.Element((byte) 2, randomKey.getBytes("UTF-8")));//@type 2 random
            }catch (Exception e){
                ALog.e(TAG,"getBytes error:"+e.toString());
            }
            // Element 3 is derived from the random key and the access token, and the token itself
            // is never placed in the payload.
            dataList.add(new TLV.Element((byte) 3, Utils.getHMacSha1Str(randomKey, comboAuthInfo.accessInfo.accessToken)));//@type 3 authsign
        } else {
            ALog.w(TAG, "checkAccessInfo comboAuthInfo or accessInfo  accessKey accessToken empty");
            dataList.add(new TLV.Element((byte) 1, null));//@type 1 accessKey
            dataList.add(new TLV.Element((byte) 2, null));//@type 2 random
            dataList.add(new TLV.Element((byte) 3, null));//@type 3 authsign
        }

        List<TLV.Element> originDataList = new ArrayList<TLV.Element>();
        // The inner list is encoded first and then carried as the value of the single outer
        // type-12 element.
        originDataList.add(new TLV.Element((byte) 12, TLV.toPayload(dataList)));//@type 12 Accessinfo

        byte[] fullData = TLV.toPayload(originDataList);
        ALog.d(TAG, "checkAccessInfo data:" + Utils.byte2hex(fullData));
        MixMessage message = breezeDevice.newMessage(false, SYS_CMD, fullData);
        breezeDevice.sendMessage(message, new MixBleDevice.ResponseCallback() {
            @Override
            public void onResponse(int error, byte[] bytes) {
                ALog.d(TAG, "checkAccessInfo  error:" + error + " bytes:" + Utils.byte2hex(bytes));
                boolean hasUpgrade = false;
                // Error 1 is treated as success from sendMessage, the same as in asyncSendRequest
                // and updateAuthCode.
                if (1 == error) {
                    List<TLV.Element> parseList = TLV.parse(bytes);
                    if (parseList != null) {
                        for (TLV.Element element : parseList) {
                            if (element != null && element.type == 12) {
                                List<TLV.Element> elementList = TLV.parse(element.value);
                                if(elementList != null){
                                    for(TLV.Element childElement: elementList){
                                        // Example: a type-12 element whose inner list holds type 1
                                        // with value {1} sets hasUpgrade, while value {0} or a
                                        // missing element leaves it false.
                                        if(childElement != null && childElement.type == 1 && childElement.value != null && childElement.value[0] == 1){
                                            hasUpgrade = true;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }


                // otaCheck reports success before the auth-code update is sent, so the update's
                // outcome never changes the connect result.
                if(hasUpgrade){
                    otaCheck(palConnectListener);
                    updateAuthCode(palConnectParams, breezeDevice,comboAuthInfo);
                }else {
                    // A negative or unparsable answer ends the session by closing the link through
                    // the delegate.
                    mBreezeDevice = null;
                    MixBleDelegate.getInstance().close(mInfo.deviceId, null);
                    onLoad(palConnectListener, 1, null, mInfo);
                }
            }
        });

    }

    /**
     * Produces 16 decimal digits from SecureRandom, such as "4071938265012347"; as UTF-8 that
     * encodes to 16 one-byte characters.
     */
    private static String newRandomKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    /**
     * Needs syncAccessInfo with a non-empty accessKey, accessToken and authCode, and otherwise
     * returns silently. It sends a type-11 element holding the update flag and the auth code as
     * type 1. It counts as a success when the reply has error 1 and a type-11 element containing
     * type 1 with first byte 1.
     */
    private void updateAuthCode(final PalConnectParams palConnectParams, MixBleDevice mixBleDevice, ComboAuthInfo comboAuthInfo) {
        if (comboAuthInfo == null || comboAuthInfo.syncAccessInfo == null || TextUtils.isEmpty(comboAuthInfo.syncAccessInfo.accessKey) || TextUtils.isEmpty(comboAuthInfo.syncAccessInfo.accessToken) || TextUtils.isEmpty(comboAuthInfo.syncAccessInfo.authCode)) {
            ALog.w(TAG, "updateAuthCode comboAuthInfo or syncAccessInfo empty");
            return;
        }
        List<TLV.Element> originDataList = new ArrayList<TLV.Element>();
        List<TLV.Element> dataList = new ArrayList<TLV.Element>();
        byte updateByte[]={(byte)0};
        dataList.add(new TLV.Element((byte) -15, updateByte));//@UpdateFlag

        dataList.add(new TLV.Element((byte) 1, comboAuthInfo.syncAccessInfo.authCode.getBytes()));//@type 1 authcode

        byte[] _dataList = TLV.toPayload(dataList);


        originDataList.add(new TLV.Element((byte) 11, _dataList));
        byte[] fullData = TLV.toPayload(originDataList);
        ALog.d(TAG, "authcode accessKey:" + comboAuthInfo.syncAccessInfo.accessKey);
        MixMessage message = mixBleDevice.newMessage(false, SYS_CMD, fullData);
        // The parameter is not final, so this copy lets the anonymous callback capture it.
        final ComboAuthInfo finalCombo = comboAuthInfo;
        mixBleDevice.sendMessage(message, new MixBleDevice.ResponseCallback() {
            @Override
            public void onResponse(int errorCode, byte[] bytes) {
                boolean isSuccess = false;
                if (errorCode == 1) {
                    List<TLV.Element> parseList = TLV.parse(bytes);
                    if (parseList != null) {
                        for (TLV.Element element : parseList) {
                            if (element != null) {
                                if (element.type == 11) {
                                    List<TLV.Element> updateRspList = TLV.parse(element.value);
                                    if (updateRspList != null) {
                                        for (TLV.Element updateRspElement : updateRspList) {
                                            if (updateRspElement != null && updateRspElement.type == 1) {
                                                // The length test keeps an empty value from being
                                                // indexed.
                                                if (updateRspElement.value.length > 0 && updateRspElement.value[0] == 1) {
                                                    isSuccess = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                ALog.d(TAG, "updateAuthCode sendMessage onResponse code:" + errorCode + " isSuccess:" + isSuccess + " bytes:" + TextHelper.byte2hex(bytes));
                if (isSuccess) {
                    // Reached only when comboAuthInfo came from the provider's query, since a null
                    // comboAuthInfo returns at the top. The stored combo is handed back with no
                    // completion listener.
                    mAuth.getProvider().queryAuthInfo(palConnectParams == null? null: PluginMgr.getInstance().toAliIoTPkDn(palConnectParams.deviceInfo, getPluginId()), "UPDATE_COMBO_ACCESSINFO_INFO", finalCombo,null);
                }
            }
        });

    }

    @Override
    public boolean asyncSendRequest(final PalReqMessage palReqMessage, final PalMsgListener palMsgListener) {
        Plugin.logd(TAG, "asyncSendRequest palReqMessage:" + palReqMessage);
        if (!isDeviceConnected(null)) {
            Plugin.logw(TAG, "asyncSendRequest device not connected, ignore");
            if (palMsgListener != null) {
                PalRspMessage rspMsg = new PalRspMessage();
                rspMsg.code = 1;
                palMsgListener.onLoad(rspMsg);
            }
            return false;
        }
        this.mBreezeDevice.sendMessage(palReqMessage.payload, new MixBleDevice.ResponseCallback() {
            @Override
            public void onResponse(int error, byte[] payload) {
                ALog.d(TAG, "sendMessage onResponse error:" + error + "payload:" + (palReqMessage.payload == null ? " null" : new String(palReqMessage.payload)) + " data:" + (payload == null ? "null" : new String(payload)));
                PalRspMessage palRspMessage = new PalRspMessage();
                palRspMessage.payload = payload;
                if (1 == error) {
                    palRspMessage.payload = payload;
                } else {
                    palRspMessage.code = error;
                }

                if (palMsgListener != null) {
                    palMsgListener.onLoad(palRspMessage);
                }
            }
        });
        return true;
    }

    @Override
    public void onCloudChannelCreate(IThingCloudChannel iThingCloudChannel) {

    }

    @Override
    public boolean subscribe(PalSubMessage palSubMessage, PalMsgListener palMsgListener, PalMsgListener palMsgListener1) {
        Plugin.logd(TAG, "subscribe topic:" + palSubMessage.topic);
        if (upRawTopic().equalsIgnoreCase(palSubMessage.topic) || palSubMessage.topic.contains("thing")) {
            PalRspMessage palRspMessage = new PalRspMessage();
            palRspMessage.code = 0;
            palRspMessage.payload = palSubMessage.payload;
            palMsgListener.onLoad(palRspMessage);

            mSubListerner = palMsgListener1;
        } else {
            PalRspMessage palRspMessage = new PalRspMessage();
            palRspMessage.code = 1;
            palRspMessage.payload = palSubMessage.payload;
            palMsgListener.onLoad(palRspMessage);
        }
        return true;
    }

    @Override
    public boolean unsubscribe(PalSubMessage palSubMessage, PalMsgListener palMsgListener) {
        Plugin.logd(TAG, "unsubscribe topic:" + palSubMessage.topic);
        if (upRawTopic().equalsIgnoreCase(palSubMessage.topic) || palSubMessage.topic.contains("thing")) {
            PalRspMessage palRspMessage = new PalRspMessage();
            palRspMessage.code = 0;
            palRspMessage.payload = palSubMessage.payload;
            palMsgListener.onLoad(palRspMessage);

            mSubListerner = null;
        } else {
            PalRspMessage palRspMessage = new PalRspMessage();
            palRspMessage.code = 1;
            palRspMessage.payload = palSubMessage.payload;
            palMsgListener.onLoad(palRspMessage);
        }
        return true;
    }

    @Override
    public int getConnectType(PalDeviceInfo palDeviceInfo) {
        // Every device gets the same fixed connect type.
        return 4;
    }

    @Override
    public String getPluginId() {
        return "com.aliyun.iot.breeze.lpbs";
    }

    @Override
    public boolean isDeviceConnected(PalDeviceInfo palDeviceInfo) {
        // The argument is ignored; the result depends only on the held device being present and
        // ready.
        return this.mBreezeDevice != null  && this.mBreezeDevice.ready();
    }

    @Override
    public void stopConnect(PalDeviceInfo palDeviceInfo) {
        Plugin.logd(TAG, "stopConnect. palDeviceInfo:" + palDeviceInfo);
        String mac = palDeviceInfo.deviceId;
        this.mBreezeDevice = null;
        MixBleDelegate.getInstance().close(mac, new ConnectionCallback() {
            @Override
            public void onConnectionStateChange(MixBleDevice iBreezeDevice, int state, int statue) {
            }
        });
    }

    @Override
    public boolean regDeviceStateListener(PalDeviceInfo palDeviceInfo, PalDeviceStateListener palDeviceStateListener) {
        Plugin.logd(TAG, "regDeviceStateListener listener:" + palDeviceStateListener);
        this.mCurStateCallback.setListener(palDeviceStateListener);

        if(this.mBreezeDevice != null){
            this.mBreezeDevice.setDeviceStateChangeListener(this.mCurStateCallback);
        }
        return true;
    }

    @Override
    public boolean unregDeviceStateListener(PalDeviceInfo palDeviceInfo, PalDeviceStateListener palDeviceStateListener) {
        Plugin.logd(TAG, "regDeviceStateListener listener:" + palDeviceStateListener);
        this.mCurStateCallback.setListener(null);
        return true;
    }


    @Override
    public void onMessage(byte[] bytes) {
        if (null != mSubListerner) {
            PalRspMessage palRspMessage = new PalRspMessage();
            palRspMessage.code = 0;
            palRspMessage.payload = bytes;
            mSubListerner.onLoad(palRspMessage);
        }
    }

    /**
     * Example: productModel "p1" and deviceId "AA:BB" give "/sys/p1/AA:BB/thing/model/up_raw".
     */
    public String upRawTopic() {
        if (mConnectedDevcieInfo == null) {
            Plugin.logw(TAG, "not connected yet.");
            return "";
        }
        return "/sys/" + mInfo.productModel + "/" + mInfo.deviceId + "/thing/model/up_raw";
    }

    /**
     * The connect listener must be non-null. Code 0 maps to device state 1, and any other code,
     * such as 1 or 503, maps to 0.
     */
    private  void onLoad(PalConnectListener listener, int code, Map<String, Object> map, PalDeviceInfo deviceInfo) {
        Plugin.logd(TAG, "invode onLoad code:" + code + " deviceInfoMap:" + map + " info:"+ deviceInfo);
        listener.onLoad(code, map, PluginMgr.getInstance().toAliIoTPkDn(deviceInfo, "com.aliyun.iot.breeze.lpbs"));
        if (this.mCurStateCallback != null && this.mCurStateCallback.palDeviceStateListener != null) {
            this.mCurStateCallback.palDeviceStateListener.onDeviceStateChange(PluginMgr.getInstance().toAliIoTPkDn(deviceInfo, "com.aliyun.iot.breeze.lpbs"), code == 0? 1 : 0);
        }
    }

    /**
     * Reports success with code 0 for mInfo and does nothing else.
     */
    private void otaCheck(final PalConnectListener palConnectListener) {
        ALog.d(TAG, "otaCheck palConnectListener:"+palConnectListener);
            onLoad(palConnectListener,0,null,mInfo);
    }
}
