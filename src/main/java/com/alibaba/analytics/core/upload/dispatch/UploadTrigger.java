package com.alibaba.analytics.core.upload.dispatch;

import com.alibaba.analytics.core.upload.task.UploadLogTask;

/**
 * What a dispatch runs: the upload of the stored logs.
 */
public class UploadTrigger implements Runnable {
    private static final UploadTrigger sInstance = new UploadTrigger();

    public static UploadTrigger getInstance() {
        return sInstance;
    }

    @Override
    public void run() {
        UploadLogTask.getInstance().uploadIfReady();
    }
}
