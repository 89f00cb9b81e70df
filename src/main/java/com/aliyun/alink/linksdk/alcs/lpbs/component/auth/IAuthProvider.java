package com.aliyun.alink.linksdk.alcs.lpbs.component.auth;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;

/** Answers a bridge's auth queries (session keys, access credentials) from the cloud. */
public interface IAuthProvider {
    void queryAuthInfo(PalDeviceInfo deviceInfo, String authPath, Object params, IAuthProviderListener listener);
}
