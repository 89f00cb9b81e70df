/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Runs the account SDK's work off the main thread and posts its results back to it. */
public class ExecutorService {

    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Executor background = Executors.newCachedThreadPool();

    public void postUITask(Runnable task) {
        ui.post(task);
    }

    public void postTask(Runnable task) {
        background.execute(task);
    }
}
