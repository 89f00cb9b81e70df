package com.aliyun.alink.linksdk.logextra.okhttp;

/** Hears how far an upload has got: bytes sent, of total, the speed in bytes a second, and the fraction. */
public interface ProgressListener {
    void onProgressChanged(long progress, long total, float speed, float percent);
}
