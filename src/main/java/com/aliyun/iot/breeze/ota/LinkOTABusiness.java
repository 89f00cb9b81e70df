/*
 * Runs a firmware over-the-air upgrade of a Breeze BLE device. It asks the cloud for a newer
 * firmware, downloads it, lets the device pre-check, transmits the image over OTAChannel and tells
 * the device to apply it, reporting progress and outcome to the caller, to analytics and to the
 * cloud. startUpgrade queues six AbsWaitTask stages in a DependenceManager on a private
 * HandlerThread, so init must run first. The stages hand data to each other through shared fields
 * such as mFirmwareInfo, mFirmwareFile and mUpgradeStep. With a sub-device channel and device
 * info, it also subscribes to an MQTT upgrade-push topic and reports version and progress over
 * MQTT.
 */
package com.aliyun.iot.breeze.ota;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.linksdk.channel.gateway.api.GatewayChannel;
import com.aliyun.alink.linksdk.channel.gateway.api.IGatewayDownstreamListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceActionListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceChannel;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ble.dependence.AbsWaitTask;
import com.aliyun.iot.ble.dependence.DependenceManager;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.breeze.AnalyticsAgent;
import com.aliyun.iot.breeze.BreezeDevice;
import com.aliyun.iot.breeze.biz.BreezeHelper;
import com.aliyun.iot.breeze.ota.api.ILinkOTABusiness;
import com.aliyun.iot.breeze.ota.entity.FirmwareInfo;
import com.aliyun.iot.breeze.ota.entity.FirmwareInfoData;
import com.aliyun.iot.breeze.util.Util;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Breeze OTA升级入口类
 * <p>
 * 1、首先实例化一个ILinkOTABusiness类 2、调用init方法 3、通过inquiryNewVersion方法得到version信息
 * 4、获取到version信息后，就可以进行OTA升级了
 */

public class LinkOTABusiness implements ILinkOTABusiness {

    public static final String TAG = "LinkOTABusiness";
    public static final long TIMEOUT = 1000 * 10;


    public BreezeDevice mDevice = null; //breeze设备
    /**
     * Wraps the same BreezeDevice held in mDevice; every device-side step (version read,
     * pre-check, transmit, upgrade) goes through this channel.
     */
    public OTAChannel mChannel;

    /**
     * The constructor sets this together with mSubdeviceChannel, so it is non-null whenever
     * mSubdeviceChannel is; its productKey and deviceName form every MQTT topic.
     */
    public BreezeHelper.DeviceInfo mDeviceInfo;
    public ISubDeviceChannel mSubdeviceChannel;
    /**
     * The downstream listener currently registered with GatewayChannel, kept so
     * registerOtaPushListener and unRegisterOtaPushListener can remove it again.
     */
    public IGatewayDownstreamListener mDownloadstreamListener;
    public IOtaPushListener mOtaPushListener;


    /**
     * Stage states stored in mOtaState through changeOtaState. The shown tasks use GET_OTA_INFO,
     * DOWNLOADING, REQUEST_UPGRADE, TRANSMIT, REBOOT and SUCCESS; NONE is set when an upgrade
     * starts and after any stage fails.
     */
    public static final int STATE_NONE = -1; //无
    public static final int STATE_GET_VERSION = 10; //检测设备版本
    public static final int STATE_GET_OTA_INFO = 20; //从云端获取升级信息
    public static final int STATE_REQUEST_UPGRADE = 30; //向设备请求升级
    public static final int STATE_GET_LAST_RCVD_INFO = 31; //获取升级的最后接收的crc和size
    public static final int STATE_DOWNLOADING = 40; //下载
    public static final int STATE_TRANSMIT = 50; // 传输升级包
    public static final int STATE_WAIT_LAST_RCVD_INFO = 51; //等待升级完成后传回的最后接收的crc和size
    public static final int STATE_CHECK_FIRMWARE = 52; //检测固件的完整性
    public static final int STATE_REBOOT = 60; //重启
    public static final int STATE_WAIT_OTA_STATUS = 61;  // 等待开始升级
    public static final int STATE_SUCCESS = 70;//ota成功
    public static final int NETWORK_ENV_AUTO = 1; //网络环境选择，自动
    public static final int NETWORK_ENV_TANNEI_MTOP = 2; //内网络环境 mtop api方式
    public static final int NETWORK_ENV_TANWAI_API = 3; //外网络环境 apigateway api方式
    /**
     * Static and mutable, so one setting applies to every instance; inquiryNewVersion reads it
     * afresh on each call.
     */
    public static int NETWORK_ENV = NETWORK_ENV_AUTO;

    /**
     * Holds the state of the stage last entered; after a full success it stays at STATE_SUCCESS,
     * because only a failed stage resets it.
     */
    public int mOtaState;//记录ota升级的状态(进度)

    /**
     * Result codes sent as the "code" value of analytics events through statistics(event, int);
     * they are separate from the numeric codes in the OtaError objects handed to the listener.
     */
    public static final int OTA_FAIL_DEVICE_NOT_SUPPORT_OTA = 1; // 设备不支持OTA
    public static final int OTA_FAIL_DEVICE_NOT_PERMIT_OTA = 2; // 设备不允许OTA
    public static final int OTA_FAIL_VERSION_IS_NEWEST = 3; // 设备版本已经是最新的
    public static final int OTA_FAIL_GET_OTA = 4; // 从服务器获取OTA信息失败
    public static final int OTA_FAIL_OTA_INFO_INVALID = 5; // 从服务器获取到的OTA信息无效
    public static final int OTA_FAIL_DOWNLOAD = 6; // 下载失败
    public static final int OTA_FAIL_TRANSMIT = 7; // 传输数据包失败
    public static final int OTA_FAIL_REBOOT = 8; // 重启失败
    public static final int OTA_SUCCESS = 0;


