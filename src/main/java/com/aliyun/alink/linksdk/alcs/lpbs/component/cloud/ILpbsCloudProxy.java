package com.aliyun.alink.linksdk.alcs.lpbs.component.cloud;

/** A bridge's requests to the cloud. */
public interface ILpbsCloudProxy {
    void requestCloud(String path, Object params, ILpbsCloudProxyListener listener);
}
