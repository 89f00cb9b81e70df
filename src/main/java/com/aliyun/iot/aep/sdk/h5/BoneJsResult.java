package com.aliyun.iot.aep.sdk.h5;

/**
 * The answer to a page's alert or confirm dialog.
 */
public interface BoneJsResult {

    void cancel();

    void confirm();
}
