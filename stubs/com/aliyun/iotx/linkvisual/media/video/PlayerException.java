/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video;

/** A player's failure: code (the kind) and subCode (the detail). */
public class PlayerException extends Exception {
    public static final int CODE_SOURCE = 1;
    public static final int SUB_CODE_NO_SOURCE = 1000;

    private final int code;
    private final int subCode;

    public PlayerException(int code, int subCode, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "PlayerException{code=" + code + ", subCode=" + subCode + ", message=" + getMessage() + "}";
    }
}
