/*
 * Receives a bind's outcome: at most one call per bind.
 */
package com.aliyun.iot.component.bind;

public interface BindDeviceCallBack {
    void bindSuccess(BindResult bindResult);

    void bindFailure(BindErrorCode bindErrorCode);
}
