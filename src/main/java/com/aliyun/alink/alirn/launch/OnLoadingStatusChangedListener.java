package com.aliyun.alink.alirn.launch;

/**
 * Told each loading status the React Native container passes through.
 */
public interface OnLoadingStatusChangedListener {
    void onLoadingStatusChanged(LoadingStatus status);
}
