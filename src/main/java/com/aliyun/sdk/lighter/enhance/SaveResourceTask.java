/*
 * Runs on the main thread after a download: stores the content under the resource URL's cache key,
 * then adds this resource's share of progress and reports onSuccess.
 */
package com.aliyun.sdk.lighter.enhance;

import android.net.Uri;

public class SaveResourceTask implements Runnable {
    public final OfflineResourceFetchTask fetchTask;
    public final String content;

    public SaveResourceTask(OfflineResourceFetchTask fetchTask, String content) {
        this.fetchTask = fetchTask;
        this.content = content;
    }

    @Override
    public void run() {
        fetchTask.offlineManager.saveResource(Uri.parse(fetchTask.resourceUrl), content);
        fetchTask.callback.onLoadProgressChange(fetchTask.progressStep);
        fetchTask.callback.onSuccess(fetchTask.manager.params);
    }
}
