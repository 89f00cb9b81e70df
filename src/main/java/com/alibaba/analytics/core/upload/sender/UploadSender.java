/*
 * A single shared sender that keeps no uploader of its own. getUploader asks UploaderHolder on
 * every call, so it always returns the holder's current uploader.
 */
package com.alibaba.analytics.core.upload.sender;

import com.alibaba.analytics.core.upload.uploader.Uploader;
import com.alibaba.analytics.core.upload.uploader.UploaderHolder;

/**
 * Sends the logs through the uploader UploaderHolder keeps.
 */
public class UploadSender {
    private static final UploadSender sInstance = new UploadSender();

    public static UploadSender getInstance() {
        return sInstance;
    }

    public Uploader getUploader() {
        return UploaderHolder.getInstance().getUploader();
    }
}
