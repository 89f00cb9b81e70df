/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss;

/** Timeouts (ms) and how often a failed put is tried again. */
public class ClientConfiguration {
    int connectionTimeout = 15000;
    int socketTimeout = 30000;
    int maxErrorRetry = 2;

    public void setConnectionTimeout(int milliseconds) {
        connectionTimeout = milliseconds;
    }

    public void setSocketTimeout(int milliseconds) {
        socketTimeout = milliseconds;
    }

    public void setMaxErrorRetry(int times) {
        maxErrorRetry = times;
    }
}
