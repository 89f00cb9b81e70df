package com.aliyun.alink.sdk.alirn;

/**
 * Told how a file download ended.
 */
public interface DownloadListener {
    void onDownload(DownloadStatus status);
}
