package com.aliyun.alink.linksdk.tmp.component.cloud;

import com.aliyun.alink.linksdk.tools.AError;

/** The answer of a cloud query about a device. */
public interface ICloudProxyListener {
    void onFailure(String iotId, AError error);

    void onResponse(String iotId, Object payload);
}
