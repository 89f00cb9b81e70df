/*
 * Sends device operations to a backend through the request service that the constructor takes from
 * NetworkManager, and hands each outcome back through a NetworkCallback. Every networked method
 * follows the same path. It logs the call and builds the request, turning bean arguments into JSON
 * text with fastjson where needed. It then enqueues the request, maps the Callback's
 * three-argument failure onto the two-argument NetworkCallback failure, and on success unwraps one
 * part of the response body. The only shared state is the service field, which the constructor
 * sets once before any method can run. The Feiyan OTA report is the one method that never reaches
 * the network.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource;

import androidx.annotation.NonNull;

import com.alibaba.ailabs.iot.iotmtopdatasource.bean.BleControlResponse;
import com.alibaba.ailabs.iot.iotmtopdatasource.bean.DeviceControlResult;
import com.alibaba.ailabs.iot.iotmtopdatasource.bean.DeviceStatus;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.IoTRequestService;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.GetInfoByAuthInfoRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeleteDeviceRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeviceControlRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportOtaProgressRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.BLEControlResultResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotDeviceControlResultResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOtaProgressResp;
import com.alibaba.ailabs.tg.network.Callback;
import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import datasource.NetworkCallback;
import datasource.implemention.NetworkManager;

import java.util.List;

/**
 * Implements the IoTDeviceManager contract by calling the request service; FeiyanDeviceManager
 * implements the same contract but rejects most of these calls.
 */
public class DefaultIoTDeviceManager implements IoTDeviceManager {

    public static final String TAG = DefaultIoTDeviceManager.class.getSimpleName();

    /**
     * Request service proxy shared by every method. It is public, and each call reads the field at
     * call time, so reassigning it redirects all later requests.
     */
    public IoTRequestService mIoTRequestService;

    public DefaultIoTDeviceManager() {
        // Fetches the service once at construction; every later request goes through this instance
        // unless the field is replaced.
        this.mIoTRequestService = NetworkManager.getService(IoTRequestService.class);
    }

    /**
     * Serializes the BLE control response to a JSON string and sends it with the device id,
     * product key and device name; on success the callback receives only the response's data
     * field. Unlike most methods here, the callback is invoked without a null check, so a callback
     * is required.
     */
    public void bleControlResult(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, @NonNull BleControlResponse bleControlResponse, @NonNull final NetworkCallback<String> networkResponseCallback) {
        LogUtils.d(TAG, "bleControlResult called...");
        this.mIoTRequestService.bleControlResponse(iotId, productKey, deviceName, JSON.toJSONString(bleControlResponse)).enqueue(new Callback<BLEControlResultResp>() {
            // The numeric transport code is dropped; only the error code string and message reach
            // the caller, the same mapping every method below uses.
            public void onFailure(int code, String errorCode, String errorMessage) {
                networkResponseCallback.onFailure(errorCode, errorMessage);
            }

            public void onSuccess(int code, BLEControlResultResp response) {
                networkResponseCallback.onSuccess(response.getData());
            }
        });
    }

