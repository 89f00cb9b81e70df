package com.aliyun.alink.alirn.preload;

/**
 * Told whether the base JS SDK a plugin runs on is ready (with its URL where the call names one).
 */
public interface OnGetBaseJSListener {
    void onSuccess(String sdk);

    void onFailure(int errorCode, String errorMessage);
}
