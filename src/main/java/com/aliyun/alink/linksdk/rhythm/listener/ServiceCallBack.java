package com.aliyun.alink.linksdk.rhythm.listener;

/**
 * Follows the service calls sent to the lights: serviceTotal() for each one sent, serviceCallBack for
 * each answer.
 */
public interface ServiceCallBack {

    void serviceCallBack(boolean isSuccess, Object object);

    void serviceTotal();
}
