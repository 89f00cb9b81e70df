/*
 * Uploads a batch of stored logs when uploads are running and the network is available.
 * uploadIfReady checks both conditions, then doUpload takes an in-process flag and a cross-process
 * UploadLock, loads up to getLimit() logs from the shared store and passes them to upload. After a
 * failed upload, another attempt is dispatched through UploadDispatcher. This continues until
 * three failures in a row, after which the counter resets and no retry is dispatched.
 */
package com.alibaba.analytics.core.upload.task;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.NetworkUtil;
import com.alibaba.analytics.core.CoreManager;
import com.alibaba.analytics.core.cache.LogStoreHolder;
import com.alibaba.analytics.core.upload.dispatch.UploadDispatcher;
import com.alibaba.analytics.core.upload.dispatch.UploadTrigger;
import com.alibaba.analytics.core.upload.uploader.Uploader;
import com.alibaba.analytics.core.upload.uploader.UploaderHolder;
import com.alibaba.analytics.core.upload.UploadManager;
import com.alibaba.analytics.core.model.LogItem;

import java.util.List;

public class UploadLogTask extends UploadTask {
    public static UploadLogTask instance = new UploadLogTask();

    /**
     * Attempts left before redispatching stops; it is reset to 3 on success or when the attempts
     * run out.
     */
    public int retryCount = 3;

    public volatile boolean uploading = false;

    public static UploadLogTask getInstance() {
        return instance;
    }

    public void uploadIfReady() {
        try {
            if (!UploadManager.getInstance().isStopped()
                    && NetworkUtil.isNetworkAvailable(CoreManager.getInstance().getContext())) {
                doUpload();
            } else {
                Logger.w("UploadLogFromLogStore", "Upload is Stopped or Network is unconnected");
            }
        } catch (Throwable t) {
            Logger.e("UploadLogFromLogStore", t);
        }
    }

    private void doUpload() {
        Logger.i("UploadLogFromLogStore", "UploadEventLog");
        // Returns at once while another call in this process is uploading.
        if (uploading) {
            return;
        }
        boolean release = false;
        uploading = true;
        try {
            release = UploadLock.acquire(CoreManager.getInstance().getContext());
            if (!release) {
                Logger.i("UploadLogFromLogStore", "Other Process is Uploading...");
                return;
            }
            List<LogItem> logs = LogStoreHolder.getInstance().getStore()
                    .loadLogs(null, getLimit());
            if (logs == null || logs.size() == 0) {
                Logger.i("UploadLogFromLogStore", "Logs is null");
                return;
            }
            Uploader uploader = UploaderHolder.getInstance().getUploader();
            if (uploader == null) {
                return;
            }

            boolean success = upload(uploader, logs);
            if (success) {
                retryCount = 3;
            } else {
                // Example: three failures in a row take the count from 3 to 2 with a retry, from 2
                // to 1 with a retry, then from 1 to 0, which resets it to 3 with no retry.
                retryCount--;
                if (retryCount > 0) {
                    UploadDispatcher.getInstance().dispatch(UploadTrigger.getInstance());
                } else {
                    retryCount = 3;
                }
            }
        } catch (Throwable e) {
            Logger.i("UploadLogFromLogStore", e);
        } finally {
            // Runs on every exit, including the early returns, so this call never leaves the flag
            // set or the lock held.
            uploading = false;
            UploadLock.release();
        }
    }

}
