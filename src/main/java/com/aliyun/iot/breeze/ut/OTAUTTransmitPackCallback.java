/*
 * Wraps a transfer callback, forwarding each event unchanged and timing the transfer as an
 * otaFinish event, from its first progress report to its result.
 */
package com.aliyun.iot.breeze.ut;

import com.aliyun.iot.breeze.ota.IOTAChannel;

public class OTAUTTransmitPackCallback implements IOTAChannel.ITransmitPackCallback {
    public IOTAChannel.ITransmitPackCallback mTransmitPackCallback;
    public OTAUTPoint mOTAUTPoint;
    private boolean mTrackStarted;

    public OTAUTTransmitPackCallback(IOTAChannel.ITransmitPackCallback transmitPackCallback) {
        mTransmitPackCallback = transmitPackCallback;
        mOTAUTPoint = new OTAUTPoint();
    }

    @Override
    public void onTransmitProgress(int index) {
        if (mTransmitPackCallback != null) {
            mTransmitPackCallback.onTransmitProgress(index);
        }
        // Only the first progress report starts the timer; otherwise each later report would reset
        // startTime.
        if (!mTrackStarted) {
            mTrackStarted = true;
            mOTAUTPoint.trackStart();
        }
    }

    @Override
    public void onTransmitRes(int resultCode, String resultDescription) {
        if (mTransmitPackCallback != null) {
            mTransmitPackCallback.onTransmitRes(resultCode, resultDescription);
        }
        mOTAUTPoint.trackEnd(resultCode);
        // Reset so that the next transfer's first progress report starts a new timing.
        mTrackStarted = false;
    }
}
