/*
 * Keeps the account's region as Gson JSON in a private preferences file. The JSON is read back and
 * parsed on every getStoredRegion call rather than cached, so every getter sees the latest write.
 * setRegionInfo is the only write path: it stores or removes the JSON, then calls each registered
 * listener synchronously. queryLoginRegion fetches a region through the API client and feeds it
 * into that path, and setRegionChina does the same with fixed China endpoints. Storing and reading
 * need AApplication's instance and do nothing, or answer null, before it exists.
 */
package com.aliyun.iot.aep.sdk.framework.region;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.base.ApiDataCallBack;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The region the account lives in: stored across launches, its endpoints used by the API client,
 * its changes told to the listeners.
 */
public class RegionManager {

    public static final String CHINA_REGION_ID = "cn-shanghai";

    private static final String SP_NAME = "region_manager";
    private static final String SP_KEY_REGION = "stored_region";

    public interface IRegionChangeListener {
        void onRegionChange(RegionInfo2 current);
    }

    /**
     * CopyOnWriteArrayList lets a listener register or unregister while setRegionInfo is looping.
     * The loop keeps seeing the list as it was when the loop began.
     */
    private static final List<IRegionChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile makes a value set on one thread visible to readers on other threads; the flag
     * starts true.
     */
    private static volatile boolean interceptOA = true;

    /**
     * This assumes the instance exists, so callers check it for null first.
     */
    private static SharedPreferences preferences() {
        return AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when no region was stored.
     */
    public static RegionInfo2 getStoredRegion() {
        if (AApplication.getInstance() == null) {
            return null;
        }
        String json = preferences().getString(SP_KEY_REGION, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A new object is parsed on each call, so changing its fields does not change what is
        // stored.
        return new Gson().fromJson(json, RegionInfo2.class);
    }

    public static String getStoredShortRegionId() {
        RegionInfo2 region = getStoredRegion();
        return region == null ? null : region.shortRegionId;
    }

    public static String getStoredMqttAddress() {
        RegionInfo2 region = getStoredRegion();
        return region == null ? null : region.mqttEndpoint;
    }

    /**
     * With no region stored, the China region counts.
     */
    public static boolean isChinaRegion() {
        RegionInfo2 region = getStoredRegion();
        // A stored regionId of ap-southeast-1 gives false. An empty regionId gives true, the same
        // as when nothing is stored.
        return region == null || TextUtils.isEmpty(region.regionId) || CHINA_REGION_ID.equals(region.regionId);
    }

    /**
     * Stores the region (null clears it) and tells the listeners.
     */
    public static void setRegionInfo(RegionInfo2 regionInfo) {
        if (AApplication.getInstance() == null) {
            return;
        }
        if (regionInfo == null) {
            // Once the key is removed, getStoredRegion answers null, and the listeners are told
            // null.
            preferences().edit().remove(SP_KEY_REGION).apply();
        } else {
            preferences().edit().putString(SP_KEY_REGION, new Gson().toJson(regionInfo)).apply();
        }
        // Listeners run on whatever thread called setRegionInfo. For queryLoginRegion, that is the
        // thread the API client delivers its response on.
        for (IRegionChangeListener listener : listeners) {
            listener.onRegionChange(regionInfo);
        }
    }

    public static void registerRegionChangeListener(IRegionChangeListener listener) {
        // A listener already in the list is not added twice, so it is called once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterRegionChangeListener(IRegionChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Whether the account pages follow the stored region (true) or keep the region a page set.
     */
    public static void setInterceptOA(boolean intercept) {
        interceptOA = intercept;
    }

    public static boolean isInterceptOA() {
        return interceptOA;
    }

    public static void setRegionChina(ApiDataCallBack callBack) {
        // Only the id, the name and the two gateway endpoints are filled. shortRegionId,
        // mqttEndpoint and pushChannelEndpoint stay null, so getStoredShortRegionId and
        // getStoredMqttAddress answer null afterwards.
        RegionInfo2 info = new RegionInfo2();
        info.regionId = CHINA_REGION_ID;
        info.regionEnglishName = "China";
        info.apiGatewayEndpoint = "cn-shanghai.api-iot.aliyuncs.com";
        info.oaApiGatewayEndpoint = "living-account.cn-shanghai.aliyuncs.com";
        setRegionInfo(info);
        // This callback runs synchronously on the caller's thread, unlike queryLoginRegion's
        // callbacks, which are posted to the main thread.
        if (callBack != null) {
            callBack.onSuccess(info);
        }
    }

    /**
     * Asks the cloud which region an account belongs to (by "PHONE" or "EMAIL"), stores it and
     * answers it on the main thread.
     */
    public static void queryLoginRegion(String type, String account, String countryCode, final ApiDataCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("account", account);
        params.put("countryCode", countryCode);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/account/region/get")
                .setApiVersion("1.0.5")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, final Exception e) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            // A transport failure is reported with code 0; a null exception gives
                            // an empty message.
                            callBack.onFail(0, e == null ? "" : e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, final IoTResponse response) {
                // A region is read only from a 200 response that has data, whose text is parsed as
                // RegionInfo2 JSON. Any other code, or missing data, leaves region null.
                final RegionInfo2 region = response.getCode() == 200 && response.getData() != null
                        ? new Gson().fromJson(response.getData().toString(), RegionInfo2.class) : null;
                if (region != null) {
                    // The region is stored before the callback is posted, so code in onSuccess
                    // already finds it through getStoredRegion.
                    setRegionInfo(region);
                }
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }
                        if (region != null) {
                            callBack.onSuccess(region);
                        } else {
                            // A 200 response without data also ends here and is reported as a
                            // failure with code 200.
                            callBack.onFail(response.getCode(), response.getLocalizedMsg());
                        }
                    }
                });
            }
        });
    }
}
