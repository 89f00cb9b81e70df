/*
 * Receives a bind result: device identifiers and route, or a failure flag and message.
 */
package com.aliyun.iot.ilop.module.find.data;

public interface OnBindListener {

    void onSuccess(String iotId, String productKey, String deviceName, String pageRouterUrl);

    void onFailed(String flag, String message);

}
