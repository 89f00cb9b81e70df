/*
 * Rebuilds the saved region endpoints. getStoredRegion reads a JSON string from preferences, Gson
 * parses it into the local Region shape, and mapto copies its six fields into a RegionInfo2.
 * loadAppLanguage separately reads the saved app language from its own preferences file.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.base.BaseModelAppHolder;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.network.BaseResponse;
import com.google.gson.Gson;

public class RegionUtils {
    public static final String TAG = "RegionUtils";
    public static final String SP_REGION_INFO = "sp_region_information";

    public static RegionInfo2 getStoredRegion() {
        ILog.d(TAG, "getStoredRegion");
        String region = SpUtil.getForceString(BaseModelAppHolder.getInstance().getApplication(), SP_REGION_INFO);
        Gson gson = new Gson();
        ILog.d(TAG, "getStoredRegion:" + region);
        // Gson yields null for a null or empty stored string, which mapto turns into an empty
        // RegionInfo2, so this does not return null; malformed JSON makes Gson throw instead.
        return mapto(gson.fromJson(region, Region.class));
    }

    public static String loadAppLanguage() {
        SharedPreferences sp = AApplication.getInstance().getSharedPreferences("Language", Context.MODE_PRIVATE);
        // Returns an empty string when no language has been saved under this key.
        String language = sp.getString("language", "");
        ILog.d(TAG, "load language success, language:" + language);
        return language;
    }

    /**
     * Its field names mirror the stored JSON keys; only these six fields reach RegionInfo2, and
     * nothing inherited from BaseResponse is copied.
     */
    public static class Region extends BaseResponse {
        public String apiGatewayEndpoint;
        public String mqttEndpoint;
        public String oaApiGatewayEndpoint;
        public String pushChannelEndpoint;
        public String regionEnglishName;
        public String regionId;
    }

    /**
     * Null input yields a RegionInfo2 with every field left at its default rather than null.
     */
    public static RegionInfo2 mapto(Region region) {
        RegionInfo2 regionEntity = new RegionInfo2();
        if (region == null) {
            return regionEntity;
        }
        regionEntity.apiGatewayEndpoint = region.apiGatewayEndpoint;
        regionEntity.mqttEndpoint = region.mqttEndpoint;
        regionEntity.oaApiGatewayEndpoint = region.oaApiGatewayEndpoint;
        regionEntity.pushChannelEndpoint = region.pushChannelEndpoint;
        regionEntity.regionEnglishName = region.regionEnglishName;
        regionEntity.regionId = region.regionId;
        return regionEntity;
    }
}
