/*
 * Starts and stops device discovery for the page. DevDiscoveryService reports found devices one at
 * a time through IDevListener.onSuccess. Each one is pushed to the page as a
 * "discoverDevicesResult" event, not through the BoneCallback, which startDiscoveryWithFilter
 * never calls. stopDiscovery answers success(null) whether stopping succeeds or fails.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import com.aliyun.alink.linksdk.tmp.api.DevFoundOutputParams;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.service.DevDiscoveryService;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoneThingDiscovery extends BaseBonePlugin {

    public static final String TAG = "[Tmp]BoneThingDiscovery";

    /**
     * Builds {"result": {"devices": [{productKey, deviceName, deviceType}]}} holding one device
     * per call; deviceType comes from getModelType. Returns null only if a put throws, and the
     * event is then emitted with null.
     */
    private JSONObject getRspJson(DevFoundOutputParams params) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject rspParams = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject value = new JSONObject();

            value.put("productKey", params.getProductKey());
            value.put("deviceName", params.getDeviceName());
            value.put("deviceType", params.getModelType());
            jsonArray.put(value);

            rspParams.put("devices", jsonArray);
            jsonObject.put("result", rspParams);

            ALog.d(TAG, "getRspJson, rsp = " + jsonObject.toString());
            return jsonObject;
        } catch (Exception e) {
            ALog.d(TAG, "getRspJson, e = " + e.toString());
        }
        return null;
    }

    @MethodExported
    public void startDiscoveryWithFilter(JSONObject params, final BoneCallback callback) {
        // params go to the service unchanged; this plugin does no filtering itself.
        DevDiscoveryService.startDiscoveryWithFilter(params, new IDevListener() {
            @Override
            public void onFail(Object tag, ErrorInfo errorInfo) {
                // Failures are only logged; the page gets neither an event nor a callback.
                ALog.e(TAG, "startDiscoveryWithFilter onFail tag:" + tag + " errorInfo:" + errorInfo);
            }

            @Override
            public void onSuccess(Object tag, OutputParams returnValue) {
                ALog.d(TAG, "startDiscoveryWithFilter onSuccess tag:" + tag + " returnValue:" + returnValue);

                // Null results and OutputParams of any other type are ignored.
                if (null == returnValue || !(returnValue instanceof DevFoundOutputParams)) {
                    ALog.e(TAG, "startDiscoveryWithFilter onSuccess returnValue null or DeviFoundOutputParams not DeviFoundOutputParams");
                    return;
                }
                DevFoundOutputParams deviFoundOutputParams = (DevFoundOutputParams) returnValue;
                // Without a jsBridge the found device is dropped, not queued for later.
                if(jsBridge == null){
                    ALog.e(TAG, "startDiscoveryWithFilter onSuccess jsBridge empty");
                    return;
                }
                jsBridge.emit("discoverDevicesResult", getRspJson(deviFoundOutputParams));
            }
        });
    }

    @MethodExported
    public void stopDiscovery(JSONObject params, final BoneCallback boneCallback) {
        // The page's params are ignored; null is always passed.
        DevDiscoveryService.stopDiscovery(null, new IDevListener() {
            @Override
            public void onFail(Object tag, ErrorInfo errorInfo) {
                // Failure also reports success(null), so the page cannot tell the two outcomes
                // apart.
                boneCallback.success(null);
            }

            @Override
            public void onSuccess(Object tag, OutputParams returnValue) {
                boneCallback.success(null);
            }
        });
    }
}
