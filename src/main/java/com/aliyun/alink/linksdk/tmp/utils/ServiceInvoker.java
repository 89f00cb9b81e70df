/*
 * Sends a getProperties service request for a device through the cloud after checking the device's
 * product info. invokeService builds the request parameters and wraps the IPanelCallback in a
 * DoubleDataListenerWrapper. It takes the product info from TmpStorage, or, when none is stored,
 * queries it from the cloud proxy and saves it. handleServiceCall sends the request only when the
 * product's netType is NET_WIFI or NET_CELLULAR and its productKey equals the caller's; otherwise
 * it reports false with a message. Query and parse failures reach the wrapper's onFailure with
 * code 300.
 */
package com.aliyun.alink.linksdk.tmp.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.component.cloud.ICloudProxyListener;
import com.aliyun.alink.linksdk.tmp.device.panel.data.ProductInfoPayload;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.ConnectListenerWrapper;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.DoubleDataListenerWrapper;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.storage.TmpStorage;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Service 调用封装
 */
public class ServiceInvoker {

    public static final String TAG = "ServiceInvoker";

    /**
     * 单例实例
     */
    public static volatile ServiceInvoker instance;

    /**
     * 获取单例实例
     * @return ServiceInvoker 实例
     */
    public static ServiceInvoker getInstance() {
        if (instance == null) {
            synchronized (ServiceInvoker.class) {
                if (instance == null) {
                    instance = new ServiceInvoker();
                }
            }
        }
        return instance;
    }

    /**
     * 调用 getProperties service
     *
     * @param deviceId   设备 ID (iotId)
     * @param productKey 产品 Key
     * @param callback   回调结果 (IPanelCallback)
     */
    public void invokeService(String deviceId, String productKey, final IPanelCallback callback) {

        // Without a callback no result could be reported, so the call is dropped after logging.
        if (callback == null) {
            ALog.e(TAG, "invokeService: callback cannot be null");
            return;
        }

        ALog.d(TAG, "invokeService: deviceId=" + deviceId);

        try {
            // 1. 构建 service 参数
            Map<String, Object> params = buildServiceParams(deviceId);

            // 2. 包装回调
            DoubleDataListenerWrapper listenerWrapper = new DoubleDataListenerWrapper(callback);

            // 3. 检查存储中是否缓存了产品信息
            ProductInfoPayload.ProductInfo productInfo = TmpStorage.getInstance().getProductInfo(deviceId);

            // Stored product info skips the cloud query. The query path saves what it parses with
            // saveProductInfo under the same deviceId.
            if (productInfo != null) {
                // 使用缓存的产品信息
                handleServiceCall(params, productInfo, productKey, listenerWrapper);
            } else {
                // 查询产品信息并调用 service
                queryProductInfoAndInvokeService(deviceId, productKey, params, listenerWrapper);
            }

        } catch (Exception e) {
            // Only exceptions thrown synchronously end up here, such as a null productKey when
            // product info is stored. Failures inside the asynchronous query callback are handled
            // in that callback.
            ALog.e(TAG, "invokeService error: " + e.getMessage(), e);
            callback.onComplete(false, null);
        }
    }

    /**
     * 构建 service 调用参数
     *
     * @param deviceId 设备 ID
     * @return Map<String, Object>
     */
    private Map<String, Object> buildServiceParams(String deviceId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("args", new JSONObject());
        map.put("iotId", deviceId);
        map.put("identifier", "getProperties");
        // Serializing and reparsing with fastjson yields a JSONObject, which is a Map. For
        // deviceId "d1" it holds {"args":{},"iotId":"d1","identifier":"getProperties"}.
        return JSON.parseObject(JSON.toJSONString(map));
    }

