package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/**
 * The result of a device or group request. Once the cloud answered, isSuccess is true and the data its answer as
 * JSON text ({"code":..,"data":..,"message":..}, the code 200 when it did what was asked) unless the method says
 * otherwise; a request that did not get through fails with a CommonError.
 */
public interface IPanelCallback {
    void onComplete(boolean isSuccess, Object data);
}