    /**
     * Set by startUpgrade and cleared by stopUpgrade; dispatchOnNotification drops every
     * notification while it is null.
     */
    public ILinkOTABusiness.IOtaListener mOtaListener;
    /**
     * Created by init on the "ota-business" thread; startUpgrade and uncached version reads post
     * their work here, so a call before init fails on a null handler.
     */
    public Handler mHandler;
    public HandlerThread mThread;
    public DependenceManager mDm;
    /**
     * Set by the download stage and read by TransmitTask for its path, so transmission depends on
     * a successful download.
     */
    public File mFirmwareFile;
    public byte[] mFirmwareData;
    /**
     * Written by both inquiry paths and by the push listener, whichever runs last; the download
     * stage later overwrites its size and crc with values computed from the downloaded file.
     */
    public FirmwareInfo mFirmwareInfo;//云端下发的最新升级信息
    public String mDeviceVersion;
    public String mDeviceKey;
    public String mDevicePoductKey;
    public String mDeviceSign;
    /**
     * Final step posted when an upgrade run ends: 100 after SuccessTask, -2 after a failed
     * download, -3 when the device's upgrade result is -2, and -1 for any other failure.
     */
    public int mUpgradeStep;
    /**
     * Starts at Integer.MIN_VALUE so the first step posted never matches and is never dropped as a
     * repeat.
     */
    public int mCurrentStep = Integer.MIN_VALUE;
    /**
     * Starts at 0 so the first in-range step always passes the one-second throttle in
     * postUpgradeProgress.
     */
    public long mCurrentStepTime = 0;
    public AnalyticsAgent mAgent;

    /**
     * Analytics event names passed to statistics; each start event is followed by its matching
     * result event carrying a code.
     */
    public static final String EVENT_REQUEST_OTA_INFO = "BLE_otaRequstInfoUrl"; //状态(云端获取)
    public static final String EVENT_REQUEST_OTA_INFO_RESULT = "BLE_otaRequstInfoUrlResult"; //状态(云端获取结果)
    public static final String EVENT_PRE_CHECK = "BLE_otaPrecheckStart"; //状态(预检查)
    public static final String EVENT_PRE_CHECK_RESULT = "BLE_otaPrecheckResult"; //状态(预检查结果)
    public static final String EVENT_DOWNLOAD_OTA = "BLE_otaDownloadStart"; //状态(下载开始)
    public static final String EVENT_DOWNLOAD_OTA_RESULT = "BLE_otaDownloadResult"; //状态(下载结果)
    public static final String EVENT_START_TRANSMIT = "BLE_otaTransmitStart"; //状态(传输开始)
    public static final String EVENT_TRANSMIT_RESULT = "BLE_otaTransmitResult"; //状态(传输结果)
    public static final String EVENT_REBOOT = "BLE_otaRebootStart"; //状态(重启)
    public static final String EVENT_REBOOT_RESULT = "BLE_otaRebootResult"; //状态(重启结果)


    public static final String PARAM_OTA_VERSION = "ota_sdk_ver";
    public static final String PARAM_IOT_ID = "iotId";

    public static final boolean DEBUG_LOCAL = true;
    /**
     * 升级请求结果
     */
    public static final String PARAM_CODE = "code";


    /**
     * Builds an instance without a sub-device channel, so every MQTT path (push subscription,
     * version and progress reports) stays off.
     */
    public LinkOTABusiness(Object channel) {
        this(channel, null, null);
    }

    public LinkOTABusiness(Object channel, Object subDeviceChannel, Object deviceInfo) {
        // Anything that is not a BreezeDevice, null included, is rejected here before any field is
        // set.
        if (!(channel instanceof BreezeDevice)) {
            throw new IllegalArgumentException("channel is null");
        }
        this.mChannel = new OTAChannel((BreezeDevice)channel);
        mDevice = (BreezeDevice)channel;

        // Both extra arguments must be present and of the right types; if either is missing, both
        // fields stay null and MQTT reporting is skipped.
        if(null != subDeviceChannel && subDeviceChannel instanceof ISubDeviceChannel && null != deviceInfo && deviceInfo instanceof BreezeHelper.DeviceInfo ) {
            this.mSubdeviceChannel= (ISubDeviceChannel) subDeviceChannel;
            this.mDeviceInfo = (BreezeHelper.DeviceInfo) deviceInfo;
        }
        // Any exception or error from obtaining the analytics agent is swallowed so construction
        // still succeeds; statistics sends through the static sendSafely and does not use mAgent.
        try {
            this.mAgent = AnalyticsAgent.getsInstance(null);
        } catch (Exception | Error e) {
        }

        new Version();
        Version.logcat();

    }

    /**
     * Must be called before startUpgrade or an uncached getVersionFromDevice. Calling it again
     * starts another thread and replaces mHandler.
     */
    @Override
    public void init() {
        Log.d(TAG, "init");
        this.mThread = new HandlerThread("ota-business");
        this.mThread.start();
        this.mHandler = new Handler(this.mThread.getLooper());
    }

    /**
     * Drops the push subscription and listener, then stops the worker thread; init has to run
     * again before anything is posted to mHandler.
     */
    @Override
    public void deInit() {
        Log.d(TAG, "deInit");
        unRegisterOtaPushListener(null); //反注册OTA相关listener
        if (null != mThread) {
            mThread.quit();
            mThread.interrupt();
            mThread = null;
        }
    }

    public int getOtaStatus() {
        return this.mOtaState;
    }


    /**
     * 缓存的设备固件版本号
     */
    public String mDeviceFirmwareVersion;


    /**
     * Shared base for API gateway requests: API version, iotAuth auth type and the iotId parameter
     * from mUuid. mUuid is only set by startUpgrade, so before that the parameter is null.
     */
    private IoTRequestBuilder newApiRequestBuilder() {
        IoTRequestBuilder requestBuilder = new IoTRequestBuilder();
        requestBuilder.setApiVersion("1.0.0")
                .addParam(PARAM_IOT_ID, mUuid)
                .setAuthType("iotAuth");
        return requestBuilder;
    }

