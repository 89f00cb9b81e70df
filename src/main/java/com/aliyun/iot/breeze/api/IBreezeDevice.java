package com.aliyun.iot.breeze.api;

import com.aliyun.iot.ble.IChannel;

/**
 * A connected Breeze device as callers use it: send data (with or without awaiting the reply)
 * and receive the messages it reports.
 */
public interface IBreezeDevice {

    interface OnMessageCallback {
        void onMessage(byte[] payload);
    }

    interface ResponseCallback {
        void onResponse(int code, byte[] payload);
    }

    void sendMessage(byte[] data, ResponseCallback cb);

    void sendMessage(byte[] data, ResponseCallback cb, SendConfig sendConfig);

    void sendMessage(byte[] data, IChannel.OperationCallback cb);

    void sendMessage(byte[] data, IChannel.OperationCallback cb, SendConfig sendConfig);

    boolean ready();

    void addOnMessageCallback(OnMessageCallback onMessageCallback);

    void removeOnMessageCallback(OnMessageCallback onMessageCallback);
}
