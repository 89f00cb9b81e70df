/*
 * Loads one page of devices, along with requested property values, from the device-group query API
 * and hands the result to a ZigbeeDataCallBack. If no network is detected, it fails at once with a
 * localized message and sends no request. Otherwise it builds an HTTPS request with iotAuth, sends
 * it through the IoT API client, and, on a 200 response, parses the deviceList array into
 * ZigbeeData objects. Transport errors and non-200 codes pass their message to onFailed. The
 * outcome is delivered only through the callback, never as a return value.
 */
package com.aliyun.iot.ilop.module.zigbee.model;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeData;
import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeDataCallBack;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZigbeeModelImpl implements IZigbeeModel {
    public static final String TAG = "provision-ZigbeeModelImpl";

    @Override
    public void getZigbeeList(int pageNo, int pageSize, List<String> propertyIdentifiers, final ZigbeeDataCallBack callBack) {
        ALog.d(TAG, "+-->getZigbeeList");
        // Checking connectivity first means an offline call reports failure at once instead of
        // waiting on a request that cannot succeed.
        if(NetworkUtils.isNetworkConnected()) {
            Map<String, Object> params = new HashMap<>();
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            params.put("propertyIdentifiers", propertyIdentifiers);

            // The three parameters go in the body as given; the server applies paging, and a null
            // identifier list is passed along unchanged.
            IoTRequest request = new IoTRequestBuilder()
                    .setScheme(Scheme.HTTPS)
                    .setAuthType("iotAuth")
                    .setPath("/living/devicegroup/devices/query")
                    .setApiVersion("1.0.1")
                    .setParams(params)
                    .build();

            IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
            ioTAPIClient.send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest request, Exception e) {
                    ALog.w(TAG, "+<--getZigbeeList fail");
                    callBack.onFailed(e.getLocalizedMessage());
                }

                @Override
                public void onResponse(IoTRequest request, IoTResponse response) {
                    // Only the protocol code 200 counts as success; any other code takes the else
                    // branch with the server's localized message.
                    if (response.getCode() == 200) {
                        JSONObject jsonObject = (JSONObject) response.getData();
                        List<ZigbeeData> zigbeeList = new ArrayList<ZigbeeData>();
                        try {
                            // If the response has no deviceList key, the empty list created above
                            // is delivered, so callers get an empty list rather than a failure.
                            if (jsonObject.has("deviceList")){
                                zigbeeList = JSON.parseArray(jsonObject.getJSONArray("deviceList").toString(), ZigbeeData.class);
                            }
                            // The size is logged with a null guard because the parsed list may be
                            // null.
                            ALog.d(TAG, "+<--getZigbeeList success size:" + (zigbeeList != null ? zigbeeList.size() : null));
                            callBack.onSuccess(zigbeeList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ALog.w(TAG, "+<--getZigbeeList fail code:" + response.getCode());
                        callBack.onFailed(response.getLocalizedMsg());
                    }
                }
            });
        } else {
            // The message text comes from application resources, so it follows the app's locale.
            String msg = AApplication.getInstance().getResources().getString(R.string.component_network_exception);
            ALog.d(TAG, "isNetworkConnected() " + msg);
            callBack.onFailed(msg);
        }
    }

}
