package com.aliyun.iot.ilop.page.bind;

/**
 * 链路UT配网的回调
 */
public interface LinkUTBindingCallBack {
    /**
     * 1 触发链路UT配网
     */
    void doBinding();

    /**
     * 2 链路UT配网中
     */
    void enBinding();

    /**
     * 3 链路UT配网成功
     */
    void onSuccess();

    /**
     * 4 链路UT配网失败
     */
    void onFailed(String code, String msg);
}
