package com.aliyun.alink.linksdk.logextra.okhttp;

/** Hears how far a stream has got: bytes so far, of total, and the fraction (all -1 when it failed). */
public interface ProgressCallback {
    void onProgressChanged(long numBytes, long totalBytes, float percent);
}
