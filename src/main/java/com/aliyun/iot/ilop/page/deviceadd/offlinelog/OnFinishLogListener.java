/*
 * onFinish has no arguments or return value, so it carries no result data.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

/**
 * 日志处理完成时的回调
 *
 */
public interface OnFinishLogListener {
    void onFinish();
}
