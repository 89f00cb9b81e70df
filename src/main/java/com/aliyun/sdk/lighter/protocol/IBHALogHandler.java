/*
 * Takes log lines at the debug, error, info and warning levels, each with or without a tag;
 * loggable gives a yes-or-no answer.
 */
package com.aliyun.sdk.lighter.protocol;

/**
 * Where the runtime's log lines go.
 */
public interface IBHALogHandler {
    void logd(String msg);

    void loge(String msg);

    void logi(String msg);

    void logw(String msg);

    void logd(String tag, String msg);

    void loge(String tag, String msg);

    void logi(String tag, String msg);

    void logw(String tag, String msg);

    boolean loggable();
}