    /**
     * Builds the push topic as /ota/device/upgrade/<productKey>/<deviceName>; it reads
     * mDeviceInfo, so it is only reached when a sub-device channel was given.
     */
    private String getOtaTopic() {
        return new StringBuilder("/ota/device/upgrade/").append(mDeviceInfo.productKey).append("/")
                .append(mDeviceInfo.deviceName).toString();
    }

    /**
     * 检测更新
     *
     * @param uuid     设备的uuid
     * @param callback 结果回调函数
     */
    @Override
    public void inquiryNewVersion(final String uuid, final IInquiryNewVersionCallback callback) {
        Log.d(TAG, "NETWORK_ENV:" + NETWORK_ENV);
        // Chooses the cloud path. An explicit setting wins; in AUTO mode the Link SDK is tried
        // first, so with both SDKs present AUTO still goes to inquiryNewVersion_N.
        if (NETWORK_ENV == NETWORK_ENV_TANNEI_MTOP || (NETWORK_ENV == NETWORK_ENV_AUTO && Util.linkSdkExist())) {
            inquiryNewVersion_N(uuid, callback);
        } else if (NETWORK_ENV == NETWORK_ENV_TANWAI_API || (NETWORK_ENV == NETWORK_ENV_AUTO && Util.apiGatewayExist())) {
            inquiryNewVersion_W(uuid, callback);
        } else {
            // With neither SDK usable, the exception is thrown straight to the caller and the
            // callback is never invoked.
            throw new RuntimeException("invalid config:\n" + "NETWORK_ENV    :" + NETWORK_ENV
                    + "\n" + "apiGatewayExist:" + Util.apiGatewayExist() + "\n" + "linkSdkExist   :" + Util.linkSdkExist());
        }
    }

