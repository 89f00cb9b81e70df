/*
 * Fetches BLE session keys from the cloud in two chained asynchronous requests. queryAuthInfo
 * picks the product or device variant by path name. Each variant first resolves a productId to a
 * product key through getProductKey, and only then posts the cipher request carrying that key with
 * the caller's cipherType and random, plus deviceName for the device variant. Results come back
 * through callbacks, not return values; a transport error, non-200 code, empty data or exception
 * is reported as a null key, and onComplete always receives null as its device info.
 */
package com.aliyun.iot.breeze.lpbs;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProvider;
import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProviderListener;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

public class AuthProvider implements IAuthProvider {
    public static final String TAG = "AuthProvider";

    /**
     * Both path names are matched with equalsIgnoreCase, so "GETPRODUCTSESSIONKEY" selects the
     * same branch as this constant.
     */
    public static final String PATH_GET_PRODUCT_SESSION_KEY = "getProductSessionKey";
    public static final String PATH_GET_DEVICE_SESSION_KEY = "getDeviceSessionKey";
    /**
     * Dispatches on autoPath to one of the two key fetches and returns at once; the answer arrives
     * later on the listener. params must be a HashMap at runtime or the cast throws
     * ClassCastException here. A path matching neither constant starts no request, so the listener
     * is never called.
     */
    @Override
    public void queryAuthInfo(PalDeviceInfo palDeviceInfo, String autoPath, Object params, IAuthProviderListener iAuthProviderListener) {
        Plugin.logd(TAG, "queryAuthInfo autoPath:" + autoPath + " params:" + params);
        if (PATH_GET_PRODUCT_SESSION_KEY.equalsIgnoreCase(autoPath)){
            getProductSessionKey((HashMap<String, Object>) params, iAuthProviderListener);
        }

        if (PATH_GET_DEVICE_SESSION_KEY.equalsIgnoreCase(autoPath)){
            getDeviceSessionKey((HashMap<String, Object>) params, iAuthProviderListener);
        }
    }

