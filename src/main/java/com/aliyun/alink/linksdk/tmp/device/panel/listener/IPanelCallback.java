package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/**
 * The result of a device or group request. On success the data is the cloud's answer as JSON text
 * ({"code":200,"data":..,"message":..}) unless the method says otherwise; on failure a CommonError.
 */
public interface IPanelCallback {
    void onComplete(boolean isSuccess, Object data);
}
