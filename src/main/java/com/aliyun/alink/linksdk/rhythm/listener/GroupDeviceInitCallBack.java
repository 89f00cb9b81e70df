package com.aliyun.alink.linksdk.rhythm.listener;

/**
 * Whether the lights of a group are ready for rhythm control.
 */
public interface GroupDeviceInitCallBack {

    void initSuccess();

    void initFailure(String error);
}