    /**
     * Needs productId, cipherType, random and deviceName in params. Runs getProductKey first and
     * builds the cipher request inside its callback, because the cipher request cannot be formed
     * until the product key is known.
     */
    public void getDeviceSessionKey(final HashMap<String, Object> params, final IAuthProviderListener iAuthProviderListener) {
        getProductKey((String) params.get("productId"),new ProductKeyCallback() {
            @Override
            public void onKeyResult(String productKey) {
                // A null or empty product key ends the chain here with a null result, so no cipher
                // request is sent.
                if (TextUtils.isEmpty(productKey)){
                    iAuthProviderListener.onComplete(null, null);
                    return;
                }

                /**
                 * random
                 * cipherType
                 * productKey
                 * deviceName
                 */
                Map<String, Object> deviceInfoForCipher = new HashMap<>();
                // Values are copied from params as they are; a missing key simply becomes a null
                // entry, and nothing is validated before sending.
                deviceInfoForCipher.put("productKey", productKey);
                deviceInfoForCipher.put("cipherType", params.get("cipherType"));
                deviceInfoForCipher.put("random", params.get("random"));
                deviceInfoForCipher.put("deviceName", params.get("deviceName"));

                // The four fields travel nested under a single deviceInfoForCipher entry, not at
                // the top level of the request params.
                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("deviceInfoForCipher", deviceInfoForCipher);

                final IoTRequest request = new IoTRequestBuilder()
                        .setApiVersion("1.0.8")
                        .setPath("/awss/cipher/get")
                        .setAuthType("iotAuth")
                        .setParams(requestParams)
                        .build();

                // A client is taken from a fresh factory for each request; no client is cached on
                // this object.
                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                ioTAPIClient.send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Plugin.logw(TAG, ("onFailure on getDeviceSessionKey"));
                        iAuthProviderListener.onComplete(null, null);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        try {
                            int code = ioTResponse.getCode();
                            Object data = ioTResponse.getData();
                            String message = ioTResponse.getMessage();

                            // the data holds the session key, so it stays out of the log
                            String payload = "getDeviceSessionKey onResponse. code:" + code + " message:" + message;

                            // Successful replies are logged at debug level and every other code at
                            // warning level; both messages leave out the data.
                            if (code == 200) {
                                Plugin.logd(TAG, (payload));
                            } else {
                                Plugin.logw(TAG, (payload));

                            }

                           // If the reply carries null data, toString throws NullPointerException,
                           // which the catch below turns into a null result.
                           String awssEnrolleeKey = data.toString();
                            // Only code 200 with a non-empty string counts: code 200 with data ""
                            // or code 403 with any data gives onComplete(null, null), while code
                            // 200 with data "k1" gives onComplete(null, "k1").
                            if (code == 200 && !TextUtils.isEmpty(awssEnrolleeKey)) {
                                iAuthProviderListener.onComplete(null, awssEnrolleeKey);
                            } else {
                                iAuthProviderListener.onComplete(null, null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            iAuthProviderListener.onComplete(null, null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Receives the product key from getProductKey, or null when the lookup failed for any reason.
     */
    public interface ProductKeyCallback {
         void onKeyResult(String productKey);
    }



    /**
     * Posts productId to the product-key query and parses the reply's data as JSON into
     * ProductKeyResult. A null productId is sent as it is. Every outcome reaches
     * callback.onKeyResult, with null standing for failure.
     */
    public void getProductKey(String productId, final ProductKeyCallback callback) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("productId", productId);
        final IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.1.4")
                .setPath("/thing/productInfo/queryProductKey")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();

        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Plugin.logw(TAG, "onFailure on getProductKey");
                callback.onKeyResult(null);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                try {
                    int code = ioTResponse.getCode();
                    Object data = ioTResponse.getData();
                    String message = ioTResponse.getMessage();

                    // Unlike the session-key replies, this log line includes the response data.
                    String payload = "/thing/productInfo/queryProductKey onResponse. code:" + code + " data:" + data + " message:" + message;

                    if (code == 200) {
                        Plugin.logd(TAG, (payload));
                    } else {
                        Plugin.logw(TAG, (payload));

                    }


                    // Requires code 200 and data whose string form is non-empty: code 200 with
                    // data {"productKey":"pk1"} passes and yields "pk1", while code 200 with null
                    // data goes to the else branch.
                    if (code == 200 && data != null && !TextUtils.isEmpty(data.toString())) {

                        // Fields are bound by name, so a reply without a productKey field gives
                        // null; malformed JSON throws and is handled by the catch.
                        ProductKeyResult productKeyResult = JSON.parseObject(data.toString(), ProductKeyResult.class);
                        callback.onKeyResult(productKeyResult.productKey);
                    } else {
                        callback.onKeyResult(null);
                    }

                } catch (Exception e) {
                    callback.onKeyResult(null);
                }
            }
        });
    }


    /**
     * Same two-step chain as getDeviceSessionKey, but the cipher request carries only productKey,
     * cipherType and random, with no deviceName; params must hold productId, cipherType and
     * random.
     */
    public void getProductSessionKey(final HashMap<String, Object> params, final IAuthProviderListener iAuthProviderListener) {
        getProductKey((String) params.get("productId"),new ProductKeyCallback() {
            @Override
            public void onKeyResult(String productKey) {
                if (TextUtils.isEmpty(productKey)){
                    iAuthProviderListener.onComplete(null, null);
                    return;
                }
                /**
                 * cipherType
                 * random
                 * productKey
                 */

                Map<String, Object> deviceInfoForCipher = new HashMap<>();
                // Only three cipher fields here, so a device name is not sent even if params
                // contains one.
                deviceInfoForCipher.put("productKey", productKey);
                deviceInfoForCipher.put("cipherType", params.get("cipherType"));
                deviceInfoForCipher.put("random", params.get("random"));

                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("deviceInfoForCipher", deviceInfoForCipher);

                final IoTRequest request = new IoTRequestBuilder()
                        .setApiVersion("1.0.8")
                        .setPath("/awss/cipher/get")
                        .setAuthType("iotAuth")
                        .setParams(requestParams)
                        .build();

                IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
                ioTAPIClient.send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Plugin.logw(TAG, ("onFailure on getProductSessionKey"));
                        iAuthProviderListener.onComplete(null, null);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        try {
                            int code = ioTResponse.getCode();
                            Object data = ioTResponse.getData();
                            String message = ioTResponse.getMessage();

                            // the data holds the session key, so it stays out of the log
                            String payload = "getProductSessionKey onResponse. code:" + code + " message:" + message;

                            if (code == 200) {
                                Plugin.logd(TAG, (payload));
                            } else {
                                Plugin.logw(TAG, (payload));

                            }


                            String awssEnrolleeKey = data.toString();
                            // Example: code 200 with data "k2" completes with "k2"; any other
                            // code, or an empty string, completes with null.
                            if (code == 200 && !TextUtils.isEmpty(awssEnrolleeKey)) {

                                iAuthProviderListener.onComplete(null, awssEnrolleeKey);
                            } else {
                                iAuthProviderListener.onComplete(null, null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            iAuthProviderListener.onComplete(null, null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Target type for JSON parsing of the product-key reply; the public field is filled by
     * matching the productKey name.
     */
    public static class ProductKeyResult {
        public String productKey;
    }
}
