/*
 * Looks up a device's product key through an authenticated HTTPS API call, caches it, and reports
 * the outcome to a bridge callback. The request is sent from the default thread pool. The IoT
 * callback parses the reply and stores the key in RhythmBusiness.CACHED_PKs under the given iotId.
 * Both the failure and response paths post back to the main thread, so the BoneCallback runs
 * there.
 */
package com.aliyun.alink.linksdk.extbone;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.rhythm.RhythmBusiness;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

public class Utils {
    /**
     * Success reports only a fixed "succeed" object, not the key itself, so the key is reachable
     * only through the cache.
     */
    public static void hacky___getProductKey(@NonNull final String str_iotId, final BoneCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/uc/getByAccountAndDev")
                .addParam("iotId", str_iotId)
                .build();

        final IoTCallback ioTCallback = new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures are reported with the fixed code "500" whatever the
                        // cause.
                        callback.failed("500", e.getLocalizedMessage(), e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                String str_pk = null;
                // Only a 200 reply is parsed; any other code leaves str_pk null and ends in failed
                // with that code.
                if(200 == response.getCode()) {
                    JSONObject object_raw_data = (JSONObject) JSON.parse(response.getData().toString());
                    // A reply without productKey, such as {"x":1}, also leaves str_pk null, so
                    // nothing is cached and failed is called.
                    if (object_raw_data.containsKey("productKey")) {
                        str_pk = object_raw_data.getString("productKey");
                    }
                    if (null != str_pk) {
                        RhythmBusiness.CACHED_PKs.put(str_iotId, str_pk);
                    }
                }

                // The key is copied into a final local so the posted Runnable can capture it.
                final String finalStr_pk = str_pk;
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if(null == finalStr_pk) {
                            callback.failed("" + response.getCode(), "missing productKey in response", response.getMessage());
                        } else {
                            callback.success(RhythmBusiness.objectToJson("succeed"));
                        }
                    }
                });
            }
        };

        // Sending happens off the main thread, and send gets the callback that hops back to it.
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                new IoTAPIClientFactory().getClient().send(request, ioTCallback);
            }
        });
    }
}
