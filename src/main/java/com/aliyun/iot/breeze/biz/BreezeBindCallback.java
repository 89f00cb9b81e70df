/*
 * Adapts the HTTP response of a bind request into a BreezeHelper.BindCallback result. Success is
 * reported only for a 200 code with a non-empty data string, which becomes the iotId. Every other
 * outcome reaches the wrapped callback as a null result with ERROR_HTTP_EXCEPTION, including a
 * transport failure or any exception while reading the response.
 */
package com.aliyun.iot.breeze.biz;

import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ble.util.Log;

public final class BreezeBindCallback implements IoTCallback {

    public final BreezeHelper.BindCallback callback;

    public BreezeBindCallback(BreezeHelper.BindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        Log.w(BreezeHelper.TAG, "bindBreezeDevice fail.");
        callback.onBindResult(null, BreezeHelper.ERROR_HTTP_EXCEPTION);
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        try {
            int code = ioTResponse.getCode();
            // getData() is read before the code is checked, so a response with null data throws
            // here and ends in the catch block, which gives the same ERROR_HTTP_EXCEPTION that a
            // non-200 code would.
            String iotId = ioTResponse.getData().toString();
            String errMessage = "bindBreezeDevice" + " code:" + code + " message" + ioTResponse.getMessage();
            if(code == 200) {
                Log.d(BreezeHelper.TAG, errMessage);
            } else {
                Log.w(BreezeHelper.TAG, errMessage);
            }
            if(code == 200 && !TextUtils.isEmpty(iotId)) {
                BreezeHelper.BindResult bindResult = new BreezeHelper.BindResult();
                bindResult.iotId = iotId;
                // No gateway channel exists on this HTTP-only path, so the result carries only the
                // iotId.
                bindResult.subDeviceChannel = null;

                callback.onBindResult(bindResult, BreezeHelper.NO_ERROR);
            } else {
                callback.onBindResult(null, BreezeHelper.ERROR_HTTP_EXCEPTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onBindResult(null, BreezeHelper.ERROR_HTTP_EXCEPTION);
        }
    }
}
