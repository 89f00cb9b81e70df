package com.aliyun.alink.linksdk.alcs.lpbs.component.auth;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;

/** The answer of an auth query: its data, or null when it failed. */
public interface IAuthProviderListener {
    void onComplete(PalDeviceInfo deviceInfo, Object data);
}
