/*
 * Wraps a send-response callback, timing each breezeSend from construction to its response.
 */
package com.aliyun.iot.breeze.ut;

import com.aliyun.iot.breeze.api.IBreezeDevice;

public class UTBreezeSendCallback implements IBreezeDevice.ResponseCallback {
    public IBreezeDevice.ResponseCallback mCallback;
    public BreezeBizUtPoint mBreezeBizUtPoint;

    public UTBreezeSendCallback(IBreezeDevice.ResponseCallback callback) {
        mCallback = callback;

        mBreezeBizUtPoint = new BreezeBizUtPoint(BreezeBizUtPoint.EVENTNAME_BREEZE_SEND);
        mBreezeBizUtPoint.trackStart();
    }

    @Override
    public void onResponse(int code, byte[] data) {
        if (mCallback != null) {
            mCallback.onResponse(code, data);
        }
        // Response code 1 is recorded as error code 0; any other code is recorded as it is, so 3
        // stays 3.
        mBreezeBizUtPoint.trackEnd(code == 1 ? 0 : code);
    }
}
