/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss.callback;

public interface OSSRetryCallback {
    void onRetryCallback();
}
