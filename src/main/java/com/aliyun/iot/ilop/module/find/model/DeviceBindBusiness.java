/*
 * Binds a discovered device to the user's selected home, choosing the route by its net type. Types
 * 3 and 7 fetch a token from the local device manager and then call the token bind API, while type
 * 5 first logs the Bluetooth sub-device in to learn its device name and then calls the time-window
 * bind API. Outcomes reach an OnBindListener; failed token binds are retried under the count and
 * maxCount fields, and Bluetooth binds record timings and results in a user-track builder. A
 * successful bind may rerun device discovery and always announces the bound sub-device.
 */
package com.aliyun.iot.ilop.module.find.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenParams;
import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnTokenGetListerner;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.linksdk.tmp.data.SubDevInfo;
import com.aliyun.alink.linksdk.tmp.service.DevService;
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
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.module.find.data.OnBindListener;
import com.aliyun.iot.ilop.module.ut.BlueLinkUserTrack;
import com.aliyun.iot.utils.DeviceHelper;
import com.aliyun.iot.utils.LoadRNCacheUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceBindBusiness {
    public static final String TAG = "provision-DeviceBindBusiness";
    /**
     * Failure flags given to onFailed name the failing step; for types 3 and 7, token-fetch and
     * cloud-bind failures both arrive as FlagBindDeviceInternal through bindFail.
     */
    public static final String FlagBreezeSubDevLogin = "breezeSubDevLogin";
    public static final String FlagGetToken = "getToken";
    public static final String FlagBindDeviceInternal = "bindDeviceInternal";
    public static final String FlagBindBussinessFail = "FlagBindBussinessFail";

    /**
     * 动态绑定设备
     * @param findData 扫描设备结果
     * @param systemListener 绑定结果
     */
    public void setUserBindDevice(final DeviceFindData findData, final OnBindListener systemListener) {
        // Types 3 and 7 share the token route and reset the retry counter; type 5 takes the
        // Bluetooth route with a fresh user-track builder; any other type fails at once with a
        // null flag and empty message.
        switch (findData.getNetType()) {
            case 3:
                count = 0;
                loadRNCache(findData.getProductKey());
                userBindByToken(findData, systemListener);
                break;
            case 7:
                count = 0;
                loadRNCache(findData.getProductKey());
                userBindByToken(findData, systemListener);
                break;
            case 5:
                loadRNCache(findData.getProductKey());
                // Must be set before breezeSubDevLogin, which calls the builder without a null
                // check.
                blueLinkBuilder = new BlueLinkUserTrack.Builder();
                blueLinkBuilder.startTimeBinding(UserTrackUtils.getUTCTimeToString());
                breezeSubDevLogin(findData, systemListener);
                break;
            default:
                systemListener.onFailed(null, "");
                break;
        }
    }

    /**
     * Retries used so far; bindFail retries while count < maxCount. With maxCount 1, a first
     * failure at count 0 retries and sets count to 1, and the next failure reaches onFailed.
     * Shared by every bind on this instance and reset only when setUserBindDevice starts a type 3
     * or 7 bind.
     */
    public int count = 0;

    public int maxCount = 1;

    /**
     * 蓝牙子设备登录
     * @param deviceFindData 扫描
     * @param systemListener 结果
     */
    public void breezeSubDevLogin(final DeviceFindData deviceFindData, final OnBindListener systemListener) {
        ALog.d(TAG, "+-->" + FlagBreezeSubDevLogin);

        blueLinkBuilder.startTimeLogin(UserTrackUtils.getUTCTimeToString());

        // Logs in by product key and MAC; on success the returned device name and product key
        // overwrite those in the find data before the cloud bind.
        DevService.breezeSubDevLogin(deviceFindData.getProductKey(),
                deviceFindData.getMac(),
                new DevService.ServiceListener() {
                    @Override
                    public void onComplete(boolean status, Object bundle) {
                        ILog.d(TAG, "bluetooth device connect result: status:" + status + " bundle:" + bundle);

                        blueLinkBuilder.endTimeLogin(UserTrackUtils.getUTCTimeToString());

                        // A true status with a bundle that is not a Map is still handled as a
                        // failure.
                        if (status && bundle instanceof Map) {
                            Map result = (Map) bundle;
                            String deviceName = result.get("bundlekey_devicename").toString();
                            String productKey = result.get("bundlekey_productkey").toString();
                            deviceFindData.setDeviceName(deviceName);
                            deviceFindData.setProductKey(productKey);
                            ILog.d(TAG, "+<--bluetooth device login -----deviceFindData: " + deviceFindData);
                            bindDeviceInternal(deviceFindData, systemListener);
                        } else {
                            // The report puts the MAC in the device-name field, as every Bluetooth
                            // report in this class does.
                            blueBindFail(FlagBreezeSubDevLogin,"","NET_BT",deviceFindData.getProductKey(),deviceFindData.getMac());
                            ILog.w(TAG, "+<--bind faile. deviceFindData: " + deviceFindData);
                            systemListener.onFailed(FlagBreezeSubDevLogin, "");
                        }
                    }
                }
        );
    }

    /**
     * Closes the binding timer, fills error and device fields, marks the result 0 and sends the
     * report; does nothing while no builder exists.
     */
    private void blueBindFail(String errorCode, String subErrorCode, String netType, String productKey, String mac){
        if (blueLinkBuilder != null) {
            blueLinkBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
            blueLinkBuilder.errorCode(errorCode).subErrorCode(subErrorCode).netType(netType);
            blueLinkBuilder.pk(productKey).dn(mac);
            blueLinkBuilder.pResult("0");
            sendBlueUT();
        }
    }

    private void blueBindSuccess(String netType, String productKey, String mac){
        if (blueLinkBuilder != null) {
            blueLinkBuilder.endTimeBinding(UserTrackUtils.getUTCTimeToString());
            blueLinkBuilder.pk(productKey).dn(mac).netType(netType);
            blueLinkBuilder.pResult("1");
            sendBlueUT();
        }
    }
    /**
     * 绑定设备
     * @param deviceFindData 扫描设备返回参数
     * @param systemListener 绑定结果回调
     */
    private void bindDeviceInternal(final DeviceFindData deviceFindData, final OnBindListener systemListener) {

        // An empty path, from an unsupported type or a type 3 device without a token, stops the
        // bind here.
        String path = getPathByDevice(deviceFindData);

        if (TextUtils.isEmpty(path)) {
            ALog.e(TAG, "bind path is empty");
            return;
        }

        loadRNCache(deviceFindData.getProductKey());

        Map<String, Object> params = new HashMap<>();
        params.put("productKey", deviceFindData.getProductKey());
        params.put("deviceName", deviceFindData.getDeviceName());
        params.put("homeId", UserHomeCachHelper.userSelectHomeId());
        // The token is added only when non-empty rather than sent as a blank value.
        if (!TextUtils.isEmpty(deviceFindData.getToken())) {
            params.put("token", deviceFindData.getToken());
        }

        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion("1.0.8")
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setParams(params).build();


        ALog.d(TAG, "+-->" + FlagBindDeviceInternal);

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();

        // Only type 5 binds time the API call; the timer is closed in onResponse or in bindFail.
        if(deviceFindData.getNetType() == 5) {
            if (blueLinkBuilder != null) {
                blueLinkBuilder.startTimeBind(UserTrackUtils.getUTCTimeToString());
            }
        }
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "+<--" + FlagBindDeviceInternal + " failed");
                // Transport errors go through bindFail like API errors, so token-type binds may
                // retry.
                bindFail(deviceFindData, e.getLocalizedMessage(), systemListener);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only code 200 is success; any other code goes to bindFail with the response's
                // localized message.
                if (ioTResponse.getCode() == 200) {
                    if(deviceFindData.getNetType() == 5) {
                        if (blueLinkBuilder != null) {
                            blueLinkBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                            blueBindSuccess("NET_BT",deviceFindData.getProductKey(),deviceFindData.getMac());
                        }
                    }
                    // optString gives an empty string for a missing iotId or pageRouterUrl, not
                    // null.
                    JSONObject jsonObject = (JSONObject) ioTResponse.getData();
                    String iotId = jsonObject.optString("iotId");
                    String pageRouterUrl = jsonObject.optString("pageRouterUrl");
                    bindSuccess(iotId, pageRouterUrl, deviceFindData.getDeviceName(), deviceFindData.getProductKey(), systemListener);
                } else {
                    bindFail(deviceFindData, ioTResponse.getLocalizedMsg(), systemListener);
                }
            }
        });
    }

    /**
     * 绑定失败回调
     * @param device 设备
     * @param des 失败原因
     * @param systemListener 绑定结果回调
     */
    private void bindFail(DeviceFindData device, String des, OnBindListener systemListener) {
        ALog.d(TAG, "bindFail ->" + des);

        // A Bluetooth failure is reported with FlagBindBussinessFail; blueBindFail also closes the
        // binding timer.
        if (device.getNetType() == 5)
            if (blueLinkBuilder != null) {
                blueLinkBuilder.endTimeBind(UserTrackUtils.getUTCTimeToString());
                blueBindFail(FlagBindBussinessFail,"","NET_BT",device.getProductKey(),device.getMac());
            }

        // Failures from any token-type step, token fetch included, rerun the whole token flow
        // until the budget is spent; the rerun uses the default timeout, not one passed earlier.
        if (device.getNetType() == 7 || device.getNetType() == 3) {
            if (count < maxCount) {
                ALog.d(TAG, "Retry count->" + count + " maxCount->" + maxCount);
                count++;
                userBindByToken(device, systemListener);
                return;
            }
            if (systemListener != null)
                systemListener.onFailed(FlagBindDeviceInternal, des);
        } else {
            if (systemListener != null)
                systemListener.onFailed(FlagBindDeviceInternal, des);
        }


    }

    /**
     * 绑定成功回调
     * @param iotId iotId
     * @param pageRouterUrl 跳转地址
     * @param deviceName deviceName
     * @param productKey pk
     * @param systemListener 绑定回调
     */
    private void bindSuccess(String iotId, String pageRouterUrl, String deviceName, String productKey, OnBindListener systemListener) {
        // The listener hears of success before discovery and the sub-device notice run.
        if (systemListener != null)
            systemListener.onSuccess(iotId, productKey, deviceName, pageRouterUrl);

        // Discovery always runs in production; elsewhere it follows the stored discovery_on value,
        // default 1. Example: a stored 0 turns it off, while a missing key yields 1 and leaves it
        // on.
        boolean isDiscoveryOn = "production".equals(GlobalConfig.getInstance().getInitConfig().getProductEnv());
        if (!isDiscoveryOn) {
            SharedPreferences sharedPreferences = AApplication.getInstance().getApplicationContext().getSharedPreferences("discovery_setting", Context.MODE_PRIVATE);

            int flag = sharedPreferences.getInt("discovery_on", 1);

            isDiscoveryOn = flag >= 1;
        }


        ALog.d(TAG, "bindDeviceInternal DeviceHelper.discoveryDevices isDiscoveryOn:" + isDiscoveryOn);
        if (isDiscoveryOn)
            DeviceHelper.discoveryDevices();
        // Every successful bind, Bluetooth or token, is announced to the device service with pk,
        // name and iotId.
        SubDevInfo info = new SubDevInfo();
        info.productKey = productKey;
        info.deviceName = deviceName;
        info.iotId = iotId;
        DevService.notifySubDeviceBinded(info);
    }

    /**
     * Maps net type to the bind API: 5 uses the time-window endpoint, 7 the token endpoint, and 3
     * the token endpoint only with a non-empty token; type 3 without a token yields "".
     */
    private String getPathByDevice(DeviceFindData finData) {
        String path;
        if (finData.getNetType() == 5) {
            path = "/awss/time/window/user/bind";
        } else if (finData.getNetType() == 7) {
            path = "/awss/token/user/bind";
        } else if (finData.getNetType() == 3 && !TextUtils.isEmpty(finData.getToken())) {
            path = "/awss/token/user/bind";
        } else {
            path = "";
        }
        return path;
    }

    /**
     * 通过token绑定设备
     * @param deviceFindData 设备
     * @param systemListener 绑定回调
     */
    public void userBindByToken(final DeviceFindData deviceFindData, final OnBindListener systemListener) {
        // Timeout is 60 * 1000 = 60000; retries from bindFail also come through this overload.
        userBindByToken(deviceFindData, systemListener, 60 * 1000);
    }

    /**
     * 通过token绑定设备
     * @param deviceFindData 设备
     * @param systemListener 绑定回调
     */
    public void userBindByToken(final DeviceFindData deviceFindData, final OnBindListener systemListener, int timeout) {
        ILog.d(TAG, "+-->getDeviceToken");
        final GetTokenParams params = new GetTokenParams();
        params.deviceName = deviceFindData.getDeviceName();
        params.productKey = deviceFindData.getProductKey();
        params.timeout = timeout;
        params.interval = 2 * 1000;

        // The result picks the route: bindResult 1 goes straight to bindSuccess with the result's
        // iotId and route, 2 goes to bindFail, and any other value needs a non-empty token, stored
        // in the find data before the cloud bind.
        LocalDeviceMgr.getInstance().getDeviceToken(AApplication.getInstance(), params, new IOnTokenGetListerner() {
            @Override
            public void onFail(DCErrorCode error) {
                // Goes through bindFail, so types 3 and 7 retry the fetch.
                bindFail(deviceFindData, "get token fail", systemListener);
            }

            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                if (getTokenResult != null) {
                    if (getTokenResult.bindResult == 1) {
                        ALog.d(TAG, "getToken bindResult->1");
                        bindSuccess(getTokenResult.iotId, getTokenResult.pageRouterUrl, deviceFindData.getDeviceName(), deviceFindData.getProductKey(), systemListener);
                    } else if (getTokenResult.bindResult == 2) {
                        ALog.d(TAG, "getToken bindResult->2");
                        bindFail(deviceFindData, getTokenResult.localizedMsg, systemListener);
                    } else {
                        ILog.d(TAG, "getDeviceToken onSuccess token = " + getTokenResult.token);
                        String result = "{\"mod\":\"android\",\"id\":\"\",\"event\":\"res\",\"params\":{\"method\":\"queryDeviceToken\",\"pagename\":\"device_bind\"}}";
                        ILog.i("PerformanceTag", result);
                        if (TextUtils.isEmpty(getTokenResult.token)) {
                            bindFail(deviceFindData, "device token is empty", systemListener);
                        } else {
                            deviceFindData.setToken(getTokenResult.token);
                            bindDeviceInternal(deviceFindData, systemListener);
                        }
                    }
                } else {
                    ALog.d(TAG, "getToken getTokenResult->null");
                    // Here this is the anonymous listener, so a null result is handled like a
                    // fetch failure.
                    this.onFail(null);
                }
            }
        });
    }

    private void loadRNCache(String productKey) {
        LoadRNCacheUtils.loadRNCache(productKey);
    }

    private void sendBlueUT() {
        blueLinkBuilder.build().sendUT();
    }

    /**
     * Replaced by each Bluetooth bind in setUserBindDevice; while it is null the report helpers do
     * nothing.
     */
    public BlueLinkUserTrack.Builder blueLinkBuilder;
}
