/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.callback.OSSRetryCallback;

/** Puts bytes as an object of a bucket. */
public class PutObjectRequest {
    public final String bucketName;
    public final String objectKey;
    public final byte[] uploadData;
    OSSProgressCallback<PutObjectRequest> progressCallback;
    OSSRetryCallback retryCallback;

    public PutObjectRequest(String bucketName, String objectKey, byte[] uploadData) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadData = uploadData;
    }

    public void setProgressCallback(OSSProgressCallback<PutObjectRequest> callback) {
        progressCallback = callback;
    }

    public OSSProgressCallback<PutObjectRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setRetryCallback(OSSRetryCallback callback) {
        retryCallback = callback;
    }

    public OSSRetryCallback getRetryCallback() {
        return retryCallback;
    }
}
