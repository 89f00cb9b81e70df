/*
 * Callback contract that reports a typed success payload, or a failure code and message.
 */
package com.aliyun.iot.aep.page.debug.plugin;

public interface IPluginCallBack<T> {

    void onSuccess(T t);

    void onFail(int code, String msg);
}
