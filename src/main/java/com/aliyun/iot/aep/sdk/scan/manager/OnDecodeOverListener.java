package com.aliyun.iot.aep.sdk.scan.manager;

/**
 * Hears the end of a decode: from the camera preview or from a picture.
 */
public interface OnDecodeOverListener {
    void onDecodeSucess(String info);

    void onDecodeSucessFormPic(String info);

    void onDecodeFail();

    void onDecodeFailFromPic();
}
