package com.aliyun.alink.sdk.alirn;

/**
 * How a file download ended.
 */
public enum DownloadStatus {
    Success,
    Failed
}