    /**
     * The callback is optional here. With a null callback the request still runs, but the result
     * is seen only in the log output.
     */
    public void deleteDevice(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, NetworkCallback<IotDeleteDeviceRespData.Extensions> networkResponseCallback) {
        LogUtils.d(TAG, "deleteDevice called...");
        this.mIoTRequestService.deleteDevice(iotId, productKey, deviceName).enqueue(new Callback<IotDeleteDeviceRespData>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                LogUtils.d(TAG, "deleteDevice fail...");
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, IotDeleteDeviceRespData response) {
                LogUtils.d(TAG, "deleteDevice success...");
                if (networkResponseCallback != null) {
                    // A null response body still counts as success and is delivered as null rather
                    // than turned into a failure.
                    networkResponseCallback.onSuccess(response != null ? response.getExtensions() : null);
                }

            }
        });
    }

    /**
     * Sends the control message string as given, without serialization, and returns the whole
     * response object rather than one field of it.
     */
    public void deviceControl(@NonNull String iotId, @NonNull String productKey, @NonNull String deviceName, @NonNull String controlMessage, NetworkCallback<IotDeviceControlRespData> networkResponseCallback) {
        LogUtils.d(TAG, "deviceControl called...");
        this.mIoTRequestService.deviceControl(iotId, productKey, deviceName, controlMessage).enqueue(new Callback<IotDeviceControlRespData>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                LogUtils.d(TAG, "deviceControl fail...");
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, IotDeviceControlRespData response) {
                LogUtils.d(TAG, "deviceControl success...");
                // Both branches deliver the response unchanged, so a null body reaches the
                // callback as a null success, as in deleteDevice.
                if (response != null) {
                    if (networkResponseCallback != null) {
                        networkResponseCallback.onSuccess(response);
                    }
                } else if (networkResponseCallback != null) {
                    networkResponseCallback.onSuccess(null);
                }

            }
        });
    }

    /**
     * Serializes the control result bean to JSON and reports it under the device id alone; a null
     * callback silences both outcomes.
     */
    public void deviceControlResult(@NonNull String iotId, @NonNull DeviceControlResult deviceControlResult, final NetworkCallback<String> networkResponseCallback) {
        LogUtils.d(TAG, "deviceControlResult called...");
        this.mIoTRequestService.controlResponse(iotId, JSON.toJSONString(deviceControlResult)).enqueue(new Callback<IotDeviceControlResultResp>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, IotDeviceControlResultResp response) {
                if (networkResponseCallback != null) {
                    networkResponseCallback.onSuccess(response.getData());
                }

            }
        });
    }

    /**
     * Arguments arrive as product key, device name, auth code, device id and are forwarded in that
     * same order.
     */
    public void getInfoByAuthInfo(@NonNull String productKey, @NonNull String deviceName, @NonNull String authCode, @NonNull String iotId, final NetworkCallback<String> networkResponseCallback) {
        LogUtils.d(TAG, "getInfoByAuthInfo called...");
        this.mIoTRequestService.getInfoByAuthInfo(productKey, deviceName, authCode, iotId).enqueue(new Callback<GetInfoByAuthInfoRespData>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                LogUtils.d(TAG, "getInfoByAuthInfo fail...");
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, GetInfoByAuthInfoRespData response) {
                LogUtils.d(TAG, "getInfoByAuthInfo success...");
                if (networkResponseCallback != null) {
                    // Only the model part of the reply is returned, or null when the body is null.
                    networkResponseCallback.onSuccess(response != null ? response.getModel() : null);
                }

            }
        });
    }

    /**
     * Serializes the whole status list into one JSON text, so an empty list still sends a request;
     * the caller learns only whether it succeeded.
     */
    public void reportDevicesStatus(@NonNull String iotId, @NonNull String productKey, @NonNull List<DeviceStatus> deviceStatusList, NetworkCallback<String> networkResponseCallback) {
        LogUtils.d(TAG, "reportDevicesStatus called...");
        this.mIoTRequestService.reportDevicesStatus(iotId, productKey, JSON.toJSONString(deviceStatusList)).enqueue(new Callback<IotReportDevicesStatusRespData>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                LogUtils.d(TAG, "reportDevicesStatus fail...");
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, IotReportDevicesStatusRespData response) {
                LogUtils.d(TAG, "reportDevicesStatus success...");
                if (networkResponseCallback != null) {
                    // Success is signalled with an empty string, not with data from the response,
                    // whatever the server returned.
                    networkResponseCallback.onSuccess("");
                }

            }
        });
    }

    /**
     * Never sends anything. It fails at once with code "-1" before returning. The callback is used
     * without a check, so it must be non-null.
     */
    public void reportFeiyanOtaProgressNew(@NonNull JSONObject otaProgress, NetworkCallback<Object> callback) {
        callback.onFailure("-1", "method only supported in Feiyan env");
    }

    public void reportOnlineStatus(@NonNull String iotId, @NonNull String productKey, final NetworkCallback<IotReportDevicesStatusRespData.OnlineRespModel> networkResponseCallback) {
        LogUtils.d(TAG, "reportOnlineStatus called...");
        this.mIoTRequestService.reportOnlineStatus(iotId, productKey).enqueue(new Callback<IotReportDevicesStatusRespData>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                LogUtils.d(TAG, "reportOnlineStatus fail...");
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, IotReportDevicesStatusRespData response) {
                if (networkResponseCallback != null) {
                    // Passes back the online-status model from the reply, or null when the body is
                    // null, still as a success.
                    networkResponseCallback.onSuccess(response != null ? response.getModel() : null);
                }

            }
        });
    }

    /**
     * Sends only the device id and product key; no progress value is passed from here, and success
     * yields the response's data field.
     */
    public void reportOtaProgressNew(@NonNull String iotId, @NonNull String productKey, final NetworkCallback<IotReportOtaProgressRespData> networkResponseCallback) {
        LogUtils.d(TAG, "reportOtaProgressNew called...");
        this.mIoTRequestService.reportOtaProgress(iotId, productKey).enqueue(new Callback<IotReportOtaProgressResp>() {
            public void onFailure(int code, String errorCode, String errorMessage) {
                if (networkResponseCallback != null) {
                    networkResponseCallback.onFailure(errorCode, errorMessage);
                }

            }

            public void onSuccess(int code, IotReportOtaProgressResp response) {
                if (networkResponseCallback != null) {
                    networkResponseCallback.onSuccess(response.getData());
                }

            }
        });
    }
}
