/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.audio;

/** A talk's failure. */
public class LiveIntercomException extends Exception {
    private final int code;

    public LiveIntercomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
