package com.aliyun.alink.page.rn.preload;

/**
 * Also hears the load's progress.
 */
public interface OnLoadProgressChangedListener extends OnLoadCompleteListener {
    void onLoadProgressChange(int progress);
}
