/*
 * bind sends every device's productKey and deviceName in one IoTRequest to PATH_MESH_BIND, adding
 * the selected home id when there is one. answer posts the outcome to the main thread and reports
 * each device by its index in the returned array. There is no queue, so several binds can be in
 * flight; generation lets a stop silence all of them, since each bind remembers the value at its
 * start and answer compares it on the main thread.
 */
package com.aliyun.iot.component.batch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.component.bind.ErrorCodes;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds Bluetooth mesh devices to the account and the selected home in one cloud call; the cloud
 * answers the iotIds in the order of the devices.
 */
public class MeshBatchBind implements MeshBatchContract {
    public static final String PATH_MESH_BIND = "/living/awss/bt/mesh/app/bind/devices";

    public final ComboBatchCallBack callBack;
    /**
     * Answers are posted to the main looper, so the generation check and every callback run on the
     * main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Raised by stopAllBind: answers of the binds running then are dropped.
     */
    public volatile int generation = 0;

    public MeshBatchBind(ComboBatchCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void startMeshBatchBind(List<DeviceFindData> findDataList) {
        bind(findDataList, true);
    }

    @Override
    public void startSingleBind(DeviceFindData findData) {
        List<DeviceFindData> one = new ArrayList<>();
        one.add(findData);
        bind(one, false);
    }

    @Override
    public void stopAllBind() {
        // Any bind in flight now holds an older started value and its answer is dropped; binds
        // started later carry the new value.
        generation++;
    }

    public void bind(final List<DeviceFindData> devices, final boolean isBatch) {
        // Captured before the request so a stop during the call is seen in answer.
        final int started = generation;
        JSONArray bindInfoList = new JSONArray();
        for (DeviceFindData device : devices) {
            // singleBindStart is told for every device before the request, even ones whose answer
            // a stop later drops.
            callBack.singleBindStart(device);
            JSONObject entity = new JSONObject();
            entity.put("productKey", device.getProductKey());
            entity.put("deviceName", device.getDeviceName());
            bindInfoList.add(entity);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("subDeviceBindInfoList", bindInfoList);
        String homeId = UserHomeCachHelper.userSelectHomeId();
        // Without a selected home the key is left out of the request.
        if (!TextUtils.isEmpty(homeId)) {
            params.put("homeId", homeId);
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_MESH_BIND)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A transport failure fails every device with ERROR_FAIL_CODE and the exception's
                // message.
                answer(started, devices, null, ErrorCodes.ERROR_FAIL_CODE, e == null ? null : e.getMessage(), isBatch);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                // A non-200 code or no data fails every device with the code as text and the
                // localized message, falling back to the plain message.
                if (response.getCode() != 200 || response.getData() == null) {
                    String message = response.getLocalizedMsg() != null ? response.getLocalizedMsg() : response.getMessage();
                    answer(started, devices, null, String.valueOf(response.getCode()), message, isBatch);
                    return;
                }
                // The data is read as a JSON array whose entry i is the iotId of devices.get(i).
                answer(started, devices, JSON.parseArray(String.valueOf(response.getData())), null, null, isBatch);
            }
        });
    }

    private void answer(final int started, final List<DeviceFindData> devices, final JSONArray iotIds,
                        final String errorCode, final String errorMsg, final boolean isBatch) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // If stopAllBind ran since this bind started, nothing is reported, not even
                // comboBatchComplete.
                if (started != generation) {
                    return;
                }
                for (int i = 0; i < devices.size(); i++) {
                    DeviceFindData device = devices.get(i);
                    // A missing or empty entry counts as a failure: three devices with ["a", "",
                    // "c"] give the first and third success and the second a fail with
                    // ERROR_FAIL_CODE and a null message, since a successful response carries no
                    // error.
                    if (iotIds != null && i < iotIds.size() && !TextUtils.isEmpty(iotIds.getString(i))) {
                        device.setIotId(iotIds.getString(i));
                        device.setBindSuccess(true);
                        callBack.singleBindSuccess(device);
                    } else {
                        callBack.singleBindFail(device, errorCode != null ? errorCode : ErrorCodes.ERROR_FAIL_CODE, errorMsg);
                    }
                }
                // Only a batch hears comboBatchComplete, after every device has been reported.
                if (isBatch) {
                    callBack.comboBatchComplete();
                }
            }
        });
    }
}
