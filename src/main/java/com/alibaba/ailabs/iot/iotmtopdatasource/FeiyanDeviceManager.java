/*
 * Implements the IoTDeviceManager contract for the Feiyan environment, where OTA progress
 * reporting is the only operation it carries out. That method reads device and firmware fields
 * from a JSON object and wraps them in a request. It sends the request through the ApiHelper
 * singleton and maps that helper's callback onto the caller's NetworkCallback. Every other method
 * fails at once with code "-1" and a fixed message, without a network call.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.iot.iotmtopdatasource.bean.BleControlResponse;
import com.alibaba.ailabs.iot.iotmtopdatasource.bean.DeviceControlResult;
import com.alibaba.ailabs.iot.iotmtopdatasource.bean.DeviceStatus;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.IoTRequestService;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeleteDeviceRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeviceControlRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportOtaProgressRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportFeiyanOtaProgressRequest;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;

import datasource.NetworkCallback;
import datasource.implemention.NetworkManager;

import java.util.List;

public class FeiyanDeviceManager implements IoTDeviceManager {

    /**
     * Takes its tag from DefaultIoTDeviceManager, so log lines from this class appear under that
     * class's name.
     */
    public static final String TAG = DefaultIoTDeviceManager.class.getSimpleName();

    public IoTRequestService mIoTRequestService;

    public FeiyanDeviceManager() {
        this.mIoTRequestService = NetworkManager.getService(IoTRequestService.class);
    }

    @Override
    public void bleControlResult(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, @NonNull BleControlResponse bleControlResponse, @NonNull NetworkCallback<String> networkResponseCallback) {
        // Rejects the call before returning, with code "-1". The callback is invoked without a
        // null check, so callers switching from DefaultIoTDeviceManager, where most callbacks may
        // be null, must pass one here.
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");
    }

    @Override
    public void deleteDevice(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotDeleteDeviceRespData.Extensions> networkResponseCallback) {
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");

    }

    @Override
    public void deviceControl(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, @NonNull String controlMessage, NetworkCallback<IotDeviceControlRespData> networkResponseCallback) {
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");
    }

    @Override
    public void deviceControlResult(@NonNull String iotId, @NonNull DeviceControlResult deviceControlResult, @NonNull NetworkCallback<String> networkResponseCallback) {
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");
    }

    @Override
    public void getInfoByAuthInfo(@NonNull String productKey, @NonNull String deviceName, @NonNull String authCode, @NonNull String iotId, NetworkCallback<String> networkResponseCallback) {
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");

    }

    @Override
    public void reportDevicesStatus(@NonNull String iotId, @NonNull String productKey, @NonNull List<DeviceStatus> deviceStatus, NetworkCallback<String> networkResponseCallback) {
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");
    }

    @Override
    public void reportFeiyanOtaProgressNew(@NonNull JSONObject otaProgress, NetworkCallback<Object> networkResponseCallback) {

            // Reads the keys iotId, dn, pk, moduleName, firmwareVersion and step; fastjson's
            // getString returns null for an absent key, and that null goes into the request as is.
            String iotId = otaProgress.getString("iotId");
            String deviceName = otaProgress.getString("dn");
            String productKey = otaProgress.getString("pk");
            String moduleName = otaProgress.getString("moduleName");
            String firmwareVersion = otaProgress.getString("firmwareVersion");
            String step = otaProgress.getString("step");

            // Constructor order differs from the read order: product key comes before device name
            // here. The last argument is an empty string.
            IotReportFeiyanOtaProgressRequest request = new IotReportFeiyanOtaProgressRequest(iotId, productKey, deviceName, moduleName, firmwareVersion, step,"");
            // The outcome comes back through ApiCallBack; both branches null-check the caller's
            // callback, so a null callback here only discards the result.
            ApiHelper.getInstance().send(request, new ApiCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    LogUtils.i(TAG,"IotReportFeiyanOtaProgressRequest: onFail code " + code + ", msg " + msg);
                    if(networkResponseCallback != null){
                        // The integer failure code becomes the error code string, so a code of 404
                        // reaches the caller as "404".
                        networkResponseCallback.onFailure(Integer.toString(code), msg);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    LogUtils.i(TAG,"IotReportFeiyanOtaProgressRequest: onSuccess--- ");
                    if(networkResponseCallback != null){
                        // The success payload is handed over untyped as whatever ApiHelper
                        // produced, which matches the Object type parameter of this callback.
                        networkResponseCallback.onSuccess(o);
                    }
                }
            });
    }

    @Override
    public void reportOnlineStatus(@NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotReportDevicesStatusRespData.OnlineRespModel> networkResponseCallback) {
        // Like the other rejected methods it ignores its arguments, so a caller expecting the
        // online-status model only ever sees the failure path here.
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");
    }

    @Override
    public void reportOtaProgressNew(@NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotReportOtaProgressRespData> networkResponseCallback) {
        networkResponseCallback.onFailure("-1", "method not support in Feiyan env");
    }
}
