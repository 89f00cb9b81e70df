/*
 * Wraps one IBreezeDevice that MixBleDelegate creates it with, and MixBleDelegate calls
 * onConnectionStateChange for each change of that device. Sends go through the wrapped device,
 * with the caller's callbacks adapted by wrap. newMessage and sendMessage(MixMessage) cast to
 * BreezeDevice, while getDescriptor checks the class first.
 */
package com.aliyun.iot.breeze.mix;

import com.aliyun.iot.breeze.BreezeDevice;
import com.aliyun.iot.breeze.BreezeDeviceDescriptor;
import com.aliyun.iot.breeze.api.IBreezeDevice;

/**
 * An opened Breeze device: messages to it and its answers, the messages it sends on its own, and
 * the later changes of its connection.
 */
public class MixBleDevice {

    public interface OnMessageCallback {
        void onMessage(byte[] payload);
    }

    public interface ResponseCallback {
        void onResponse(int code, byte[] payload);
    }

    private final IBreezeDevice breezeDevice;
    /**
     * Volatile because it is set by the app and read on whatever thread connection changes arrive;
     * one listener, replaced on each set.
     */
    private volatile ConnectStateChangeCallback stateChangeListener;

    public MixBleDevice(IBreezeDevice breezeDevice) {
        this.breezeDevice = breezeDevice;
    }

    public IBreezeDevice getBreezeDevice() {
        return breezeDevice;
    }

    public BreezeDeviceDescriptor getDescriptor() {
        // Null when the wrapped device is not a BreezeDevice.
        return breezeDevice instanceof BreezeDevice ? ((BreezeDevice) breezeDevice).getDescriptor() : null;
    }

    public boolean ready() {
        return breezeDevice.ready();
    }

    public MixMessage newMessage(boolean encrypt, int msgType, byte[] payload) {
        // The cast needs a BreezeDevice; another IBreezeDevice throws ClassCastException here.
        return new MixMessage(((BreezeDevice) breezeDevice).newMessage(encrypt, msgType, payload));
    }

    public void sendMessage(MixMessage message, final ResponseCallback callback) {
        ((BreezeDevice) breezeDevice).sendMessage(message.getBreezeMessage(), wrap(callback));
    }

    public void sendMessage(byte[] data, ResponseCallback callback) {
        breezeDevice.sendMessage(data, wrap(callback));
    }

    public void setDeviceStateChangeListener(ConnectStateChangeCallback listener) {
        this.stateChangeListener = listener;
    }

    void onConnectionStateChange(int status, int newState) {
        // Read once into a local so a concurrent set to null between the check and the call cannot
        // reach the call.
        ConnectStateChangeCallback listener = stateChangeListener;
        if (listener != null) {
            listener.onConnectionStateChange(status, newState);
        }
    }

    private static IBreezeDevice.ResponseCallback wrap(final ResponseCallback callback) {
        return new IBreezeDevice.ResponseCallback() {
            @Override
            public void onResponse(int code, byte[] payload) {
                // With a null callback the send still happens and the answer is dropped.
                if (callback != null) {
                    callback.onResponse(code, payload);
                }
            }
        };
    }

    @Override
    public String toString() {
        return "MixBleDevice{" + breezeDevice + "}";
    }
}
