/*
 * Binds a device, identified by product key and device name, to the current user in two steps.
 * bindDevice fetches a binding token through LocalDeviceMgr on a new thread, and on success toBind
 * sends that token with the product key and device name to the cloud bind API. Neither method
 * returns a result, and the outcome of each step only reaches the log.
 */
package com.aliyun.iot.ilop.page.scene.utils;

import android.content.Context;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;

public class TestBindUtils {
    public static final String TAG = "TestBindUtils";

    public static void bindDevice(Context context, String pk, String dn) {
        // Starts getDeviceToken from a new background thread, so bindDevice returns at once;
        // context, pk and dn are captured and passed through with the values 60000 and 2
        // unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalDeviceMgr.getInstance().getDeviceToken(context, pk, dn, 60000, 2, new IOnDeviceTokenGetListener() {
                    @Override
                    public void onSuccess(String token) {
                        // Binding runs only when a token arrives. onFail logs the failure.
                        toBind(pk, dn, token);
                    }

                    @Override
                    public void onFail(String message) {
                        Log.e(TAG, "getDeviceToken onFail " + message);
                    }
                });
            }
        }).start();
    }

    /**
     * Can also be called directly with a token obtained elsewhere; token, deviceName and
     * productKey are sent as request parameters under IoT auth.
     */
    public static void toBind(String productKey, String deviceName, String token) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .addParam("token", token)
                .addParam("deviceName", deviceName)
                .addParam("productKey", productKey)
                .build();
        // A new factory is created on each call, and its client sends the request asynchronously;
        // the outcome arrives in the callback below.
        IoTAPIClientFactory ioTApiClientFactory = new IoTAPIClientFactory();
        ioTApiClientFactory.getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d(TAG, "绑定失败");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Reaching onResponse does not by itself mean the bind succeeded: the message and
                // code are only logged, and no caller is told.
                Log.d(TAG, "bindDevice onResponse " + ioTResponse.getMessage() + ", code=" + ioTResponse.getCode());
            }
        });
    }
}
