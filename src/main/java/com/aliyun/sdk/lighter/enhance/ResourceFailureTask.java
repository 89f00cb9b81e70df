/*
 * Reports one failed offline resource download with code 400001, on the main thread.
 */
package com.aliyun.sdk.lighter.enhance;

public class ResourceFailureTask implements Runnable {
    public final OfflineResourceFetchTask fetchTask;

    public ResourceFailureTask(OfflineResourceFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        fetchTask.callback.onFailure(400001, "B400001");
    }
}
