/*
 * Builds an IoT API request from a path, version and params, and sends it with a new client from
 * IoTAPIClientFactory. The asynchronous answer becomes a DataCallBack success or failure.
 */
package com.aliyun.alink.linksdk.logextra.utils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

/**
 * The log jobs' cloud requests, through the app's API client: the callback gets the answer's data
 * (a fastjson JSONObject or JSONArray, or the plain value) for code 200, else the code and message.
 */
public class BaseApiClient {
    public static final String TAG = "[logextra]BaseApiClient";

    public static void send(String path, String apiVersion, Map<String, Object> params, final DataCallBack callBack) {
        // The path gets a leading slash when it lacks one, so "device/log" becomes "/device/log".
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path.startsWith("/") ? path : "/" + path)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.w(TAG, "send failed: " + e);
                if (callBack != null) {
                    // Transport failures carry code -1 and the exception's text as the message.
                    callBack.onFail(-1, String.valueOf(e));
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Without a callback the answer is dropped.
                if (callBack == null) {
                    return;
                }
                if (ioTResponse.getCode() != 200) {
                    callBack.onFail(ioTResponse.getCode(), ioTResponse.getMessage());
                    return;
                }
                Object data = ioTResponse.getData();
                // Plain values and null pass through as they are. Any other object is reparsed by
                // fastjson from its text, which gives a JSONObject or JSONArray for JSON text.
                if (data instanceof String || data instanceof Number || data instanceof Boolean || data == null) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onSuccess(JSON.parse(data.toString()));
                }
            }
        });
    }
}