    /**
     * 检测更新(直连方式, Link SDK方式)
     *
     * @param uuid     设备的uuid
     * @param callback 结果回调函数
     */
    private void inquiryNewVersion_N(final String uuid, final IInquiryNewVersionCallback callback) {
        // Asks the cloud for upgrade info through the Link SDK mtop call, parses the reply into
        // mFirmwareInfo and lets processFirmwareInfo decide the callback result.
        Log.d(TAG, "inquiryNewVersion_N. uuid:" + uuid);
        //统计一些信息
        statistics(EVENT_REQUEST_OTA_INFO, null);
        //transitoryRequest
        TransitoryRequest request = new TransitoryRequest();
        //set api name
        request.setMethod("mtop.openalink.ota.upgrade.info.get");
        //set request parameters
        request.putParam("extend", "1");
        request.putParam("uuid", uuid);
        //init business component
        ALinkBusinessEx business = new ALinkBusinessEx();
        //call api , and wait result from listener
        business.request(request, new ALinkBusinessEx.IListener() {
            public void onFailed(TransitoryRequest request, AError aError) {
                Log
                        .w(TAG, "onFailed. " + (null == aError ? "" : ("aError:" + aError.getMsg() + " " + aError.getSubMsg())));
                // Error code 3300 also raises a CHECK notification (type 1) with code 614 on the
                // upgrade listener, before the inquiry callback reports failure.
                if (null != aError && aError.getCode() == 3300 && null != mOtaListener) {
                    OtaError otaError = new OtaError(614, "");
                    mOtaListener.onNotification(1, otaError);
                }
                //上报一些状态
                statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_FAIL_GET_OTA);
                //通知调用方
                callback.onResult(false, "onFailed.", "");
            }

            public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                try {
                    Log.v(TAG, "onSuccess data:" + response.data);
                    // A reply whose data is not a String, or is not valid JSON, ends in the catch
                    // below and is reported as invalid info.
                    String data = (String)response.data;
                    mFirmwareInfo = JSON.parseObject(data, FirmwareInfo.class);
                    //通知调用方
                    processFirmwareInfo(callback, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    //上报一些状态
                    statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_FAIL_OTA_INFO_INVALID);
                    callback.onResult(false, "exception.", e.getMessage());
                }
            }
        });
    }

    /**
     * 检测更新(外网，apigateway api方式)
     *
     * @param uuid     设备的uuid
     * @param callback 结果回调函数
     */
    private void inquiryNewVersion_W(final String uuid, final IInquiryNewVersionCallback callback) {
        // Reads the device's current version first and only asks the API gateway when that
        // succeeds, so the reply can be compared with what the device already runs.
        Log.d(TAG, "inquiryNewVersion_W. uuid:" + uuid);
        //统计一些信息
        statistics(EVENT_REQUEST_OTA_INFO, null);
        //获取设备当前版本号
        mChannel.getCurrentVersion(new IOTAChannel.IVersionCallback() {
            @Override
            public void onVersion(final String version) {
                mDeviceFirmwareVersion = version; //缓存版本号，供getVersionFromDevice接口使用
                // An empty version fails the inquiry without any cloud request; the empty value
                // cached above still makes getVersionFromDevice ask the device again.
                if (TextUtils.isEmpty(version)) {
                    callback.onResult(false, "get version from device failed.", "");
                } else {
                    IoTRequest request = newApiRequestBuilder()
                            .addParam(PARAM_IOT_ID, uuid)
                            .setPath("/thing/ota/info/queryByUser")
                            .build();

                    IoTAPIClientFactory factory = new IoTAPIClientFactory();
                    IoTAPIClient ioTAPIClient = factory.getClient();

                    ioTAPIClient.send(request, new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest ioTRequest, Exception e) {
                            Log.w(TAG, "onFailure", e);
                            //上报一些状态
                            statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_FAIL_GET_OTA);
                            callback.onResult(false, "get upgrade info failed.", "");
                        }

                        @Override
                        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                            int code = ioTResponse.getCode();
                            String str = "onResponse. code:" + code + " message:" + ioTResponse.getMessage();
                            // This first check only picks the log level; the check below decides
                            // the result.
                            if (HttpURLConnection.HTTP_OK != code) {
                                Log.w(TAG, str);
                            } else {
                                Log.d(TAG, str);
                            }
                            // Any HTTP status other than 200 is reported as invalid OTA info, with
                            // the response message as the result text.
                            if (HttpURLConnection.HTTP_OK != code) {
                                String msg = ioTResponse.getMessage();
                                statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_FAIL_OTA_INFO_INVALID);
                                callback.onResult(false, "get upgrade info failed.", msg);
                            } else {
                                String data = ioTResponse.getData().toString();
                                mFirmwareInfo = JSON.parseObject(data, FirmwareInfo.class);
                                //如果从服务器返回的升级版本等于设备当前版本，则强制视为没有新版本
                                if (mFirmwareInfo != null) {
                                    // The comparison ignores case, so a cloud version "V1" against
                                    // a device version "v1" blanks the version and
                                    // processFirmwareInfo then reports "no new version".
                                    if (mFirmwareInfo.version != null && mFirmwareInfo.version.equalsIgnoreCase(version)) {
                                        Log.w(TAG, "firmwareInfoVersion:" + mFirmwareInfo.version
                                                + " deviceVersion:" + version + " force firmwareInfoVersion to empty");
                                        mFirmwareInfo.version = "";
                                    }
                                }
                                //通知调用方
                                processFirmwareInfo(callback, data);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 处理版本信息
     *
     * @param callback    处理结果的回调函数
     * @param description 版本信息的描述
     */
    private void processFirmwareInfo(IInquiryNewVersionCallback callback, String description) {
        // Three outcomes: info with an empty version means no update (also logged as a pre-check
        // with OTA_FAIL_VERSION_IS_NEWEST), a non-empty version is success with the raw JSON as
        // result, and null info is invalid.
        if (mFirmwareInfo != null && TextUtils.isEmpty(mFirmwareInfo.version)) {
            //上报一些状态
            statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_FAIL_OTA_INFO_INVALID);
            callback.onResult(false, "no new version", "");
            //上报一些状态
            statistics(EVENT_PRE_CHECK, null);
            statistics(EVENT_PRE_CHECK_RESULT, OTA_FAIL_VERSION_IS_NEWEST);
        } else if(mFirmwareInfo != null && !TextUtils.isEmpty(mFirmwareInfo.version)){
            //上报一些状态
            statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_SUCCESS);
            //通知调用方
            callback.onResult(true, null, description);
        }else{
            // Reached when parsing produced no object, for instance when the data is the JSON
            // literal null.
            String errMsg = "invalid response rcvd. info" + mFirmwareInfo;
            Log.w(TAG, errMsg);
            statistics(EVENT_REQUEST_OTA_INFO_RESULT, OTA_FAIL_OTA_INFO_INVALID);
            callback.onResult(false, errMsg, "");
        }
    }

    /**
     * Publishes a progress step to /ota/device/progress/<productKey>/<deviceName>; without a
     * sub-device channel it does nothing. Failures are only logged.
     */
    private void reportStepByMqtt(int step) {
        if(null != mSubdeviceChannel) {

            String topic =  new StringBuilder("/ota/device/progress").append("/")
                    .append(mDeviceInfo.productKey).append("/").append(mDeviceInfo.deviceName).toString();

            Map<String, Object> param = new HashMap<>();
            // Payload is a JSON object with a fixed id of 1 and params holding step and desc, both
            // as strings, for example step "50".
            param.put("id", 1);

            Map<String, String> params = new HashMap<>();
            params.put("step", "" + step);
            params.put("desc", "");

            param.put("params", params);

            String jsonResult = (new JSONObject(param)).toString();
            Log.d(TAG, "reportProgress topic:" + topic); //上报进度信息
            Log.d(TAG, "reportProgress  data:" + jsonResult);

            mSubdeviceChannel.uploadData(topic, jsonResult, new ISubDeviceActionListener() {
                @Override
                public void onFailed(com.aliyun.alink.linksdk.tools.AError aError) {
                    Log.w(TAG, "reportProgress fail. aError:" + aError);
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "reportProgress success");
                }
            });
        }
    }

    /**
     * 上报升级进度, 内部防止重复上报
     *
     * @param step 升级的进度
     */
    public void postUpgradeProgress(int step) {
        // A repeated step returns at once. mCurrentStep is updated before the throttle check, so a
        // step dropped by the throttle still counts as the current one.
        if (mCurrentStep == step) {
            return;
        }
        mCurrentStep = step;

        long now = System.currentTimeMillis();
        // Only steps from 1 to 99 are throttled to one per second: step 10 at 0 ms is sent, 11 at
        // 500 ms is dropped, 12 at 1200 ms is sent. Steps 0, 100 and negative results always pass.
        if (step > 0 && step < 100 && (now - mCurrentStepTime) < 1000) {
            return;
        }
        mCurrentStepTime = now;

        Log.d(TAG, "postUpgradeProgress. step:" + step);

        reportStepByMqtt(step);

        // Without the API gateway the step goes out over MQTT only, if a sub-device channel
        // exists.
        if (!Util.apiGatewayExist()) {
            return;
        }

        // Version and desc come from mFirmwareInfo when it exists, otherwise empty strings.
        IoTRequest request = newApiRequestBuilder()
                .setPath("/ota/progress/postByUser")
                .addParam("step", "" + step)
                .addParam("version", mFirmwareInfo != null ? mFirmwareInfo.version : "")
                .addParam("desc", mFirmwareInfo != null ? mFirmwareInfo.desc : "")
                .build();
        IoTAPIClientFactory factory = new IoTAPIClientFactory();
        IoTAPIClient ioTAPIClient = factory.getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.w(TAG, "reportProgress onFailure", e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, "reportProgress onResponse. code:" + ioTResponse.getCode()
                        + " message:" + ioTResponse.getMessage());
            }
        });
    }

    /**
     * Adds the iotId and a fixed SDK version string to the given map, which is changed in place,
     * and sends the event through AnalyticsAgent.sendSafely.
     */
    public void statistics(String event, Map<String, String> map) {
        if (null == map) {
            map = new HashMap<>();
        }
        map.put(PARAM_IOT_ID,mUuid);
        map.put(PARAM_OTA_VERSION, "1.2.2");
        AnalyticsAgent.sendSafely(event, map);
    }

    /**
     * Wraps one result code as the "code" entry, e.g. OTA_FAIL_DOWNLOAD becomes code "6".
     */
    public void statistics(String event, int code) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PARAM_CODE, code + "");
        statistics(event, map);
    }

    public void changeOtaState(int state) {
        mOtaState = state;
        Log.d(TAG, "change ota state:" + toStateStr(state));
    }

    /**
     * Unmatched values fall through to a label such as "unknown state[45]".
     */
    public static String toStateStr(int state) {
        String result = "unknown state[" + state + "]";
        switch (state) {
            case STATE_NONE:
                result = "NONE";
                break;
            case STATE_GET_VERSION:
                result = "GET_VERSION";
                break;
            case STATE_GET_OTA_INFO:
                result = "GET_OTA_INFO";
                break;
            case STATE_REQUEST_UPGRADE:
                result = "REQUEST_UPGRADE";
                break;
            case STATE_GET_LAST_RCVD_INFO:
                result = "GET_LAST_RCVD_INFO";
                break;
            case STATE_DOWNLOADING:
                result = "DOWNLOADING";
                break;
            case STATE_TRANSMIT:
                result = "TRANSMIT";
                break;
            case STATE_WAIT_LAST_RCVD_INFO:
                result = "WAIT_LAST_RCVD_INFO";
                break;
            case STATE_CHECK_FIRMWARE:
                result = "CHECK_FIRMWARE";
                break;
            case STATE_REBOOT:
                result = "REBOOT";
                break;
            case STATE_WAIT_OTA_STATUS:
                result = "WAIT_OTA_STATUS";
                break;
            case STATE_SUCCESS:
                result = "SUCCESS";
                break;
        }

        return result;
    }

    public String mUuid; //设备的uuid



    /**
     * Resets state on the caller's thread, then builds and runs the stage chain on the handler
     * thread; the listener receives CHECK, DOWNLOAD, TRANSMIT, REBOOT and a final FINISH
     * notification.
     */
    @Override
    public void startUpgrade(final String uuid, boolean alcsOta, String type, IOtaListener listener) {
        Log.d(TAG, "startUpgrade. uuid:" + uuid + " alcsOta:" + alcsOta + " type:" + type + " listener:" + listener);
        Version.logcat();
        mUuid = uuid;
        mUpgradeStep = 0;
        mOtaListener = listener;

        changeOtaState(STATE_NONE);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh DependenceManager each run; stopUpgrade cancels whichever one is stored
                // here.
                mDm = new DependenceManager();


                // Queued in upgrade order, because later stages read fields earlier ones fill:
                // download needs mFirmwareInfo, transmit needs mFirmwareFile.
                mDm.add(new GetFirmwareUpdateInfoFromCloudTask(uuid));
                // Both long stages time out after 1000 * 60 * 300 ms, that is 18,000,000 ms or 300
                // minutes; the others use Long.MAX_VALUE.
                mDm.add(new DownloadFirmwareTask(1000 * 60 * 300));
                mDm.add(new PreCheckTask());
                mDm.add(new TransmitTask(1000 * 60 * 300));
                mDm.add(new StartUpgradeTask());
                mDm.add(new SuccessTask(uuid));

                boolean result = mDm.execute();
                if (result) {
                    Log.i(TAG, "ota success");
                } else {
                    Log.w(TAG, "ota fail");
                }
                // -1 is used only when no stage recorded a more specific failure step.
                if (!result && mUpgradeStep == 0) {
                    mUpgradeStep = -1;
                }

                //上报升级结果
                postUpgradeProgress(mUpgradeStep);

                // The FINISH notification (type 5) carries 0 for success and Integer.MAX_VALUE for
                // any failure, with an empty message.
                int code = result ? 0 : Integer.MAX_VALUE;
                String message = "";
                IOtaError otaError = new OtaError(code, message);
                dispatchOnNotification(5, otaError);
            }
        });
    }

    /**
     * 触发OTA回调
     *
     * @param type
     * @param error
     */
    public void dispatchOnNotification(int type, IOtaError error) {
        Log.d(TAG, "dispatchOnNotification, type:" + toOtaTypeStr(type) + " para:" + error);
        if (null != mOtaListener) {
            mOtaListener.onNotification(type, error);
        }
    }

    /**
     * Maps notification types 1 to 5 to CHECK, DOWNLOAD, TRANSMIT, REBOOT and FINISH; any other
     * type gives an empty string.
     */
    public static String toOtaTypeStr(int type) {
        String result = "";
        switch (type) {
            case 1:
                result = "CHECK";
                break;
            case 2:
                result = "DOWNLOAD";
                break;
            case 3:
                result = "TRANSMIT";
                break;
            case 4:
                result = "REBOOT";
                break;
            case 5:
                result = "FINISH";
                break;
        }
        return result;
    }

    /**
     * Stops transmission, cancels the running stages and clears the listener, so later
     * notifications, the final FINISH included, are not delivered.
     */
    @Override
    public void stopUpgrade() {
        Log.d(TAG, "stopUpgrade");
        if (mChannel != null) {
            mChannel.stopTransmitPackage();
        }

        if (mDm != null) {
            mDm.cancel();
        }

        mOtaListener = null;
    }

    @Override
    public void registerOtaPushListener(IOtaPushListener listener) {
        Log.d(TAG, "registerOtaPushListener listener:" + listener);
        // Without a sub-device channel nothing is registered and the given listener is not stored
        // either.
        if (null == mSubdeviceChannel) {
            Log.w(TAG, "registerOtaPushListener fail registerOtaPushListener is null");
            return;
        }
        if (null != mSubdeviceChannel) {
            final String otaTopic = getOtaTopic();

            // A previous downstream listener is removed first, so repeated registration leaves
            // only one handler on the gateway.
            if (null != mDownloadstreamListener) {
                GatewayChannel.getInstance().unRegisterDownstreamListener(mDownloadstreamListener);
            }
            mDownloadstreamListener = new IGatewayDownstreamListener() {
                @Override
                public void onCommand(String s, byte[] bytes) {
                    try {

                        // The payload bytes are decoded with the platform default charset before
                        // JSON parsing.
                        String json = new String(bytes);
                        Log.i(TAG, "rcvd push topic:" + s + " data:" + json);

                        // Pushed info is wrapped in a data field; it replaces mFirmwareInfo even
                        // when no push listener is set, and any parse error is only printed.
                        mFirmwareInfo = JSON.parseObject(json, FirmwareInfoData.class).data;
                        Log.d(TAG, "mFirmwareInfo:" + mFirmwareInfo);
                        if ((null != mOtaPushListener) && null != mFirmwareInfo) {
                            String version = mFirmwareInfo.version;
                            String desc = mFirmwareInfo.desc;
                            mOtaPushListener.onNewVersion(version, desc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean shouldHandle(String topic) {
                    // Only messages on this device's upgrade topic are taken, compared ignoring
                    // case.
                    boolean handle = otaTopic.equalsIgnoreCase(topic);
                    Log.d(TAG, "shouldHandle topic:" + topic);
                    return handle;
                }
            };

            GatewayChannel.getInstance().registerDownstreamListener(true, mDownloadstreamListener);


            // Subscription runs asynchronously; its outcome is only logged.
            mSubdeviceChannel.subscribe(otaTopic, new ISubDeviceActionListener() {
                @Override
                public void onFailed(com.aliyun.alink.linksdk.tools.AError aError) {
                    Log.w(TAG, "subscribe " + otaTopic + " fail.");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "subscribe " + otaTopic + " succsss.");
                }
            });
        }
        // The device version is reported before the new listener is stored, so a push arriving in
        // between reaches whatever listener was set before.
        reportVersion();
        mOtaPushListener = listener;
    }

    /**
     * The argument is only logged; the single stored listener is cleared whatever is passed, which
     * lets deInit call this with null.
     */
    @Override
    public void unRegisterOtaPushListener(IOtaPushListener listener) {
        Log.d(TAG, "unRegisterOtaPushListener listener:" + listener);
        if (null != mSubdeviceChannel) {
            GatewayChannel.getInstance().unRegisterDownstreamListener(mDownloadstreamListener);
            final String topic = getOtaTopic();
            mSubdeviceChannel.unSubscribe(topic, new ISubDeviceActionListener() {
                @Override
                public void onFailed(com.aliyun.alink.linksdk.tools.AError aError) {
                    Log.w(TAG, "unSubscribe " + topic + " fail.");
                }

                @Override
                public void onSuccess() {
                    Log.i(TAG, "unSubscribe " + topic + " succsss.");
                }
            });
        }
        mOtaPushListener = null;
    }

    /**
     * Reads the device version, from cache or the device, and publishes it over MQTT; an empty
     * version is only logged.
     */
    public void reportVersion() {
        if (null != mSubdeviceChannel) {
            //上传版本信息
            getVersionFromDevice(new IDeviceVersionCallback() {
                @Override
                public void onResult(String s, IOtaError iOtaError) {
                    if (!TextUtils.isEmpty(s)) {
                        reportVersion(s);
                    } else {
                        Log.w(TAG, "getVersionFromDevice fail");
                    }
                }
            });
        }
    }

    /**
     * Publishes the version to /ota/device/inform/<productKey>/<deviceName> as id 1 with
     * params.version; it reads mDeviceInfo and mSubdeviceChannel directly.
     */
    public void reportVersion(final String version) {
        Log.d(TAG, "reportVersion:" + version);
        final String topic = new StringBuilder("/ota/device/inform").append("/")
                .append(mDeviceInfo.productKey).append("/").append(mDeviceInfo.deviceName).toString();

        Map<String, Object> param = new HashMap<>();
        param.put("id", 1);

        Map<String, String> params = new HashMap<>();
        params.put("version", version);

        param.put("params", params);
        String jsonResult = (new JSONObject(param)).toString();
        mSubdeviceChannel.uploadData(topic, jsonResult, new ISubDeviceActionListener() {
            @Override
            public void onFailed(com.aliyun.alink.linksdk.tools.AError aError) {
                Log.w(TAG, "reportVersion fail. aError:" + aError);
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "reportVersion success version:" + version + " topic:" + topic);
            }
        });
    }


    @Override
    public void getVersionFromDevice(final IDeviceVersionCallback callback) {
        // A null channel is answered at once with an empty version and code Integer.MAX_VALUE.
        if (null == mChannel) {
            callback.onResult("", new OtaError(Integer.MAX_VALUE, "channel is null"));
            return;
        }

        // A cached version answers synchronously on the caller's thread; otherwise the device is
        // queried on the handler thread and the callback fires later.
        if (!TextUtils.isEmpty(mDeviceFirmwareVersion)) { //版本号已缓存
            Log.i(TAG, "use saved version");
            IOtaError otaError = new OtaError(0, "");
            callback.onResult(mDeviceFirmwareVersion, otaError);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new GetCurrentVersionTask(callback).execute();
                }
            });
        }


    }


    //stages

    public class GetFirmwareUpdateInfoFromCloudTask extends BaseTask implements IInquiryNewVersionCallback {
        /**
         * Shadows the outer mUuid; this copy is what the cloud inquiry uses.
         */
        public String mUuid;

        public GetFirmwareUpdateInfoFromCloudTask(String uuid) {
            // Waits for the inquiry callback with no effective timeout.
            super(STATE_GET_OTA_INFO, Long.MAX_VALUE);
            mUuid = uuid;
        }

        @Override
        public void doAction() {
            // In this mode mFirmwareInfo has to come from an earlier push, since the stage
            // completes without asking the cloud.
            if (null != mSubdeviceChannel) { //子设备通道方式升级，不需要再获取一遍版本信息
                resultReady();
            } else {
                inquiryNewVersion(this.mUuid, this);
            }
        }

        /**
         * Success raises a CHECK notification with code 0, failure one with code 601; the stage
         * result follows the inquiry result.
         */
        @Override
        public void onResult(boolean success, String errMsg, String result) {
            Log.d(TAG, "onResult. needUpgrade:" + success + " error:" + errMsg + " result:" + result);
            if (success) {
                IOtaError otaError = new OtaError(0, "");
                dispatchOnNotification(1, otaError);
            } else {
                IOtaError otaError = new OtaError(601, "");
                dispatchOnNotification(1, otaError);
            }
            resultReady(success);
        }
    }

    /**
     * Downloads the firmware described by mFirmwareInfo, forwards progress as the first half of
     * the overall step, and loads the file into memory for size and crc.
     */
    public class DownloadFirmwareTask extends BaseTask {

        public LinkOtaDownloader mDownloader;

        public DownloadFirmwareTask(long timeout) {
            super(STATE_DOWNLOADING, timeout);
        }

        @Override
        public void doAction() {

            {
                // Signals the start of the download stage as a DOWNLOAD notification with progress
                // "0".
                IOtaError otaError = new OtaError(0, "0");
                dispatchOnNotification(2, otaError);
            }

            mDownloader = new LinkOtaDownloader(mFirmwareInfo, new LinkOtaDownloader.IDownlodListener() {
                @Override
                public void OnProgress(int progress, int total) {
                    // Percent is computed in floating point; 512 of 2048 bytes gives 25, posted as
                    // overall step 12 because the download fills steps 0 to 50.
                    int progressPercentage = (int)((float) progress / total * 100f);
                    IOtaError otaError = new OtaError(0, progressPercentage + "");
                    dispatchOnNotification(2, otaError);
                    postUpgradeProgress(progressPercentage / 2);
                }

                @Override
                public void onResult(int code, String message) {
                    if (code == 0) {
                        mFirmwareFile = mDownloader.getFirmwarFile();
                        // A downloader success still fails here when the file cannot be read,
                        // turning into code 604 with its own message.
                        if (!extraceFileBytesAndCrc(mFirmwareFile)) {
                            code = 604;
                            message = "read ota file failed.";
                        }
                    }
                    int downloadResult = code != 0 ? OTA_FAIL_DOWNLOAD : OTA_SUCCESS;
                    statistics(EVENT_DOWNLOAD_OTA_RESULT, downloadResult);
                    if (code == 0) {
                        resultReady();
                    } else {
                        resultReady(false);
                        // Recorded for the final progress post so the cloud can tell a download
                        // failure from others.
                        mUpgradeStep = -2;
                        IOtaError otaError = new OtaError(603, message);
                        dispatchOnNotification(2, otaError);
                    }
                }
            });

            statistics(EVENT_DOWNLOAD_OTA, null);
            mDownloader.startDownload();
        }

        /**
         * Cancelling the stage cancels an active download; before doAction there is nothing to
         * cancel.
         */
        @Override
        public void cancel() {
            if (mDownloader != null) {
                mDownloader.cancel();
            }
        }



        /**
         * Reads the whole file into mFirmwareData and replaces mFirmwareInfo's size and crc with
         * the byte count and the crc16ccitt_0xFFFF value of those bytes; a null read returns
         * false.
         */
        private boolean extraceFileBytesAndCrc(File file) {
            mFirmwareData = com.aliyun.iot.ble.util.Util.toByteArray(file);
            if (mFirmwareData == null) {
                return false;
            }
            mFirmwareInfo.size = mFirmwareData.length;
            mFirmwareInfo.crc = com.aliyun.iot.ble.util.Util.crc16ccitt_0xFFFF(mFirmwareData);
            return true;
        }
    }

    /**
     * Asks the device, through the channel, whether it will accept an upgrade, and turns its
     * answer into a CHECK notification and the stage result.
     */
    public class PreCheckTask extends BaseTask implements IOTAChannel.IPreCheckUpgrade {

        public PreCheckTask() {
            super(STATE_REQUEST_UPGRADE, Long.MAX_VALUE);
        }

        @Override
        public void doAction() {
            statistics(EVENT_PRE_CHECK, null);
            // The pre-check is called with an empty string argument; the result arrives later in
            // onCheckRes.
            mChannel.preCheckUpgrade("", this);
        }

        @Override
        public void onCheckRes(int result, String msg) {
            boolean success = result == 0;
            if (success) {
                IOtaError otaError = new OtaError(0, "");
                dispatchOnNotification(1, otaError);
            } else {
                // A failed pre-check is logged to analytics with code 1; success sends no
                // pre-check result event here.
                statistics(EVENT_PRE_CHECK_RESULT, 1);
                IOtaError otaError = new OtaError(612, "");
                dispatchOnNotification(1, otaError);
            }
            resultReady(success);
        }
    }

    /**
     * Sends the downloaded file to the device through the channel, mapping device progress into
     * overall steps 50 to 99.
     */
    public class TransmitTask extends BaseTask implements IOTAChannel.ITransmitPackCallback {

        public TransmitTask(long timeout) {
            super(STATE_TRANSMIT, timeout);
        }

        @Override
        public void doAction() {
            statistics(EVENT_START_TRANSMIT, null);
            // Uses the downloaded file's path and the cloud version, so it depends on both earlier
            // stages having set their fields.
            mChannel.startTransmitPackage(mFirmwareFile.getPath(), mFirmwareInfo.version, this);
        }

        @Override
        public void onTransmitProgress(int progress) {
            Log.d(TAG, "onTransmitProgress progress:" + progress);
            // Half the device progress, clamped to 0..49: progress 30 gives step 65, progress 120
            // gives 99 and a negative value gives 50, leaving 100 for SuccessTask.
            int percent = Math.max(Math.min(progress / 2, 100 / 2 - 1), 0);
            postUpgradeProgress(50 + percent);
            IOtaError otaError = new OtaError(0, progress + "");
            dispatchOnNotification(3, otaError);
        }

        @Override
        public void onTransmitRes(int result, String msg) {
            boolean success = result == 0;
            //-2 版本信息一致
            //-1 传输失败
            int preCheckResult = 0;
            int transmitResult = 0;
            // Result -2 is logged as pre-check code 2 and -1 as OTA_FAIL_TRANSMIT; other nonzero
            // results still fail but log 0 for both.
            if (result == -2) {
                preCheckResult = 2;
            } else if (result == -1) {
                transmitResult = OTA_FAIL_TRANSMIT;
            }

            // Both events are sent on every outcome, success included.
            statistics(EVENT_PRE_CHECK_RESULT, preCheckResult);
            statistics(EVENT_TRANSMIT_RESULT, transmitResult);

            if (success) {
                IOtaError otaError = new OtaError(0, "100");
                dispatchOnNotification(3, otaError);
            } else {
                IOtaError otaError = new OtaError(605, "");
                dispatchOnNotification(3, otaError);
            }
            resultReady(success);
        }
    }

    /**
     * Tells the device to apply the transmitted image and waits for its result in onUpgradeRes.
     */
    public class StartUpgradeTask extends BaseTask implements IOTAChannel.IUpgradeCallback {

        public StartUpgradeTask() {
            super(STATE_REBOOT, Long.MAX_VALUE);
        }

        @Override
        public void doAction() {
            statistics(EVENT_REBOOT, null);
            mChannel.startUpgrade(this);
        }

        @Override
        public void onUpgradeRes(int result, String msg) {
            Log.d(TAG, "onUpgradeRes. code:" + result + " msg:" + msg);
            boolean success = result == 0;
            int rebootResult = success ? OTA_SUCCESS : OTA_FAIL_REBOOT;
            // Logs the reboot result, then raises a REBOOT notification with code 0 or 602.
            statistics(EVENT_REBOOT_RESULT, rebootResult);
            if (success) {
                IOtaError otaError = new OtaError(0, "");
                dispatchOnNotification(4, otaError);
            } else {
                IOtaError otaError = new OtaError(602, "");
                dispatchOnNotification(4, otaError);
                // Only result -2 records step -3; other failures leave the step for startUpgrade
                // to turn into -1.
                if (result == -2) {
                    mUpgradeStep = -3;
                }
            }
            resultReady(success);
        }
    }

    /**
     * Final stage: marks step 100 and reports the completed upgrade to the cloud.
     */
    public class SuccessTask extends BaseTask {

        public String mUuid;

        public SuccessTask(String uuid) {
            super(STATE_SUCCESS, Long.MAX_VALUE);
            mUuid = uuid;
        }

        @Override
        public void doAction() {
            mUpgradeStep = 100;
            uploadOtaResult();
            // The stage completes at once; the uploads below report their outcome only in the log.
            resultReady(true);
        }

        /**
         * With a sub-device channel, step 100 and the new version go out over MQTT; with the Link
         * SDK an mtop result call is also sent. Both read mFirmwareInfo.version.
         */
        private void uploadOtaResult() {
            if(null != mSubdeviceChannel) {
                reportStepByMqtt(100);
                reportVersion(mFirmwareInfo.version);
            }

            if (Util.linkSdkExist()) {
                TransitoryRequest request = new TransitoryRequest();
                request.setMethod("mtop.openalink.ota.bd.result");
                request.putParam("uuid", mUuid);
                request.putParam("version", mFirmwareInfo.version);
                // The mtop call sends step "6" with stepPercent "100" as fixed strings.
                request.putParam("step", 6 + "");
                request.putParam("stepPercent", 100 + "");

                ALinkBusinessEx business = new ALinkBusinessEx();
                business.request(request, new ALinkBusinessEx.IListener() {
                    public void onFailed(TransitoryRequest request, AError aError) {
                        Log.w(TAG, "uploadOtaResult onFailed aError:" + aError);
                    }

                    public void onSuccess(TransitoryRequest request, TransitoryResponse response) {
                        Log.v(TAG, "uploadOtaResult onSuccess data:" + response.data);
                    }
                });
            }
        }
    }

    /**
     * Reads the device version on the handler thread and caches it for getVersionFromDevice.
     */
    public class GetCurrentVersionTask extends AbsWaitTask {
        public final IDeviceVersionCallback mCallback;

        public GetCurrentVersionTask(IDeviceVersionCallback callback) {
            super(Long.MAX_VALUE);
            this.mCallback = callback;
        }

        @Override
        public void doAction() {
            mChannel.getCurrentVersion(new IOTAChannel.IVersionCallback() {
                @Override
                public void onVersion(String version) {
                    IOtaError otaError = new OtaError(0, "");
                    // An empty version fails with code 602, and the callback then receives
                    // whatever was cached before.
                    if (TextUtils.isEmpty(version)) {
                        otaError = new OtaError(602, "");
                        resultReady(false);
                    } else {
                        boolean linkExist = Util.linkSdkExist();
                        // With the Link SDK present, version V is cached and returned as
                        // "V;APP2.0;OTA1.0"; otherwise as V unchanged.
                        String str = linkExist ? version + ";APP2.0;OTA1.0" : version;
                        mDeviceFirmwareVersion = str;
                        resultReady(true);
                    }
                    mCallback.onResult(mDeviceFirmwareVersion, otaError);
                }
            });
        }
    }

    /**
     * Base of each upgrade stage: it publishes its own state when it is about to run and falls
     * back to STATE_NONE when it ends unsuccessfully.
     */
    public abstract class BaseTask extends AbsWaitTask {
        public int mState;

        public BaseTask(int state, long timeout) {
            super(timeout);
            mState = state;
        }

        @Override
        public void onPrepareAction() {
            super.onPrepareAction();
            // The state changes only after the parent's preparation has run.
            changeOtaState(mState);
        }

        @Override
        public abstract void doAction();

        @Override
        public void onPostAction(boolean success) {
            super.onPostAction(success);
            // Only failure resets the state; success leaves the stage's own state until the next
            // stage changes it.
            if (!success) {
                changeOtaState(STATE_NONE);
            }
        }
    }


    /**
     * A marker annotation with no members, kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

    }
}
