/*
 * Fetches the data an app widget shows: the products that support a widget card, each device's
 * boolean properties, and the current on/off state of those properties. queryComponentProduct and
 * queryComponentProperty each send one HTTPS request with iotAuth through the shared IoTAPIClient
 * and turn the response data into bean lists with JSONConverter. initPropertyAttrs first
 * initialises a PanelDevice, and only after that init succeeds reads the cached properties, whose
 * values set the check flag of the given PropertyBeans. Results go back through MyCallback, as
 * onFailed with a code and message or onSucceed with a list.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.rest;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.error.CommonError;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.JSONConverter;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyQueryDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppWidgetModule {

    /**
     * Taken from the factory once in the constructor and reused by both queries.
     */
    public final IoTAPIClient ioTAPIClient;
    public static final String TAG = "AppWidget";

    public AppWidgetModule() {
        ioTAPIClient = new IoTAPIClientFactory().getClient();
    }

    /**
     * Continuation of PanelDevice.init: the cache can only be read after init succeeds, otherwise
     * the caller gets code -1 with the result's text, or an empty message when result is null.
     */
    private void loadCachedProperties(PanelDevice panelDevice, final List<PropertyBean> properties, final MyCallback<List<PropertyBean>> callback, boolean isSuccess, Object result) {
        if (isSuccess) {
            panelDevice.getPropertiesByCache(getPanelCallback(properties, callback), null);
        } else {
            callback.onFailed(-1, result == null ? "" : result.toString());
        }
    }

    /**
     * <p>设备状态通过调用SDK 的PanelDevice.getPropertiesByCache接口获取</p>
     */
    @SuppressLint("DefaultLocale")
    private IPanelCallback getPanelCallback(final List<PropertyBean> properties, final MyCallback<List<PropertyBean>> callback) {
        // An SDK CommonError passes its own code and message through, any other failure becomes
        // -2; on success the result text must carry code 200 before "data" is read.
        return (isSuccess, result) -> {
            if (!isSuccess) {
                if (result instanceof CommonError) {
                    AError error = (CommonError) result;
                    if (error != null && callback != null)
                        callback.onFailed(error.getCode(), error.getMsg());
                } else if (callback != null) {
                    callback.onFailed(-2, "no message");
                }
                return;
            }

            // get status from result
            JSONObject resultJson = new JSONObject();
            try {
                // If the result cannot be parsed, resultJson stays empty, so code below stays -1
                // and the request fails.
                resultJson = JSON.parseObject(Objects.requireNonNull(result).toString());
            } catch (Exception ignored) {
            }
            //上面的if中已经非成功则return了。
            String localizedMsg = resultJson.getString("localizedMsg");
            int code = -1;
            try {
                // A missing or non-integer "code" throws while unboxing or converting; the catch
                // leaves code at -1 and the caller gets onFailed(-1, localizedMsg).
                code = resultJson.getInteger("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (200 != code) {
                callback.onFailed(code, localizedMsg);
                return;
            }
            JSONObject allResultJson = new JSONObject();
            try {
                // Parsed a second time as the full object to read "data"; a failed parse leaves an
                // empty object, which ends in onSucceed with the list untouched.
                allResultJson = (JSONObject) JSON.parse(Objects.requireNonNull(result).toString());
            } catch (Exception ignored) {
            }
            JSONObject dataJson = allResultJson.getJSONObject("data");
            if (null == dataJson || dataJson.isEmpty()) {
                callback.onSucceed(properties);
                return;
            }
            // Each bean is reset to unchecked first, so a property missing from data or without a
            // readable value ends false. Example: data {"a":{"value":1},"b":{"value":0}} with
            // beans a, b, c gives true, false, false.
            for (PropertyBean component : properties) {
                component.setCheck(false);
                String identifier = component.getPropertyIdentifier();
                if (!dataJson.containsKey(identifier)) {
                    continue;
                }
                JSONObject value = dataJson.getJSONObject(identifier);
                if (!value.containsKey("value")) {
                    continue;
                }
                try {
                    // Only the integer 1 counts as on; a value that cannot be read as an int is
                    // logged and the bean stays false.
                    boolean on = value.getIntValue("value") == 1;
                    component.setCheck(on);
                } catch (Exception e) {
                    ALog.w(TAG, "AppWidgetModule.getPanelCallback: " + e.getLocalizedMessage());

                }
            }
            callback.onSucceed(properties);
        };
    }

    /**
     * 读取设备开关字段。
     *
     * @param context            context
     * @param deviceId           designated device
     * @param designatedProperty designated property
     * @param callback           requester set listener
     */
    public void initPropertyAttrs(Context context, String deviceId, final List<PropertyBean> designatedProperty, final MyCallback<List<PropertyBean>> callback) {
        // A new PanelDevice is built for each call, keyed by deviceId.
        PanelDevice panelDevice = new PanelDevice(deviceId);
        panelDevice.init(context, (isSuccess, result) -> loadCachedProperties(panelDevice, designatedProperty, callback, isSuccess, result));
    }

    /**
     * 获取添加设备卡片。
     * productKey列表，调服务端获取支持物模型正面展示的ProductKey列表。
     *
     * @param callback requester set listener
     */
    public void queryComponentProduct(final MyCallback<List<AppWidgetDevice>> callback) {
        // Sent with no parameters, so the server alone decides which products come back.
        final HashMap<String, Object> params = new HashMap<String, Object>();
        final IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.0")
                .setPath("/iotx/ilop/queryComponentProduct")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A non-200 code passes the server's code and localized message on; a 200 with
                // null data still succeeds, with an empty list.
                if (200 != response.getCode()) {
                    callback.onFailed(response.getCode(), response.getLocalizedMsg());
                } else {
                    ArrayList<AppWidgetDevice> widgetDevices = new ArrayList<>();
                    if (null != response.getData()) {
                        widgetDevices.addAll(JSONConverter.getAppWidgetDevice(response.getData().toString()));
                    }
                    callback.onSucceed(widgetDevices);
                }
            }
        });

    }

    /**
     * Asks for the BOOL-type properties of one device. LinkedHashMap keeps the parameters in the
     * order productKey, iotId, query.
     */
    public void queryComponentProperty(final String productKey, final String deviceId, final AppWidgetDevice device, final MyCallback<List<PropertyBean>> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("productKey", productKey);
        params.put("iotId", deviceId);
        PropertyQueryDTO dto = new PropertyQueryDTO();
        dto.setDataType("BOOL");
        JSONObject jsonObject = null;
        try {
            // The DTO is serialised and parsed back so "query" is sent as a JSON object; if that
            // fails, query is null.
            jsonObject = JSON.parseObject(JSON.toJSONString(dto));
        } catch (Exception ignored) {
        }
        params.put("query", jsonObject);
        final IoTRequest request = new IoTRequestBuilder()
                .setApiVersion("1.0.3")
                .setPath("/iotx/ilop/queryComponentProperty")
                .setParams(params)
                .setScheme(Scheme.HTTPS)
                .setAuthType("iotAuth")
                .build();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (200 != response.getCode()) {
                    callback.onFailed(response.getCode(), response.getLocalizedMsg());
                } else {
                    ArrayList<PropertyBean> pBeans = new ArrayList<>();
                    if (null != response.getData()) {
                        List<PropertyBean> list = JSONConverter.getPropertyBeans(response.getData().toString(), device);
                        pBeans.addAll(list);
                    }
                    callback.onSucceed(pBeans);
                }
            }
        });
    }

    /**
     * Result channel for every query in this class: onFailed carries a code and message, onSucceed
     * the result.
     */
    public interface MyCallback<T> {
        void onFailed(int code, String message);

        void onSucceed(T result);
    }
}
