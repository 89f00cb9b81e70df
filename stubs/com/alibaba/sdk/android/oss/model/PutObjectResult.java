/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss.model;

/** What the storage answered for a put: its status and the object's ETag (its MD5). */
public class PutObjectResult {
    public int statusCode;
    public String eTag;

    public String getETag() {
        return eTag;
    }

    @Override
    public String toString() {
        return "PutObjectResult{statusCode=" + statusCode + ", eTag=" + eTag + "}";
    }
}
