/* Stands in for the file-storage SDK: puts objects into the cloud stand-in (PUT <endpoint>/oss/<bucket>/<object>). */
package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

/** A put under way; cancel stops it before it reports. */
public class OSSAsyncTask<Result> {
    private final Future<?> future;
    volatile boolean canceled;


    public OSSAsyncTask(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        canceled = true;
        future.cancel(true);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        return future.isDone();
    }
}
