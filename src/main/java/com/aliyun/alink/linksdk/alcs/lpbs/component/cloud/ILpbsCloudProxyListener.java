package com.aliyun.alink.linksdk.alcs.lpbs.component.cloud;

/** The answer of a bridge's cloud request: code 0 and the data, or the failure. */
public interface ILpbsCloudProxyListener {
    void onComplete(int errorCode, Object resultData);
}
