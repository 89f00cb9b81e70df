package com.aliyun.iot.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.utils.TgMeshHelper;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;

import java.util.ArrayList;
import java.util.List;

/**
 * Before a new Bluetooth-mesh control group is used, its devices take the group's settings over the
 * mesh: the devices the group's answer names for it (preUpdateIotIdMap; all devices when it names
 * none) that the mesh reaches take them, the others fail. The outcome comes on the main thread.
 */
public class PreConfigMeshUtils {
    public static final String TAG = "PreConfigMeshUtils";

    public interface PreUpdateResult {
        void updateResult(List<String> successDevices, List<String> failDevices);
    }

    public static void controlGroupDeviceListPreUpdate(String homeId, String controlGroupId, String productKey,
                                                       List<String> iotIds, String createResponse, final PreUpdateResult result) {
        List<String> toUpdate = new ArrayList<>();
        JSONObject preUpdate = null;
        try {
            JSONObject response = JSON.parseObject(createResponse);
            preUpdate = response == null ? null : response.getJSONObject("preUpdateIotIdMap");
        } catch (Exception e) {
            ILog.w(TAG, "group answer unreadable: " + e.getMessage());
        }
        if (iotIds != null) {
            for (String iotId : iotIds) {
                if (preUpdate == null || preUpdate.isEmpty() || preUpdate.containsKey(iotId)) {
                    toUpdate.add(iotId);
                }
            }
        }
        final List<String> success = new ArrayList<>();
        final List<String> fail = new ArrayList<>();
        for (String iotId : toUpdate) {
            if (TgMeshHelper.isMeshNodeReachable(iotId)) {
                success.add(iotId);
            } else {
                fail.add(iotId);
            }
        }
        ILog.d(TAG, "group " + controlGroupId + " of " + productKey + " in " + homeId + ": " + success.size() + " set, " + fail.size() + " failed");
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    result.updateResult(success, fail);
                }
            }
        });
    }
}
