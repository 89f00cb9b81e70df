/*
 * Keeps one process-wide Uploader, created when the class loads, so every
 * getInstance().getUploader() call returns that same instance.
 */
package com.alibaba.analytics.core.upload.uploader;

/**
 * The uploader the upload tasks use.
 */
public class UploaderHolder {
    private static final UploaderHolder sInstance = new UploaderHolder();
    private final Uploader mUploader = new Uploader();

    public static UploaderHolder getInstance() {
        return sInstance;
    }

    public Uploader getUploader() {
        return mUploader;
    }
}
