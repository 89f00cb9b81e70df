/*
 * Binds a provisioned device to the user's selected home through a three-step state machine driven
 * by a main-looper Handler: query the product's network type, bind by the route that type needs,
 * then finish by either retrying or reporting. Callers set mDevice, and optionally a group id and
 * tracking callback, before bindDevice, which rejects a second call while doBind is true. Wi-Fi
 * and Ethernet devices first obtain a device token locally and then call the token bind API,
 * cellular, Zigbee, Bluetooth and other devices call the time-window API directly, and a mesh
 * configuration uses the mesh bind API. Every outcome lands in fields shared across steps and
 * reaches onFinish through a handler message, where error codes and exception class names decide
 * between a delayed retry and a final callback to the listener. User-tracking builders record
 * timing for each phase and are sent when the run is reported.
 */
package com.aliyun.iot.ilop.page.bind;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.UserTrackUtils;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.ut.WiFiLinkUserTrack;
import com.aliyun.iot.ut.AbsLinkUserTrack;
import com.aliyun.iot.ut.ProvisionUT;
import com.aliyun.iot.utils.DeviceHelper;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one bind run at a time in public fields that the step methods and asynchronous callbacks
 * read and write; retry counters and tracking builders persist for the life of the instance.
 */
public class DeviceBindBusiness {

    public static final String TAG = "provision-DeviceBindBusiness";

    /**
     * Message codes for the handler's three steps; every move between steps is a sendEmptyMessage
     * with one of these, so each step starts on the main thread.
     */
    public final static int MESSAGE_STEP_1_QUERY = 0x01;

    public final static int MESSAGE_STEP_2_BIND = 0x02;

    public final static int MESSAGE_STEP_3_FINISH = 0x03;

    /**
     * Device under bind; the steps fill in netType, token, iotId and pageRouterUrl in place and
     * these values survive retries, so once netType is known later attempts skip the product
     * query.
     */
    public Device mDevice;

    public Handler mHandler;

    /**
     * Code passed to the listener on failure: a local code such as 999305, or the server response
     * code as a string such as "6608"; onFinish reads it to choose between retry and report.
     */
    public String mErrorCode;

    /**
     * Tracking codes for wifiBindFail and linkUTBindingCallBack.onFailed; they can differ from
     * mErrorCode, e.g. a non-200 bind puts 999305 here and the response code in utSubErrorCode.
     */
    public String utErrorCode;

    public String utSubErrorCode;

    // ut
    public WiFiLinkUserTrack.Builder wifiUTBuilder;
    /**
     * Both tracking builders are created lazily on first use and never cleared in this class, so
     * start times recorded on the first attempt remain across retries and later runs of this
     * instance.
     */
    public AbsLinkUserTrack.Builder gprsUTBuilder;
    /**
     * Optional tracking hooks: doBinding before a non-mesh bind request, enBinding when any bind
     * request returns, and onSuccess or onFailed when the run is reported.
     */
    public LinkUTBindingCallBack linkUTBindingCallBack;

    /**
     * Exception from the last failure, or null; onFinish checks its class name to block retries
     * for a plain RuntimeException and to retry an UnknownHostException.
     */
    public Exception exception;

    public OnBindDeviceCompletedListener onBindDeviceCompletedListener;

    /**
     * Message passed to the listener on failure; for codes 2064 and 28612 onFinish replaces it
     * with the localized already-bound text.
     */
    public String errorMessage;

    /**
     * Checked at the start of each handler step and in bindDeviceInternal; once set, the run stops
     * at the next step without calling the listener or bindFinish.
     */
    public boolean mCancelled;

    /**
     * When non-empty, sent to the non-mesh bind API as a one-element groupIds list; the mesh bind
     * does not send it.
     */
    public String groupId;

    /**
     * True from doBind() until bindFinish, including while a retry is pending; bindDevice rejects
     * new calls and step 2 only binds while it is set.
     */
    public boolean doBind = false;
    public boolean isMesh = false;
    