    /**
     * 查询产品信息并调用 service
     *
     * @param deviceId         设备 ID
     * @param productKey       产品 Key
     * @param params           service 参数
     * @param listenerWrapper  回调 Wrapper
     */
    private void queryProductInfoAndInvokeService(String deviceId, String productKey,
                                                  Map<String, Object> params,
                                                  final ConnectListenerWrapper listenerWrapper) {
        TmpSdk.getCloudProxy().queryProductInfo(deviceId, new ICloudProxyListener() {
            @Override
            public void onFailure(String requestDeviceId, AError aError) {
                String errorMsg = aError == null ? "Unknown error" : aError.toString();
                ALog.e(TAG, "Query product info failed: " + errorMsg);
                handleQueryFailure("Query failed: " + errorMsg, listenerWrapper);
            }

            @Override
            public void onResponse(String responseDeviceId, Object payload) {
                if (payload == null) {
                    handleQueryFailure("Empty response payload", listenerWrapper);
                    return;
                }

                try {
                    // 解析产品信息
                    ProductInfoPayload parsedPayload = (ProductInfoPayload) GsonUtils.fromJson(
                            payload.toString(),
                            new TypeToken<ProductInfoPayload>() {}.getType()
                    );

                    // A payload without data, or with an empty dataFormat, is rejected before
                    // anything is saved. So this path saves only product info that has a
                    // dataFormat.
                    if (parsedPayload == null || parsedPayload.data == null ||
                            TextUtils.isEmpty(parsedPayload.data.dataFormat)) {
                        handleQueryFailure("Invalid product info payload", listenerWrapper);
                        return;
                    }

                    // 保存产品信息到存储
                    TmpStorage.getInstance().saveProductInfo(deviceId, parsedPayload.data);
                    ALog.d(TAG, "Product info: dataFormat=" + parsedPayload.data.dataFormat);

                    // 调用 service
                    handleServiceCall(params, parsedPayload.data, productKey, listenerWrapper);

                } catch (Exception e) {
                    // Parse errors, and exceptions thrown later by saving or by handleServiceCall,
                    // all become the same failure report.
                    handleQueryFailure("Failed to parse product info: " + e.getMessage(), listenerWrapper);
                }
            }
        });
    }

    /**
     * 处理 service 调用
     *
     * @param params           service 参数
     * @param productInfo      产品信息
     * @param productKey       产品 Key
     * @param listenerWrapper  回调 Wrapper
     */
    private void handleServiceCall(Map<String, Object> params, ProductInfoPayload.ProductInfo productInfo,
                                    String productKey, ConnectListenerWrapper listenerWrapper) {

        // equals is called on the productKey argument, so a null productKey throws instead of
        // counting as a mismatch. A productKey mismatch and an unsupported netType both take the
        // else branch.
        if (isSupportedNetworkType(productInfo.netType) && productKey.equals(productInfo.productKey)) {
            // 网络类型和产品 Key 匹配，调用 service
            CloudUtils.invokeService(params, listenerWrapper);
        } else {
            ALog.w(TAG, "Network type not supported: " + productInfo.netType);
            // 网络类型不支持，返回不支持状态
            IPanelCallback panelCallback = (IPanelCallback) listenerWrapper;
            // The rejection goes through onComplete(false, message) on the wrapper cast to
            // IPanelCallback, not through onFailure.
            panelCallback.onComplete(false, "Unsupported network type: " + productInfo.netType);
        }
    }

    /**
     * 检查网络类型是否支持
     *
     * @param netType 网络类型
     * @return 是否支持
     */
    private boolean isSupportedNetworkType(String netType) {
        // Exact, case-sensitive matches; a null netType is unsupported.
        return "NET_WIFI".equals(netType)
                || "NET_CELLULAR".equals(netType);
    }

    /**
     * 处理查询失败
     *
     * @param errorMsg  错误消息
     * @param callback  回调
     */
    private void handleQueryFailure(String errorMsg, final ConnectListenerWrapper callback) {
        ALog.e(TAG, "Product info query failed: " + errorMsg);
        // errorMsg is only logged. The listener always receives code 300 with message "timeout"
        // and a null first argument, whatever the cause.
        AError aError = new AError();
        aError.setCode(300);
        aError.setMsg("timeout");
        callback.onFailure(null, aError);
    }
}
