/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.audio.listener;

import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;

/** Hears a talk with the camera. */
public interface LiveIntercomV2Listener {
    void onTalkReady();

    void onError(LiveIntercomException e);

    void onRecordBufferReceived(byte[] buffer, int length, int sampleRateHz);

    void onRecordEnd();

    void onRecordStart();
}
