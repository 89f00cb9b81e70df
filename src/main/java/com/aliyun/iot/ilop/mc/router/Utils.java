/*
 * Static helpers for the router code. They build productKey_deviceId cache keys, create monitor
 * records stamped with the current time, send HTTPS requests to the platform router APIs (single
 * and list, API version 1.0.1) with an appContext map, look up the app version, and check whether
 * a class can be loaded.
 */
package com.aliyun.iot.ilop.mc.router;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.mc.router.data.MonitorData;
import com.aliyun.iot.ilop.mc.router.data.RouterInfo;
import com.aliyun.iot.ilop.mc.router.data.RouterParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    public static final String TAG = "router-service";

    /**
     * Example: productKey "pk1" and deviceId "d9" give "pk1_d9". A null field appears as the text
     * "null" in the key.
     */
    public static String convertRouterInfoToKey(RouterInfo info) {
        return info.productKey + "_" + info.deviceId;
    }

    /**
     * Same form as convertRouterInfoToKey, so a request parameter and the cached info for one
     * device map to the same key.
     */
    public static String convertRouterParamToKey(RouterParam param) {
        return param.productKey + "_" + param.deviceId;
    }

    /**
     * 普通监控数据生成
     */
    public static MonitorData generatorNormalMonitorData(String errorCode, String errorMsg) {
        MonitorData monitorData = new MonitorData(errorCode, errorMsg, System.currentTimeMillis());
        return monitorData;
    }

    /**
     * 主要用于标识开始请求路由流程的标识
     */
    public static MonitorData generatorStartMonitorData() {
        // "PREPARE" and "FINISH" records bracket one routing run, with normal records in between.
        MonitorData monitorData = new MonitorData("PREPARE", "初始化路由过程链路", System.currentTimeMillis());
        return monitorData;
    }

    /**
     * 主要用于标识结束流程的标识
     */
    public static MonitorData generatorEndMonitorData() {
        MonitorData monitorData = new MonitorData("FINISH", "路由过程结束", System.currentTimeMillis());
        return monitorData;
    }

    /**
     * appKey and appVersion are read from RouterBusiness static fields at call time, so they must
     * be set before any request is built.
     */
    public static Map<String, String> getAppContext(String userId) {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", RouterBusiness.appkey);
        map.put("appVersion", RouterBusiness.appVersion);
        map.put("userId", userId);
        return map;
    }

    /**
     * 向平台请求单个设备的路由信息
     */
    public static void queryRouterService(String userId, RouterParam param, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/open/app/mobile/ilop/router/get")
                .setApiVersion("1.0.1")
                .addParam("appContext", getAppContext(userId))
                .addParam("routerParam", param.getRequestParam())
                .setScheme(Scheme.HTTPS)
                .build();
        // A new client is obtained on each call, and the response is delivered to the given
        // callback.
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /**
     * 向平台请求多个设备的路由信息
     */
    public static void queryRouterListService(String userId, List<RouterParam> params, IoTCallback callback) {
        // Holds each parameter's request form in input order. An empty params list sends an empty
        // routerParamList.
        List list = new ArrayList<>();
        for (RouterParam param : params) {
            list.add(param.getRequestParam());
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/open/app/mobile/ilop/router/getlist")
                .setApiVersion("1.0.1")
                .addParam("appContext", getAppContext(userId))
                .addParam("routerParamList", list)
                .setScheme(Scheme.HTTPS)
                .build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /**
     * 获取APP版本号
     */
    public static String getAppVersion(Context context) {
        // Returns "" when the package lookup throws.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 检测某个class是否存在
     */
    public static boolean hasClass(String className) {
        boolean hasCls = false;
        try {
            // Class.forName also initializes the class. Only exceptions are caught, so an Error
            // such as a linkage failure propagates to the caller.
            Class.forName(className);
            hasCls = true;
        } catch (ClassNotFoundException e) {
            ALog.e(TAG, "hasClss=" + e);
        } catch (Exception e) {
            ALog.e(TAG, "hasClssEx=" + e);
        }
        return hasCls;
    }
}
