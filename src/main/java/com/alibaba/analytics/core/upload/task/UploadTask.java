package com.alibaba.analytics.core.upload.task;

import com.alibaba.analytics.core.cache.LogStoreHolder;
import com.alibaba.analytics.core.model.LogItem;
import com.alibaba.analytics.core.upload.uploader.Uploader;
import com.alibaba.analytics.utils.Logger;

import java.util.List;

/**
 * One upload: send a batch of stored logs and delete them from the store once they are sent.
 */
public abstract class UploadTask {
    public static final int DEFAULT_LIMIT = 100;

    public int getLimit() {
        return DEFAULT_LIMIT;
    }

    public boolean upload(Uploader uploader, List<LogItem> logs) {
        boolean sent = uploader.upload(logs);
        Logger.i("UploadTask", "sent", sent, "count", logs.size());
        if (sent) {
            LogStoreHolder.getInstance().getStore().deleteLogs(logs);
        }
        return sent;
    }
}
