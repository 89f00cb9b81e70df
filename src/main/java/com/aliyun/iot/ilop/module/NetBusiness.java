/*
 * Static helpers that load device-add catalog data: a product list per category, gateway devices
 * in the selected home, and root and child category lists. Every method except getZigbeeList first
 * checks connectivity. When offline, it passes the localized network-exception text to the
 * caller's failure callback. The two category methods answer from CategoryManager's local lists
 * when no user is logged in, and only call the cloud API after login. Remote replies are parsed
 * with fastjson into the caller's data classes. Transport, status and parse failures in these
 * three methods report an empty message.
 */
package com.aliyun.iot.ilop.module;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.base.ApiDataCallBack;
import com.aliyun.iot.data.find.DeviceData;
import com.aliyun.iot.ilop.module.device.data.DeviceDataCallBack;
import com.aliyun.iot.ilop.module.manual.data.ManualRightData;
import com.aliyun.iot.ilop.module.manual.data.ManualRightDataCallBack;
import com.aliyun.iot.ilop.module.manual.data.ManualRootData;
import com.aliyun.iot.ilop.module.manual.data.ManualRootDataCallBack;
import com.aliyun.iot.ilop.module.utils.CategoryManager;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.device.response.UserDeviceQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.network.BaseApiClient;
import com.aliyun.iot.utils.NetworkUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBusiness {
    public static final String TAG = "provision-NetBusiness";

    /**
     * Arrow markers for log lines; requestProductList prefixes its result logs with
     * PREFIX_CALL_RESULT.
     */
    public final static String PREFIX_CALL = "+-->";
    public final static String PREFIX_CALL_RESULT = "+<--";
    public final static String PREFIX_CALLED = "-->+";
    public final static String PREFIX_CALLED_RESULT = "<--+";
    public static final String ROOT_TAG = "provision-";

    /**
     * Sends categoryKey, pageNo and pageSize over HTTPS with the "iotAuth" auth type. Only a 200
     * reply whose data holds an "items" array reaches onSuccess. Every other outcome calls
     * onFailed with an empty string, except the offline case.
     */
    public static void requestProductList(String categoryKey, int pageNo, int pageSize, final DeviceDataCallBack callBack) {
        if (NetworkUtils.isNetworkConnected()) {
            String auth = "iotAuth";
            IoTRequest request = new IoTRequestBuilder()
                    .setPath("/awss/enrollee/product/list").setApiVersion("1.0.7")
                    .setScheme(Scheme.HTTPS)
                    .addParam("categoryKey", categoryKey)
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .setAuthType(auth)
                    .build();
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    ALog.e(TAG, "requestProductList onFailure");
                    callBack.onFailed("");
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    int code = ioTResponse.getCode();
                    Object data = ioTResponse.getData();
                    String msg = "requestDistributionGuide onResponse. code:" + code + " data:" + GsonUtils.toJson(data) + " message:" + ioTResponse.getMessage();
                    if (code == 200) {
                        ALog.d(TAG, "requestProductList:" + PREFIX_CALL_RESULT + msg);
                        // The cast assumes the client hands back an org.json JSONObject for this
                        // API; a missing "items" key makes getJSONArray throw JSONException, which
                        // the catch turns into a failure.
                        JSONObject jsonObject = (JSONObject) data;
                        try {
                            List<DeviceData> findDeviceModels = JSON.parseArray(jsonObject.getJSONArray("items").toString(), DeviceData.class);
                            callBack.onSuccess(findDeviceModels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailed("");
                        }
                    } else {
                        ALog.w(TAG, "requestProductList:" + PREFIX_CALL_RESULT + msg);
                        callBack.onFailed("");
                    }
                }
            });
        } else {

            // Offline is the only path in this method that gives the callback a non-empty,
            // user-facing message.
            callBack.onFailed(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
        }
    }

    /**
     * Queries devices of type "GATEWAY" in the home currently cached as selected, with the given
     * paging. There is no connectivity check here. If IUserDeviceModule is not registered, nothing
     * is sent and the callback is not invoked.
     */
    public static void getZigbeeList(int pageNo, int pageSize, ApiCallBack<UserDeviceQueryResponse> callBack) {
        IUserDeviceModule moduleApi = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (moduleApi != null) {
            moduleApi.userDevcieQuery("GATEWAY", UserHomeCachHelper.userSelectHomeId(), null, null, pageNo, pageSize, callBack);
        }
    }

    public static void requestGategoryNextRequest(Long superId, String key, ManualRightDataCallBack callBack) {
        if (NetworkUtils.isNetworkConnected()) {
            Map<String, Object> param = new HashMap<>();
            // superId is sent as text; a null Long becomes the string "null".
            param.put("superId", superId + "");
            // Logged-out users get the locally held children of superId instead of a remote call.
            // A null or empty local list counts as a failure.
            if (!LoginBusiness.isLogin()) {
                List<ManualRightData> manualRightDataArrayList = CategoryManager.getCategoryChildList(String.valueOf(superId));
                if (manualRightDataArrayList != null && manualRightDataArrayList.size() != 0) {
                    callBack.onRightSuccess(manualRightDataArrayList);
                } else {
                    callBack.onRightFailed("");

                }
                // Returning here keeps the remote request from also firing after the local answer
                // was delivered.
                return;
            }
            BaseApiClient.send("/living/awss/enrollee/category/child/list", "1.0.2", param, new ApiDataCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    callBack.onRightFailed("");

                }

                @Override
                public void onSuccess(Object data) {
                    if (data != null) {
                        try {
                            // The payload's string form is first parsed as a generic fastjson
                            // array, so a non-array payload throws here and goes through onFail
                            // like any other error.
                            List<ManualRightData> manualRightDataArrayList = JSON.parseArray(JSON.parseArray(data.toString()).toString(), ManualRightData.class);
                            callBack.onRightSuccess(manualRightDataArrayList);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ALog.d(TAG, "json error");
                            // Calling onFail routes parse errors and null data into the same
                            // onRightFailed("") path as a transport failure.
                            onFail(0, "json error");
                        }
                    } else {
                        onFail(0, "");
                    }
                }
            });
        } else {
            callBack.onRightFailed(AApplication.getInstance().getResources().getString(R.string.component_network_exception));
        }
    }

    /**
     * Returns the top-level categories: CategoryManager's parent list when logged out, or the
     * cloud root-list API when logged in. A null or empty local list, a transport failure or a
     * non-200 code all end in onFail with an empty message. The request object is built before the
     * login check but is only sent on the logged-in branch.
     */
    public static void sendGategoryRootRequest(final ManualRootDataCallBack callBack) {
        if (NetworkUtils.isNetworkConnected()) {
            final IoTRequest request = new IoTRequestBuilder()
                    .setScheme(Scheme.HTTPS)
                    .setPath("/living/awss/enrollee/category/root/list")
                    .setApiVersion("1.0.0")
                    .build();
            if (!LoginBusiness.isLogin()) {
                List<ManualRootData> manualRootDataList = CategoryManager.getCategoryParentList();
                if (manualRootDataList != null&&manualRootDataList.size()!= 0) {
                    callBack.onSuccess(manualRootDataList);
                } else {
                    callBack.onFail("");
                }
            } else {
                new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {

                        callBack.onFail("");
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        String msg = "requestDistributionGuide onResponse. code:" + ioTResponse.getCode() + " data:" + ioTResponse.getData() + " message:" + ioTResponse.getMessage();
                        if (ioTResponse.getCode() == 200) {
                            // For a 200 reply the data is expected to be an org.json JSONArray,
                            // which is re-serialized and parsed into ManualRootData items.
                            List<ManualRootData> manualRootDataList = JSON.parseArray(((JSONArray) ioTResponse.getData()).toString(), ManualRootData.class);
                            callBack.onSuccess(manualRootDataList);
                        } else {
                            ALog.e(TAG, "code: " + ioTResponse.getCode() + "msg: " + ioTResponse.getLocalizedMsg());
                            callBack.onFail("");
                        }
                    }


                });
            }
        } else {

            callBack.onFail(AApplication.getInstance().getResources().getString(R.string.component_network_exception));

        }
    }

}
