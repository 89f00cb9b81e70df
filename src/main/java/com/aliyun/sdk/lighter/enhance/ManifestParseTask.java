/*
 * Continues a manifest fetch on the main thread. A null response, or a manifest that does not
 * convert into a model, reports 40000. Otherwise it reports 20 of progress and starts both the
 * data prefetch and the offline-resource download through the manager that owns the fetch.
 */
package com.aliyun.sdk.lighter.enhance;

import com.aliyun.sdk.lighter.runtime.BHAContainerModel;

public class ManifestParseTask implements Runnable {
    public final ManifestFetchTask fetchTask;
    public final String content;

    public ManifestParseTask(ManifestFetchTask fetchTask, String content) {
        this.fetchTask = fetchTask;
        this.content = content;
    }

    @Override
    public void run() {
        if (content != null) {
            BHAContainerModel model = fetchTask.manager.parseManifest(fetchTask.uri, content);
            if (model == null) {
                fetchTask.callback.onFailure(40000, "B40000");
                return;
            }

            fetchTask.callback.onLoadProgressChange(20);

            // 开启预请求
            fetchTask.manager.startPrefetch(fetchTask.uri, model, fetchTask.callback);

            // 开启离线资源加载
            fetchTask.manager.loadOfflineResources(fetchTask.uri, model, fetchTask.callback);
        } else {
            fetchTask.callback.onFailure(40000, "B40000");
        }
    }
}
