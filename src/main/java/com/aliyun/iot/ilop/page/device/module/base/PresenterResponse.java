package com.aliyun.iot.ilop.page.device.module.base;

/**
 * The cloud's answer to a PresenterRequest: its code (200 is success), messages and data.
 */
public class PresenterResponse<T> {
    public int code;
    public String message;
    public String localizedMsg;
    public T data;

    @Override
    public String toString() {
        return "code:" + code + " message:" + message + " localizedMsg:" + localizedMsg + " data:" + data;
    }
}
