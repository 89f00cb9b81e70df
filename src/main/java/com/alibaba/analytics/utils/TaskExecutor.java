package com.alibaba.analytics.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The one background thread the analytics work runs on.
 */
public class TaskExecutor {
    private static final TaskExecutor sInstance = new TaskExecutor();
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "analytics");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    /** Runs the task after the delay; a previous schedule still pending is cancelled first. */
    public ScheduledFuture schedule(ScheduledFuture previous, Runnable task, long delayMillis) {
        if (previous != null && !previous.isDone()) {
            previous.cancel(false);
        }
        return mExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
