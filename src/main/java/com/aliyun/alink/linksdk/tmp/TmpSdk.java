package com.aliyun.alink.linksdk.tmp;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.component.cloud.TmpCloudProxy;
import com.aliyun.iot.aep.sdk.framework.AApplication;

/** The thing layer's entry: its device manager, its cloud proxy and the app's context. */
public class TmpSdk {
    private static final TmpCloudProxy CLOUD_PROXY = new TmpCloudProxy();

    public static DeviceManager getDeviceManager() {
        return DeviceManager.getInstance();
    }

    public static TmpCloudProxy getCloudProxy() {
        return CLOUD_PROXY;
    }

    public static Context getContext() {
        return AApplication.getInstance();
    }
}
