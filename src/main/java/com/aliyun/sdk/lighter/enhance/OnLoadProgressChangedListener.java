package com.aliyun.sdk.lighter.enhance;

/**
 * Also hears the preload's progress (0-100).
 */
public interface OnLoadProgressChangedListener extends OnLoadCompleteListener {
    void onLoadProgressChange(int progress);
}
