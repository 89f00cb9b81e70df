/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.beans;

/** How the stream reaches the phone. */
public enum StreamConnectType {
    Unknown(0), Relay(1), P2P(2), Local(3);

    private final int value;

    StreamConnectType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
