/*
 * Declares the device calls the voice-assistant side makes to the cloud, each of them
 * asynchronous, with the outcome delivered to a datasource.NetworkCallback typed by its response
 * data. Devices are named by iotId, by productKey and deviceName, or by all three; status lists
 * and control results travel as beans, while Feiyan OTA progress is a fastjson JSONObject.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.iot.iotmtopdatasource.bean.BleControlResponse;
import com.alibaba.ailabs.iot.iotmtopdatasource.bean.DeviceControlResult;
import com.alibaba.ailabs.iot.iotmtopdatasource.bean.DeviceStatus;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeleteDeviceRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeviceControlRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportOtaProgressRespData;
import com.alibaba.fastjson.JSONObject;

import datasource.NetworkCallback;

import java.util.List;

/**
 * The voice-assistant device data source: status, online and OTA reports, control and its
 * results, deletion (DefaultIoTDeviceManager over mtop, FeiyanDeviceManager over the API gateway).
 */
public interface IoTDeviceManager {
    /**
     * The BLE control result goes along with the device's id, key and name, and the reply comes
     * back as text.
     */
    void bleControlResult(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, @NonNull BleControlResponse bleControlResponse, @NonNull NetworkCallback<String> networkResponseCallback);

    /**
     * Only the Extensions part of the delete response reaches the callback.
     */
    void deleteDevice(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotDeleteDeviceRespData.Extensions> networkResponseCallback);

    void deviceControl(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, @NonNull String controlMessage, NetworkCallback<IotDeviceControlRespData> networkResponseCallback);

    void deviceControlResult(@NonNull String iotId, @NonNull DeviceControlResult deviceControlResult, @NonNull NetworkCallback<String> networkResponseCallback);

    /**
     * The authCode is sent with the device's key, name and iotId, and the answer arrives as text.
     */
    void getInfoByAuthInfo(@NonNull String productKey, @NonNull String deviceName, @NonNull String authCode, @NonNull String iotId, NetworkCallback<String> networkResponseCallback);

    void reportDevicesStatus(@NonNull String iotId, @NonNull String productKey, @NonNull List<DeviceStatus> deviceStatus, NetworkCallback<String> networkResponseCallback);

    void reportFeiyanOtaProgressNew(@NonNull JSONObject otaProgress, NetworkCallback<Object> networkResponseCallback);

    /**
     * Online status and OTA progress are reported by productKey and deviceName alone; no report
     * content is passed as an argument here.
     */
    void reportOnlineStatus(@NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotReportDevicesStatusRespData.OnlineRespModel> networkResponseCallback);

    void reportOtaProgressNew(@NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotReportOtaProgressRespData> networkResponseCallback);
}
