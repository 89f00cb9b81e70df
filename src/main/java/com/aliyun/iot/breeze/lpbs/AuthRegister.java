/*
 * Serves session-key requests that arrive from the BLE side. setAuthProvider stores a provider and
 * registers this object with the MixBleDelegate singleton as its auth callback, after which
 * requestDeviceSessionKey and requestProductSessionKey are invoked on it. Each request goes
 * through queryBreezeAuthInfo to the matching fetch, which first resolves productId to a product
 * key with getProductKey and then posts the cipher request. The listener result is translated for
 * the handler into a success flag plus a key string, with an empty string when no key was
 * obtained.
 */
package com.aliyun.iot.breeze.lpbs;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalAuthRegister;
import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProvider;
import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProviderListener;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.breeze.api.IAuthCallback;
import com.aliyun.iot.breeze.mix.MixBleDelegate;

import java.util.HashMap;
import java.util.Map;

public class AuthRegister implements IPalAuthRegister, IAuthCallback {
    public static final String TAG = "AuthRegister";

    /**
     * Set by setAuthProvider and returned by getProvider; the key fetches in this class build
     * their own requests and do not call it.
     */
    public IAuthProvider mProvider;

    public static final String PATH_GET_PRODUCT_SESSION_KEY = "getProductSessionKey";
    public static final String PATH_UPDATE_AUTHCODE_SUCCESS = "UPDATE_AUTHCODE_SUCCESS";
    public static final String PATH_GET_DEVICE_SESSION_KEY = "getDeviceSessionKey";
    @Override
    public IAuthProvider getProvider() {
        return mProvider;
    }

    /**
     * Accepts null, which initBridge in Bridge passes when there is no plugin config, and still
     * registers this object with MixBleDelegate, so session-key requests are answered without a
     * provider. Calling it again re-registers the same object. Always returns true.
     */
    @Override
    public boolean setAuthProvider(IAuthProvider iAuthProvider) {
        Plugin.logd(TAG, "setAuthProvider iAuthProvider:" + iAuthProvider);
        this.mProvider = iAuthProvider;
        MixBleDelegate.getInstance().setAuthCallback(this);
        return true;
    }

    /**
     * Selects the fetch by case-insensitive path match and returns before any reply arrives.
     * params must be a HashMap at runtime, since it is cast to HashMap<String, Object>; a path
     * matching neither constant sends nothing and never calls the listener.
     */
    public void queryBreezeAuthInfo(PalDeviceInfo palDeviceInfo, String autoPath, Object params, IAuthProviderListener iAuthProviderListener) {
        Plugin.logd(TAG, "queryAuthInfo autoPath:" + autoPath + " params:" + params);
        if (PATH_GET_PRODUCT_SESSION_KEY.equalsIgnoreCase(autoPath)){
            getProductSessionKey((HashMap<String, Object>) params, iAuthProviderListener);
        }

        if (PATH_GET_DEVICE_SESSION_KEY.equalsIgnoreCase(autoPath)){
            getDeviceSessionKey((HashMap<String, Object>) params, iAuthProviderListener);
        }
    }

