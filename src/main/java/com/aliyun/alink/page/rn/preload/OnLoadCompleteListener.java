package com.aliyun.alink.page.rn.preload;

/**
 * Hears when a plugin page is ready to open, or why it can't be.
 */
public interface OnLoadCompleteListener {
    void onSuccess();

    void onFailure(int errorCode, String msg);
}
