package com.aliyun.iot.ilop.page.page_third_party_service.business.listener;

import android.os.Handler;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * Sorts an API answer for a page's handler: the cloud not reached (onRequestFailure), an answer
 * with a code other than 200 (onResponseFailure, with the cloud's message) and a success
 * (onResponseSuccess, with the answer's data as JSON text).
 */
public abstract class BaseBusinessListener implements IoTCallback {

    public Handler mHandler;

    public BaseBusinessListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        onRequestFailure(request, e);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        if (response == null || response.getCode() != 200) {
            String message = response == null ? null : response.getLocalizedMsg();
            if (message == null && response != null) {
                message = response.getMessage();
            }
            onResponseFailure(request, message);
            return;
        }
        Object data = response.getData();
        onResponseSuccess(request, data == null ? null : data.toString());
    }

    public abstract void onRequestFailure(IoTRequest ioTRequest, Exception e);

    public abstract void onResponseFailure(IoTRequest ioTRequest, String json);

    public abstract void onResponseSuccess(IoTRequest ioTRequest, String json);
}