    public DeviceBindBusiness() {
        // The handler is bound to the main looper, so every step run through it, including
        // onFinish, executes on the main thread whatever thread delivered the network callback.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    /**
                     * go to step 1 : query product info
                     */
                    case MESSAGE_STEP_1_QUERY:
                        // A cancelled run stops here, leaving doBind set and the listener
                        // uncalled.
                        if (isCancelled()) {
                            return;
                        }

                        queryProductInfo();
                    break;
                    /**
                     * go to step 2 : do bind
                     */
                    case MESSAGE_STEP_2_BIND:
                        if (isCancelled()) {
                            return;
                        }
                        
                        // A step-2 message with doBind false, such as one posted after
                        // queryProductInfo was called outside a run, does nothing.
                        if (doBind) {
                            bindDeviceWithType();
                        }
                    break;
                    /**
                     * go to step 3 : call back
                     */
                    case MESSAGE_STEP_3_FINISH:
                        if (isCancelled()) {
                            return;
                        }

                        onFinish();
                    break;

                    default:
                    break;
                }
            }
        };
    }

    public void setCancelled(boolean cancelled) {
        this.mCancelled = cancelled;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Set before bindDevice; the same object is modified in place as the steps fill in its fields.
     */
    public void setDevice(Device device) {
        this.mDevice = device;
    }

    /**
     * Read each time a bind request is built, so a change takes effect on the next attempt;
     * returns this for chaining.
     */
    public DeviceBindBusiness setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * if a bind is already in progress, onFail will be called immediately
     * @param onBindDeviceCompletedListener
     */
    public void bindDevice(OnBindDeviceCompletedListener onBindDeviceCompletedListener) {
        ILog.d(TAG, "bindDevice doBind:" + doBind);
        // The new listener is installed only after this check, so the running bind keeps its
        // listener and state. The rejection is reported straight to the new listener.
        if (doBind) {
            if (onBindDeviceCompletedListener != null) {
                onBindDeviceCompletedListener.onFailed(new IllegalStateException("bindStatus = BIND_STATUS_DOING"), "999306", null);
            }
            return;
        }
        setOnBindDeviceCompletedListener(onBindDeviceCompletedListener);
        ILog.d(TAG, "bindDevice go" + this);
        doBind();
    }

    /**
     * Budget of ordinary retries in onFinish; the counter is not reset by resetStatus or
     * bindFinish, so it is shared by all runs of this instance.
     */
    public static final int MAX_BIND_COUNT = 4;
    public int mBindCount = 0;
    
    /**
     * Separate budget for retries after an UnknownHostException, each one second apart; also never
     * reset in this class.
     */
    public static final int MAX_DNS_BIND_COUNT = 10;
    public int mDnsBindCount = 0;
    
    /**
     * Runs only when a run is reported, never before a retry, so doBind and the listener stay in
     * place while a retry is pending.
     */
    private void bindFinish() {
        ILog.d(TAG, "bindFinish" + this);

        // 本次绑定完成，置标志位
        resetStatus();
        // 清除回调
        setOnBindDeviceCompletedListener(null);

        // 绑定结束后触发设备发现
        boolean isProductEnv = ("production".equals(GlobalConfig.getInstance().getInitConfig().getProductEnv()));
        // Outside production, discovery follows the discovery_on preference, which counts as on
        // when absent because its default is 1.
        boolean isDiscoveryOn = isProductEnv || AApplication.getInstance().getApplicationContext().getSharedPreferences("discovery_setting", Context.MODE_PRIVATE).getInt("discovery_on", 1) >= 1;
        ALog.d("TAG", "DeviceHelper.discoveryDevices isDiscoveryOn:" + isDiscoveryOn);
        if (isDiscoveryOn) {
            DeviceHelper.discoveryDevices();
        }
    }

    /**
     * Clears only per-attempt error state; mDevice, the counters and the tracking builders are
     * left alone, which carries netType, token and the retry budget into the next attempt.
     */
    private void resetStatus() {
        ILog.d(TAG, "resetStatus" + this);
        doBind = false;
        exception = null;
        errorMessage = "";
        mErrorCode = "";

        utErrorCode = "";
        utSubErrorCode = "";
    }

    /**
     * Every attempt, first or retry, starts here: errors are cleared before step 1 so an attempt
     * never sees the previous attempt's failure.
     */
    private void doBind() {
        resetStatus();
        doBind = true;
        gotoStepQuery();
    }
    private void doBindAgain() {
        ILog.d(TAG, "doBindAgain mDnsBindCount:" + mDnsBindCount + " mBindCount:" + mBindCount);
        if (mHandler != null) {
            // Waits one second before the next attempt; the delayed runnable is not removed by
            // setCancelled, but the query step it posts checks cancellation.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doBind();
                }
            }, 1000);
        }
    }

    /**
     * Sends the bind request once netType is known; Wi-Fi and Ethernet reach it only with a
     * non-empty token, the other types directly. Results go through onSuccess or onFail, which
     * both post step 3.
     */
    private void bindDeviceInternal() {
        ILog.d(TAG, "bindDeviceInternal" + this);
        if (isCancelled()) {
            return;
        }

        SimpleModel simpleModel = SimpleModel.getInstance();
        // A mesh configuration takes the separate mesh request instead, without doBindDevice,
        // doBinding or bind timing.
        if (null != simpleModel && simpleModel.appMeshConfig()) {
            bindMeshDevice();
            return;
        }

        if (onBindDeviceCompletedListener != null) {
            onBindDeviceCompletedListener.doBindDevice();
        }

        // For example NET_CELLULAR gives /awss/time/window/user/bind and NET_WIFI gives
        // /awss/token/user/bind.
        String path = getPathByDevice(mDevice);
        
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", mDevice.pk);
        params.put("deviceName", mDevice.dn);
        params.put("homeId",UserHomeCachHelper.userSelectHomeId());
        // The token is sent only when present; the time-window route for non-Wi-Fi types may run
        // without one.
        if (!TextUtils.isEmpty(mDevice.token)) {
            params.put("token", mDevice.token);
        }
        if (!TextUtils.isEmpty(groupId)) {
            List<String> temp = new ArrayList<>(1);
            temp.add(groupId);
            params.put("groupIds", temp);
        }

        // The Wi-Fi builder is timed only if it already exists, while a cellular builder is
        // created here on first use with its identifying fields.
        if (wifiUTBuilder != null && ("NET_WIFI".equalsIgnoreCase(mDevice.netType)
                || "NET_ETHERNET".equalsIgnoreCase(mDevice.netType))) {
            wifiUTBuilder.startTimeBind(UserTrackUtils.getUTCTimeToString());
        } else if ("NET_CELLULAR".equalsIgnoreCase(mDevice.netType)) {
            if (null == gprsUTBuilder) {
                gprsUTBuilder = new AbsLinkUserTrack.Builder();
                gprsUTBuilder.startTimeBinding(UserTrackUtils.getUTCTimeToString())
                        .netType("NET_CELLULAR")
                        .sdkVersion("1.0.0")
                        .pk(mDevice.pk)
                        .dn(mDevice.dn)
                        .eventName("p-cellularBind");
            }
            gprsUTBuilder.startTimeBind(UserTrackUtils.getUTCTimeToString());
        }
        if (linkUTBindingCallBack != null) {
            linkUTBindingCallBack.doBinding();
        }
        IoTRequest ioTRequest = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.0.8")
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setParams(params)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"bind\",\"params\":{\"method\":\"\",\"pagename\":\"device_bind\"}}");

        if (null != simpleModel) {
            ProvisionUT.getProvisionUT().clickBind(simpleModel.productKey, simpleModel.deviceName, simpleModel.productId, simpleModel.mac, UserHomeCachHelper.userSelectHomeId());
        }
        ioTAPIClient.send(ioTRequest, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ILog.d(TAG, "onFailure");
                // Transport failure gives 999305 for both listener and tracking, with the
                // exception kept so onFinish can retry an UnknownHostException.
                mErrorCode = "999305";
                utErrorCode = mErrorCode;
                if (wifiUTBuilder != null && ("NET_WIFI".equalsIgnoreCase(mDevice.netType)
                        || "NET_ETHERNET".equalsIgnoreCase(mDevice.netType))) {
                    wifiUTBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                } else if ("NET_CELLULAR".equalsIgnoreCase(mDevice.netType)) {
                    if (gprsUTBuilder != null) {
                        gprsUTBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                    }
                }
                if (null != linkUTBindingCallBack) {
                    linkUTBindingCallBack.enBinding();
                }
                onFail("bind", e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ILog.d(TAG, "onResponse bindWithWiFi ok" + DeviceBindBusiness.this);
                ILog.i("PerformanceTag", "{\"mod\":\"android\",\"event\":\"bindResult\",\"id\":\"\",\"params\":{\"result\":\"success\",\"alinkid\":\"\"}}");

                if (wifiUTBuilder != null && ("NET_WIFI".equalsIgnoreCase(mDevice.netType)
                        || "NET_ETHERNET".equalsIgnoreCase(mDevice.netType))) {
                    wifiUTBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                } else if ("NET_CELLULAR".equalsIgnoreCase(mDevice.netType)) {
                    if (gprsUTBuilder != null) {
                        gprsUTBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                    }
                }
                if (null != linkUTBindingCallBack) {
                    linkUTBindingCallBack.enBinding();
                }

                // Only 200 counts as bound; any other code becomes mErrorCode, e.g. 6608 on a
                // Wi-Fi device makes onFinish clear the token and retry.
                if (200 == response.getCode()) {
                    if (null != simpleModel) {
                        ProvisionUT.getProvisionUT().bindResult(simpleModel.productKey, simpleModel.deviceName, simpleModel.productId, simpleModel.mac, UserHomeCachHelper.userSelectHomeId(), "1");
                    }
                    JSONObject jsonData = (JSONObject) response.getData();
                    // optString yields an empty string when iotId is absent, which onFinish treats
                    // as not bound and may retry.
                    String iotId = jsonData.optString("iotId");
                    String pageRouterUrl = jsonData.optString("pageRouterUrl");
                    onSuccess(iotId ,pageRouterUrl);
                } else {
                    if (null != simpleModel) {
                        ProvisionUT.getProvisionUT().bindResult(simpleModel.productKey, simpleModel.deviceName, simpleModel.productId, simpleModel.mac, UserHomeCachHelper.userSelectHomeId(), "0");
                    }
                    mErrorCode = response.getCode() + "";
                    utErrorCode = "999305";
                    utSubErrorCode = mErrorCode;
                    // The message-only onFail clears exception, so the retry choice rests on
                    // mErrorCode and iotId alone.
                    onFail("bind++", response.getLocalizedMsg());
                }
            }
        });
    }

    /**
     * Sends a single-entry subDeviceBindInfoList built with fastjson; the response is read as an
     * org.json array whose first element holds iotId and pageRouterUrl.
     */
    private void bindMeshDevice(){
        Map<String, Object> params = new HashMap<>();
        JSONArray jsonArray = new JSONArray();

        com.alibaba.fastjson.JSONObject entity = new com.alibaba.fastjson.JSONObject();
        entity.put("productKey", mDevice.pk);
        entity.put("deviceName", mDevice.dn);
        jsonArray.add(entity);

        params.put("subDeviceBindInfoList", jsonArray);
        params.put("homeId",UserHomeCachHelper.userSelectHomeId());
        if (!TextUtils.isEmpty(mDevice.token)) {
            params.put("token", mDevice.token);
        }

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/awss/bt/mesh/app/bind/devices")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setParams(params)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"bind\",\"params\":{\"method\":\"\",\"pagename\":\"device_bind\"}}");

        SimpleModel simpleModel = SimpleModel.getInstance();
        if (null != simpleModel) {
            ProvisionUT.getProvisionUT().clickBind(simpleModel.productKey, simpleModel.deviceName, simpleModel.productId, simpleModel.mac, UserHomeCachHelper.userSelectHomeId());
        }
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ILog.d(TAG, "onFailure");
                mErrorCode = "999305";
                utErrorCode = mErrorCode;

                if (null != linkUTBindingCallBack) {
                    linkUTBindingCallBack.enBinding();
                }
                onFail("bind", e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ILog.d(TAG, "onResponse bindWithWiFi ok" + DeviceBindBusiness.this);
                ILog.i("PerformanceTag", "{\"mod\":\"android\",\"event\":\"bindResult\",\"id\":\"\",\"params\":{\"result\":\"success\",\"alinkid\":\"\"}}");

                if (null != linkUTBindingCallBack) {
                    linkUTBindingCallBack.enBinding();
                }

                if (200 == response.getCode()) {
                    if (null != simpleModel) {
                        ProvisionUT.getProvisionUT().bindResult(simpleModel.productKey, simpleModel.deviceName, simpleModel.productId, simpleModel.mac, UserHomeCachHelper.userSelectHomeId(), "1");
                    }
                    org.json.JSONArray jsonData = (org.json.JSONArray) response.getData();
                    try {
                        // An empty array makes getJSONObject(0) throw; that becomes a message-only
                        // failure, which leaves iotId empty and falls into the ordinary retry in
                        // onFinish.
                        JSONObject jsonObject = jsonData.getJSONObject(0);
                        String iotId = jsonObject.optString("iotId");
                        String pageRouterUrl = jsonObject.optString("pageRouterUrl");
                        onSuccess(iotId, pageRouterUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail("bind++", e.getLocalizedMessage());
                    }
                } else {
                    if (null != simpleModel) {
                        ProvisionUT.getProvisionUT().bindResult(simpleModel.productKey, simpleModel.deviceName, simpleModel.productId, simpleModel.mac, UserHomeCachHelper.userSelectHomeId(), "0");
                    }
                    mErrorCode = response.getCode() + "";
                    utErrorCode = "999305";
                    utSubErrorCode = mErrorCode;
                    onFail("bind++", response.getLocalizedMsg());
                }
            }
        });
    }

    /**
     * Any netType not listed, including an empty one from the product query, fails with
     * IllegalArgumentException; its class name lacks java.lang.RuntimeException, so onFinish still
     * retries it while mBindCount is below four.
     */
    private void bindDeviceWithType() {
        ILog.d(TAG, "bindDeviceWithType" + this);
        String netType = mDevice.netType;
        if ("NET_WIFI".equalsIgnoreCase(netType)
                || "NET_ETHERNET".equalsIgnoreCase(netType)) {
            bindWithWiFi();
            return;
        }

        if ("NET_CELLULAR".equalsIgnoreCase(netType)
                || "NET_ZIGBEE".equalsIgnoreCase(netType)
                || "NET_OTHER".equalsIgnoreCase(netType)
                || "NET_BT".equalsIgnoreCase(netType)) {
            bindDeviceInternal();
        } else {
            onFail("bindDeviceWithType" , new IllegalArgumentException("unsupported net type"));
        }
    }

    /**
     * Gets a device token when mDevice has none, then binds with it; a token kept from an earlier
     * attempt goes straight to bindDeviceInternal.
     */
    private void bindWithWiFi() {
        ILog.d(TAG, "bindWithWiFi");
        // Created only on the first Wi-Fi attempt, so startTimeBinding marks the first attempt
        // across retries.
        if (null == wifiUTBuilder) {
            wifiUTBuilder = new WiFiLinkUserTrack.Builder();
            wifiUTBuilder.startTimeBinding(UserTrackUtils.getUTCTimeToString())
                    .eventName("p-wifiBind")
                    .sdkVersion("1.0.0");
        }
        if (TextUtils.isEmpty(mDevice.token)) {
            ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"req\",\"params\":{\"method\":\"queryDeviceToken\",\"pagename\":\"device_bind\"}}");
            wifiUTBuilder.startTimeGetDeviceToken(UserTrackUtils.getUTCTimeToString());
            GetTokenParams getTokenParams = new GetTokenParams();
            getTokenParams.deviceName = mDevice.dn;
            getTokenParams.productKey = mDevice.pk;
            getTokenParams.timeout = 60 * 1000;
            getTokenParams.interval = 2000;

            LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance(), getTokenParams, new IOnTokenGetListerner() {
                @Override
                public void onFail(final DCErrorCode errorCode) {
                    // Both branches record 999308 and end with a RuntimeException, which onFinish
                    // never retries; only the message differs, taken from errorCode.msg when code
                    // and message are both present.
                    if (errorCode != null
                            && !TextUtils.isEmpty(errorCode.code)
                            && !TextUtils.isEmpty(errorCode.msg)) {
                        mErrorCode = "999308";
                        utSubErrorCode = mErrorCode;
                        wifiUTBuilder.endTimeGetDeviceToken(UserTrackUtils.getUTCTimeToString());
                        DeviceBindBusiness.this.onFail("getToken", errorCode.msg, new RuntimeException());
                    } else {
                        mErrorCode = "999308";
                        utSubErrorCode = mErrorCode;
                        wifiUTBuilder.endTimeGetDeviceToken(UserTrackUtils.getUTCTimeToString());
                        DeviceBindBusiness.this.onFail("getToken", new RuntimeException());
                    }
                }

                @Override
                public void onSuccess(final GetTokenResult getTokenResult) {
                            if (getTokenResult != null) {
                                wifiUTBuilder.endTimeGetDeviceToken(UserTrackUtils.getUTCTimeToString());
                                // With bindResult 1 the run succeeds from the lookup's own iotId
                                // without a bind request; 2 is a refusal carrying its own error
                                // code; any other value supplies a token for the bind request.
                                if (getTokenResult.bindResult == 1) {
                                    ALog.d(TAG, "getToken bindResult->" + 1);
                                    DeviceBindBusiness.this.onSuccess(getTokenResult.iotId, getTokenResult.pageRouterUrl);
                                } else if (getTokenResult.bindResult == 2) {
                                    ALog.d(TAG, "getToken bindResult->" + 2);

                                    // For example 6608 here on a Wi-Fi device would normally
                                    // retry, but with mBindCount at MAX_BIND_COUNT both count
                                    // checks in onFinish fail and the failure is reported.
                                    mErrorCode = getTokenResult.errorCode;
                                    utErrorCode = "999305";
                                    utSubErrorCode = mErrorCode;
                                    // already decided by the device, no further retries
                                    mBindCount = MAX_BIND_COUNT;
                                    DeviceBindBusiness.this.onFail("bind++", getTokenResult.localizedMsg);
                                } else {
                                    ALog.d(TAG, "getToken bindResult->" + getTokenResult.bindResult);
                                    // Stored on mDevice so a retry reuses it, unless onFinish
                                    // clears it after 6608 or 400.
                                    mDevice.token = getTokenResult.token;
                                    ILog.d(TAG, "getDeviceToken onSuccess token = " + getTokenResult.token);
                                    ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"res\",\"params\":{\"method\":\"queryDeviceToken\",\"pagename\":\"device_bind\"}}");

                                    if (TextUtils.isEmpty(getTokenResult.token)) {
                                        // An empty token fails with a message and no exception, so
                                        // onFinish may retry through the empty-iotId branch.
                                        DeviceBindBusiness.this.onFail("getToken++", "device token is empty");
                                    } else {
                                        bindDeviceInternal();
                                    }
                                }
                            } else {
                                ALog.d(TAG, "getToken getTokenResult->null");
                                // Inside this listener the call resolves to the listener's own
                                // onFail, so a null result takes the no-code branch above: 999308
                                // with a RuntimeException.
                                onFail(null);
                            }
                }
            });
        } else {
            bindDeviceInternal();
        }
    }

    public void setLinkUTBindingCallBack(LinkUTBindingCallBack linkUTBindingCallBack) {
        this.linkUTBindingCallBack = linkUTBindingCallBack;
    }

    /**
     * get http path by device.netType
     * @param info device config info
     * @return {@link String}
     */
    private String getPathByDevice(Device info) {
        String path;
        if (info != null && info.netType != null) {
            String netType = info.netType.toUpperCase();
            if ("NET_WIFI".equals(netType)
                    || "NET_ETHERNET".equals(netType)) {
                path = "/awss/token/user/bind";
            } else {
                path = "/awss/time/window/user/bind";
            }
        } else {
            path = "/awss/time/window/user/bind";
        }
        return path;
    }

    /**
     * Step 1 ensures mDevice.netType is known, fetching it by product key only when empty, then
     * posts step 2.
     */
    public void queryProductInfo() {
        ILog.d(TAG, "queryProductInfo" + this);
        // No device gives 999307 and an IllegalArgumentException; onFinish then takes its
        // null-device branch and reports without retrying.
        if (mDevice ==  null) {
            mErrorCode = "999307";
            utErrorCode = mErrorCode;
            onFail("queryProductInfo", new IllegalArgumentException("device can not be null"));
            return;
        }
        if (!TextUtils.isEmpty(mDevice.netType)) {
            ILog.d(TAG, "queryProductInfo already got netType:" + mDevice.netType);
            gotoStepBind();
            return;
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/detailInfo/queryProductInfoByProductKey")
                .setApiVersion("1.1.1")
                .setScheme(Scheme.HTTPS)
                .addParam("productKey", mDevice.pk)
                .setAuthType("iotAuth")
                .build();

        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"req\",\"params\":{\"method\":\"queryProductInfo\",\"pagename\":\"device_bind\"}}");
        client.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"res\",\"params\":{\"method\":\"queryProductInfo\",\"pagename\":\"device_bind\"}}");
                mErrorCode = "999102";
                utErrorCode = "999309";
                utSubErrorCode = mErrorCode;
                onFail("queryProductInfo", e);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ILog.i("PerformanceTag","{\"mod\":\"android\",\"id\":\"\",\"event\":\"res\",\"params\":{\"method\":\"queryProductInfo\",\"pagename\":\"device_bind\"}}");
                // A 200 whose data is not a JSON object is treated as a failure; on success the
                // net type is copied to both mDevice and the SimpleModel singleton.
                if (200 == response.getCode() && response.getData() instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) response.getData();
                    String net = jsonObject.optString("netType");
                    mDevice.netType = net;
                    SimpleModel.getInstance().netType = net;
                    ILog.d(TAG, "net:" + net);
                    gotoStepBind();
                } else {
                    // mErrorCode stays as reset to an empty string, so the listener gets no code
                    // and onFinish retries through the empty-iotId branch while mBindCount is
                    // below four.
                    utErrorCode = "999309";
                    utSubErrorCode = response.getCode() + "";
                    onFail("queryProductInfo++", response.getLocalizedMsg());
                }
            }
        });
    }

    /**
     * Only posts the step-1 message; without doBind() first, doBind stays false and the later bind
     * step does nothing.
     */
    public void gotoStepQuery(){

        ILog.d(TAG, "gotoStepQuery" + this);
        if (null != mHandler) {
            mHandler.sendEmptyMessage(MESSAGE_STEP_1_QUERY);
        }
    }

    private void gotoStepBind() {
        ILog.d(TAG, "gotoStepBind" + this);
        if (null != mHandler) {
            mHandler.sendEmptyMessage(MESSAGE_STEP_2_BIND);
        }
    }

    private void gotoStepFinish() {
        ILog.d(TAG, "gotoStepFinish" + this);
        if (null != mHandler) {
            mHandler.sendEmptyMessage(MESSAGE_STEP_3_FINISH);
        }
    }

    /**
     * Each onFail overload records what is known and posts step 3; this form clears exception, the
     * exception-only form keeps errorMessage as last set, and the three-argument form sets both.
     */
    private void onFail(String step, String errorMessage) {
        ILog.e(TAG, "onFail "  + step + errorMessage);
        this.errorMessage = errorMessage;
        exception = null;
        gotoStepFinish();
    }

    private void onFail(String step, Exception e) {
        ILog.e(TAG, "onFail " + step, e);
        exception = e;
        gotoStepFinish();
    }

    private void onFail(String step, String errorMessage, Exception e){
        ILog.e(TAG, "onFail " + step + errorMessage, e);
        this.errorMessage = errorMessage;
        this.exception = e;
        gotoStepFinish();
    }

    /**
     * retries the bind where possible, otherwise reports the result
     */
    private void onFinish() {
        // Checks run in order and the first match decides: already-bound codes, a plain
        // RuntimeException, UnknownHostException, Wi-Fi codes 6608 or 400, then a missing iotId; a
        // retry returns before bindFinish so the run stays active.
        if (null != mDevice) {
            ILog.d(TAG, "onFinish to go" + ": this :" + this);
            ILog.d(TAG, "onFinish to go" + ": mDevice:" + JSON.toJSONString(mDevice));
            ILog.d(TAG, "onFinish to go" + ": onBindDeviceCompletedListener :" + onBindDeviceCompletedListener);
            ILog.d(TAG, "onFinish to go" + ": exception:" + exception);
            ILog.d(TAG, "onFinish to go" + ": errorCode:" + mErrorCode);
            ILog.d(TAG, "onFinish to go" + ": errormsg:" + errorMessage);

            // 2064 and 28612 get the localized already-bound text and are reported without retry.
            if ("2064".equalsIgnoreCase(mErrorCode)
                    || "28612".equalsIgnoreCase(mErrorCode)) {
                ILog.d(TAG, "Device is already binding to a user");
                errorMessage = AApplication.getInstance().getString(R.string.key_the_device_has_been_bound);
            } else if (exception != null && exception.getClass() != null
                    && exception.getClass().toString().contains("java.lang.RuntimeException")) {
                // no retry
            } else if (exception != null && exception.getClass() != null
                    && exception.getClass().toString().contains("java.net.UnknownHostException")) {
                // getClass().toString() gives "class " plus the full name, so the earlier test
                // matches RuntimeException itself, not subclasses such as
                // IllegalArgumentException. Here up to ten DNS retries run before the failure is
                // reported.
                if (mDnsBindCount < MAX_DNS_BIND_COUNT) {
                    mDnsBindCount++;
                    doBindAgain();
                    return;
                }
                
            } else if (("NET_WIFI".equalsIgnoreCase(mDevice.netType) ||
                    "NET_ETHERNET".equalsIgnoreCase(mDevice.netType)) && ("6608".equals(mErrorCode) || "400".equals(mErrorCode))) {
                // A Wi-Fi bind answered 6608 with mBindCount 0 sets it to 1, clears the token and
                // retries, so bindWithWiFi fetches a fresh token; the fifth such failure, with the
                // count at four, is reported.
                if (mBindCount < MAX_BIND_COUNT) {
                    mBindCount++;
                    mDevice.token = "";
                    doBindAgain();
                    return;
                }

            } else if (TextUtils.isEmpty(mDevice.iotId) && mBindCount < MAX_BIND_COUNT) {
                // Retry for any other failure without an iotId, such as an empty token or a failed
                // product query; it shares mBindCount with the Wi-Fi code branch.
                ++mBindCount;
                doBindAgain();
                return;
            }

            // Reached only when no retry applies; with no listener nothing is reported but
            // bindFinish still runs. A non-empty iotId is the only test of success.
            if (onBindDeviceCompletedListener != null) {
                if (!TextUtils.isEmpty(mDevice.iotId)) {
                    if (wifiUTBuilder != null && ("NET_WIFI".equalsIgnoreCase(mDevice.netType)
                            || "NET_ETHERNET".equalsIgnoreCase(mDevice.netType))) {
                        wifiBindSuccess(mDevice.netType, mDevice.linkType, mDevice.pk, mDevice.dn);
                    } else if ("NET_CELLULAR".equalsIgnoreCase(mDevice.netType)) {
                        if (null != gprsUTBuilder) {
                            gprsUTBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
                            gprsUTBuilder.pResult("1");
                            gprsUTBuilder.build().sendUT();
                        }
                    }

                    if (linkUTBindingCallBack != null) {
                        linkUTBindingCallBack.onSuccess();
                    }
                    // Reports iotId, device name and pageRouterUrl as filled in by onSuccess.
                    onBindDeviceCompletedListener.onSuccess(mDevice.iotId, mDevice.dn, mDevice.pageRouterUrl);
                } else {
                    if (null != mDevice) {
                        if (("NET_WIFI".equalsIgnoreCase(mDevice.netType) ||
                                "NET_ETHERNET".equalsIgnoreCase(mDevice.netType))
                                && wifiUTBuilder != null) {
                            wifiBindFail(utErrorCode, utSubErrorCode, mDevice.netType, mDevice.linkType, mDevice.pk, mDevice.dn);
                        } else if ("NET_CELLULAR".equalsIgnoreCase(mDevice.netType)) {
                            if (null != gprsUTBuilder) {
                                gprsUTBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
                                gprsUTBuilder.errorCode(mErrorCode);
                                gprsUTBuilder.pResult("0");
                                gprsUTBuilder.build().sendUT();
                            }
                        }

                        if (linkUTBindingCallBack != null) {
                            linkUTBindingCallBack.onFailed(utErrorCode, utSubErrorCode);
                        }
                    }
                    // Passes exception, mErrorCode and errorMessage as left by the last onFail, so
                    // either may be null or empty depending on which overload ran.
                    onBindDeviceCompletedListener.onFailed(exception, mErrorCode, errorMessage);
                }
            }
        } else {
            // With no device, the failure is tracked with empty fields when a Wi-Fi builder
            // exists, then reported to the listener.
            wifiBindFail(utErrorCode, utSubErrorCode, "", "", "", "");

            if (linkUTBindingCallBack != null) {
                linkUTBindingCallBack.onFailed(utErrorCode, utSubErrorCode);
            }

            if (onBindDeviceCompletedListener != null) {
                onBindDeviceCompletedListener.onFailed(exception, mErrorCode, errorMessage);
            }
        }

        // Runs for every reported outcome, success or failure, with or without a device.
        bindFinish();

    }

    /**
     * Stores the bind result on mDevice and posts step 3; onFinish then sees a non-empty iotId
     * unless the server sent none.
     */
    private void onSuccess(String iotId, String pageRouterUrl) {
        ILog.d(TAG, "onSuccess to go" + this);
        mDevice.iotId = iotId;
        mDevice.pageRouterUrl = pageRouterUrl;
        gotoStepFinish();
    }

    /**
     * Closes Wi-Fi timing with result 1 and sends it; the failure variant adds the tracking codes
     * and result 0.
     */
    private void wifiBindSuccess(String netType, String linkType, String pk, String dn) {
        if (null != wifiUTBuilder) {
            wifiUTBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
            wifiUTBuilder.netType(netType);
            wifiUTBuilder.linkType(linkType).pk(pk).dn(dn);
            wifiUTBuilder.pResult("1");
            sendWiFiUT();
        }
    }

    private void wifiBindFail(String errorCode, String subErrorCode, String netType, String linkType, String pk, String dn) {
        if (null != wifiUTBuilder) {
            wifiUTBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
            wifiUTBuilder.errorCode(errorCode).subErrorCode(subErrorCode).netType(netType);
            wifiUTBuilder.linkType(linkType).pk(pk).dn(dn);
            wifiUTBuilder.pResult("0");
            sendWiFiUT();
        }
    }

    /**
     * Both callers check wifiUTBuilder for null before reaching this.
     */
    private void sendWiFiUT() {
        wifiUTBuilder.build().sendUT();
    }

    /**
     * Replaces the listener with no check for a running bind; bindFinish sets it to null after
     * each reported run, so each bindDevice call supplies its own.
     */
    public void setOnBindDeviceCompletedListener(OnBindDeviceCompletedListener onBindDeviceCompletedListener) {
        ILog.d(TAG, "setOnBindDeviceCompletedListener : " + onBindDeviceCompletedListener );
        this.onBindDeviceCompletedListener = onBindDeviceCompletedListener;
    }
}
