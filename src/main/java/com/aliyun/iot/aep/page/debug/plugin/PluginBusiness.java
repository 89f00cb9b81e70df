/*
 * Wraps two cloud API queries behind one shared instance: listing the user's bound devices, and
 * listing plugin versions for a product key. A third method pushes a chosen plugin version into
 * the RN initialization helper. Both queries build an HTTPS iotAuth request through requestBuild
 * and send it through sendRequest, which maps a response code of 200 to onSuccess with the raw
 * data and everything else to onFail. The public methods then parse the data with fastjson and
 * post the outcome to the UI thread, so callers can update views directly. The class keeps no
 * mutable state.
 */
package com.aliyun.iot.aep.page.debug.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.page.rn.InitializationHelper;
import com.aliyun.iot.aep.page.debug.coap.data.DeviceBindData;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginBusiness {
    public static final String TAG = "PluginBusiness";

    /**
     * Log prefixes for exceptions, for results coming back and for outgoing parameters.
     */
    public final static String FLEX_EXCEPTION = "[exception]----->";
    public final static String FLEX_CALL = "<-----";
    public final static String FLEX_PARAMS = "----->";

    public final static String PLUGIN_VERSION = "1.0.0";
    /**
     * API version and path of the plugin-version listing endpoint that getPluginInfo calls.
     */
    public final static String PLUGIN_PATH = "/open/app/mobile/plugin/version/list/by/alias/get";

    /**
     * Created when the class loads; getInstance hands out this same object.
     */
    public static final PluginBusiness instance = new PluginBusiness();

    public static PluginBusiness getInstance() {
        return instance;
    }

    /**
     * Every request uses HTTPS and the iotAuth auth type; only the path, API version and params
     * differ between calls.
     */
    private IoTRequest requestBuild(String path, String version, Map<String, Object> params) {
        return new IoTRequestBuilder().setScheme(Scheme.HTTPS).setAuthType("iotAuth").setPath(path).setApiVersion(version).setParams(params).build();
    }

    /**
     * Builds a new client for each call and adapts the SDK's IoTCallback to IPluginCallBack. It
     * does not switch threads; the public methods below post their results to the UI thread
     * themselves.
     */
    private void sendRequest(String path, String version, Map<String, Object> params, final IPluginCallBack callBack) {
        new IoTAPIClientFactory().getClient().send(requestBuild(path, version, params), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.w(TAG, FLEX_CALL + "sendRequest fail");
                // A transport failure has no server code, so -1 is reported together with the
                // exception's message.
                callBack.onFail(-1, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String msg = ioTResponse.getLocalizedMsg();
                Object data = ioTResponse.getData();

                String log = "code :" + code + "localizedMsg :" + msg + "data :" + String.valueOf(data);
                ALog.d(TAG, FLEX_CALL + log);
                // Only code 200 counts as success, and its data is passed through unparsed; for
                // example, a 401 response goes to onFail with the server's localized message.
                if (code == 200) {
                    callBack.onSuccess(data);
                } else {
                    callBack.onFail(ioTResponse.getCode(), ioTResponse.getLocalizedMsg());
                }
            }
        });
    }


    /**
     * Queries the bound-device endpoint with paging and filter params supplied by the caller, and
     * delivers either a List of DeviceBindData or null.
     */
    public void getAllBindDevice(final Map<String, Object> map, final IPluginUICallBack callBack) {
        if (null == map) {
            ALog.e(TAG, FLEX_EXCEPTION + "params map is empty");
        }
        if (null == callBack) {
            ALog.e(TAG, FLEX_EXCEPTION + "getAllBindDevice IPluginUICallBack callBack is empty");
        }
        ALog.d(TAG, FLEX_PARAMS + map.toString());
        String apiVersion = "1.0.1";
        String apiPath = "/living/devicegroup/devices/query";
        sendRequest(apiPath, apiVersion, map, new IPluginCallBack() {
            @Override
            public void onSuccess(Object o) {
                ALog.w(TAG, "getAllBindDevice success");

                List<DeviceBindData> deviceBindDataList = null;
                JSONArray jsonArray = null;
                // The success payload is cast to an org.json JSONObject, and its deviceList array
                // is re-serialized so fastjson can parse it into DeviceBindData objects.
                JSONObject jsonObject = (JSONObject) o;
                if (jsonObject.has("deviceList")) {
                    try {
                        jsonArray = jsonObject.getJSONArray("deviceList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    deviceBindDataList = JSON.parseArray(jsonArray.toString(), DeviceBindData.class);
                }
                // When the response has no deviceList key, the UI callback receives null, which
                // PluginDebugActivity treats as having no devices.
                final List finalDeviceBindDataList = deviceBindDataList;
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(finalDeviceBindDataList);
                    }
                });
            }

            @Override
            public void onFail(final int code, final String msg) {
                ALog.w(TAG, "getAllBindDevice fail");
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(code, msg);
                    }
                });
            }
        });
    }

    /**
     * Asks for the first page of at most ten plugin versions for product key pk. An empty pk or a
     * null callback only logs and returns, so no request is sent and no callback fires.
     */
    public void getPluginInfo(String pk, final IPluginCallBack callBack) {
        if (TextUtils.isEmpty(pk)) {
            ALog.e(TAG, FLEX_EXCEPTION + "this device is not pk");
            return;
        }

        if (null == callBack) {
            ALog.e(TAG, FLEX_EXCEPTION + "getPluginInfo IPluginUICallBack callBack is empty");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("alias", pk);
        // Filters by the configured environment and by the bone-aep-rn runtime at a fixed runtime
        // version string.
        map.put("pluginEnv", GlobalConfig.getInstance().getBoneEnv());
        map.put("runtimes", Collections.singletonList("bone-aep-rn"));
        map.put("runtimeVersion", "0.59");
        map.put("pageNo", 1);
        map.put("pageSize", 10);
        ALog.d(TAG, FLEX_PARAMS + map.toString());
        sendRequest(PLUGIN_PATH, PLUGIN_VERSION, map, new IPluginCallBack() {
            @Override
            public void onSuccess(final Object o) {
                // Parsing runs inside the UI-thread runnable, reading the response data's toString
                // as a JSON array of PluginData.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<PluginData> pageListString = JSON.parseArray(o.toString(), PluginData.class);
                        callBack.onSuccess(pageListString);
                    }
                });
            }

            @Override
            public void onFail(final int code, final String msg) {
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(code, msg);
                    }
                });
            }
        });

    }


    /**
     * Passes the chosen version to InitializationHelper, keyed by product key; PluginDebugActivity
     * passes the versionId here, not the version string.
     */
    public void setPluginVersion(String pk, String version) {
        Log.w(TAG, FLEX_PARAMS + "setPluginVersion info pk: " + pk + "version: " + version);
        InitializationHelper.setPluginVersion(pk, version);
    }
}
