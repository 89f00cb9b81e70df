/*
 * Caches device lists per local group id in a private SharedPreferences file. Each list is stored
 * as a JSON string under the group id as key. getSp creates the preferences lazily and shares them
 * with both the save and the load method.
 */
package com.aliyun.alink.linksdk.rhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.rhythm.bean.DeviceData;

import java.util.List;

public class RhythmCache {
    public static final String TAG = "RhythmSDK-cach";
    public static final String RHYTHMCACH_KEY = "RHYTHMCACH_KEY";
    /**
     * Kept in a static field, so the preferences from the first context passed in are reused for
     * every later call.
     */
    public static SharedPreferences sp = null;

    public static SharedPreferences getSp(Context context) {
        if (sp == null) {
            sp = context.getSharedPreferences(RHYTHMCACH_KEY, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static void saveDeviceList(Context context, String localGroupId, List<DeviceData> deviceList) {
        // apply writes in the background and replaces any earlier list stored under the same group
        // id.
        getSp(context).edit().putString(localGroupId, JSON.toJSONString(deviceList)).apply();
    }

    public static List<DeviceData> getDeviceList(Context context, String localGroupId) {
        String deviceStr = getSp(context).getString(localGroupId, "");
        // A missing key, an empty string and a parse failure all return null, so callers cannot
        // tell these cases apart.
        if (!TextUtils.isEmpty(deviceStr)) {
            try {
                return JSON.parseArray(deviceStr, DeviceData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }
}