    /**
     * Needs productId, cipherType, random and deviceName in params. The cipher request is built
     * only inside the product-key callback, since it needs the resolved product key.
     */
    public void getDeviceSessionKey(final HashMap<String, Object> params, final IAuthProviderListener iAuthProviderListener) {
        getProductKey((String) params.get("productId"),new AuthProvider.ProductKeyCallback() {
            @Override
            public void onKeyResult(String productKey) {
                // No product key means no cipher request; the listener gets null at once, which
                // requestDeviceSessionKey turns into (false, "").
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
                // Values are copied unchecked; any key absent from params is sent as a null entry.
                deviceInfoForCipher.put("productKey", productKey);
                deviceInfoForCipher.put("cipherType", params.get("cipherType"));
                deviceInfoForCipher.put("random", params.get("random"));
                deviceInfoForCipher.put("deviceName", params.get("deviceName"));

                HashMap<String, Object> requestParams = new HashMap<>();
                requestParams.put("deviceInfoForCipher", deviceInfoForCipher);

                final IoTRequest request = new IoTRequestBuilder()
                        .setApiVersion("1.0.8")
                        .setPath("/awss/cipher/get")
                        .setAuthType("iotAuth")
                        .setParams(requestParams)
                        .build();

                // Each request takes a client from a new factory; nothing is cached here.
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

                            if (code == 200) {
                                Plugin.logd(TAG, (payload));
                            } else {
                                Plugin.logw(TAG, (payload));

                            }

                            // Null data makes toString throw, and the catch below reports a null
                            // key.
                            String awssEnrolleeKey = data.toString();
                            // A key is passed on only for code 200 with a non-empty string: code
                            // 200 and data "k1" yields "k1", while code 500 or data "" yields
                            // null.
                            if (code == 200 && !TextUtils.isEmpty(awssEnrolleeKey)) {
                                iAuthProviderListener.onComplete(null, awssEnrolleeKey);
                            } else {
                                iAuthProviderListener.onComplete(null, null);
                            }

                        } catch (Exception e) {
                            // Exceptions from reading the reply or from the first onComplete call
                            // both end in a null key.
                            e.printStackTrace();
                            iAuthProviderListener.onComplete(null, null);
                        }
                    }
                });
            }
        });
    }


    public interface ProductKeyCallback {
        void onKeyResult(String productKey);
    }



    /**
     * Posts productId to the product-key query and hands the parsed key, or null on any failure,
     * to callback. Takes AuthProvider's callback and result types, so both classes share them.
     */
    public void getProductKey(String productId, final AuthProvider.ProductKeyCallback callback) {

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

                    // This log line includes the data, unlike the session-key replies, whose data
                    // is kept out of the log.
                    String payload = "/thing/productInfo/queryProductKey onResponse. code:" + code + " data:" + data + " message:" + message;

                    if (code == 200) {
                        Plugin.logd(TAG, (payload));
                    } else {
                        Plugin.logw(TAG, (payload));

                    }


                    // Example: code 200 with data {"productKey":"pk1"} passes and gives "pk1";
                    // code 200 with null or empty data, or any other code, gives null.
                    if (code == 200 && data != null && !TextUtils.isEmpty(data.toString())) {

                        // JSON fields are matched by name; a reply missing productKey yields null,
                        // and malformed JSON throws into the catch, which also yields null.
                        AuthProvider.ProductKeyResult productKeyResult = JSON.parseObject(data.toString(), AuthProvider.ProductKeyResult.class);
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
     * Like getDeviceSessionKey but without deviceName: params must hold productId, cipherType and
     * random, and the cipher request carries only those with the resolved product key.
     */
    public void getProductSessionKey(final HashMap<String, Object> params, final IAuthProviderListener iAuthProviderListener) {
        getProductKey((String) params.get("productId"),new AuthProvider.ProductKeyCallback() {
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
                // Only three cipher fields here; a deviceName present in params is not sent.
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


                            // Null data throws here and ends in the catch with a null key;
                            // otherwise code 200 plus a non-empty string is the only success case.
                            String awssEnrolleeKey = data.toString();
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
     * Part of the IAuthCallback this object registers in setAuthProvider. The Map<String, String>
     * is handed on as Object and later cast to HashMap<String, Object>, so it must be a HashMap
     * instance. The answer reaches handler asynchronously, once the two chained requests finish.
     */
    @Override
    public void requestDeviceSessionKey(Map<String, String> params, final IAuthResultHandler handler) {
        queryBreezeAuthInfo(null, PATH_GET_DEVICE_SESSION_KEY, params, new IAuthProviderListener() {
            @Override
            public void onComplete(PalDeviceInfo palDeviceInfo, Object o) {
                // A null result maps to (false, ""), and a key such as "k1" maps to (true, "k1");
                // the cast holds because the fetch passes data.toString().
                handler.onResultComplete(o != null, o == null ? "": (String) o);
            }
        });
    }

    /**
     * Same translation as requestDeviceSessionKey, but routed to the product-key path, so
     * deviceName is not needed in params.
     */
    @Override
    public void requestProductSessionKey(Map<String, String> params, final IAuthResultHandler handler) {
        queryBreezeAuthInfo(null, PATH_GET_PRODUCT_SESSION_KEY, params, new IAuthProviderListener() {
            @Override
            public void onComplete(PalDeviceInfo palDeviceInfo, Object data) {
                handler.onResultComplete(data != null, data == null ? "": (String)data);
            }
        });
    }

    public static class ProductKeyResult {
        public String productKey;
    }
}
