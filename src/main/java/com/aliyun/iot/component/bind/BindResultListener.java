package com.aliyun.iot.component.bind;

public interface BindResultListener {
    void onBindSuccess(BindResult bindResult);

    /**
     * @param reason the error code
     * @param desc   its message
     */
    void onBindFailed(String reason, String desc);
}
