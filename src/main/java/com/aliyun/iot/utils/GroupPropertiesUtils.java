/*
 * Sets properties on a device group off the calling thread, choosing the request shape from the
 * main device's thing model. The TSL for mainDevIotId comes from DeviceShadowMgr. If its
 * data.services array holds a service whose identifier is CommonService, the params are rewrapped
 * into a CommonService call through invokeGroupService; otherwise they go unchanged to
 * setGroupProperties. This class calls the callback only on an exception; otherwise the callback
 * is handed to the PanelGroup call.
 */
package com.aliyun.iot.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DeviceShadowMgr;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;

public class GroupPropertiesUtils {
    public static final String TAG = "GroupPropertiesUtils";

    /**
     * 在线程池中执行
     */
    public static void setGroupProperties(final PanelGroup receiver, final String mainDevIotId, final String params, final IPanelCallback callback, final PanelMethodExtraData extraData) {
            ALog.d(TAG, "params:" + params + " mainDevIotId:" + mainDevIotId);
            // Returns at once while the work runs on the shared AsyncTask pool, so receiver and
            // callback are used from a background thread.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        /**
                         * 如果主设备有 CommonService 模块 则使用CommonService的模块透传属性. 否则使用原始的透传属性
                         */
                        String mainDevTsl = DeviceShadowMgr.getInstance().getTsl(mainDevIotId);
                        // A missing TSL, data object or services array leaves the flag false,
                        // which falls back to plain setGroupProperties.
                        JSONObject jsonMainDevTslObj = JSON.parseObject(mainDevTsl);
                        JSONObject jsonMainDevTslDataObj = jsonMainDevTslObj != null ? jsonMainDevTslObj.getJSONObject("data") : null;
                        JSONArray jsonMainDevTslDataService = jsonMainDevTslDataObj != null? jsonMainDevTslDataObj.getJSONArray("services") : null;
                        boolean isMainHasCommonService = false;
                        if (jsonMainDevTslDataService != null) {
                            int length = jsonMainDevTslDataService.size();
                            for (int i=0; i< length; i++) {
                                JSONObject serviceObj = (JSONObject)jsonMainDevTslDataService.get(i);
                                // Null entries get an empty identifier and are skipped, and the
                                // match ignores case.
                                String identifer = serviceObj != null? serviceObj.getString("identifier") : "";
                                if (!TextUtils.isEmpty(identifer) && identifer.equalsIgnoreCase("CommonService")) {
                                    isMainHasCommonService = true;
                                    break;
                                }
                            }
                        }

                        if (isMainHasCommonService) {
                            // Example: {"items":{"a":1},"k":2} becomes an object with k:2,
                            // identifier CommonService and args {params:"{\"a\":1}", method:0,
                            // flag:0}; the items object travels as a JSON string, not as a nested
                            // object.
                            JSONObject jsonParams = JSON.parseObject(params);
                            // Params without an items object make items null, so items.toString()
                            // throws and the catch reports the failure.
                            JSONObject items = jsonParams.getJSONObject("items");
                            jsonParams.remove("items");
                            JSONObject args = new JSONObject();
                            args.put("params", items.toString());
                            args.put("method", 0);
                            args.put("flag", 0);
                            jsonParams.put("args", args);
                            jsonParams.put("identifier" , "CommonService");

                            receiver.invokeGroupService(jsonParams.toString(), callback , extraData);
                        } else {
                            receiver.setGroupProperties(params, callback, extraData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors, a missing items object and exceptions from the PanelGroup
                        // call all end here as onComplete(false, e); with a null callback only the
                        // stack trace is printed.
                        if (callback != null) {
                            callback.onComplete(false, e);
                        }
                    }
                }
            });
    }
}
