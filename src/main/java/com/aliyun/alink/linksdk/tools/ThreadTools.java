package com.aliyun.alink.linksdk.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on the main thread or on the SDK's background threads.
 */
public class ThreadTools {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    private static final ScheduledExecutorService DELAYED = Executors.newSingleThreadScheduledExecutor();

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /** onUiThread true: posted to the main thread; false: a background thread. */
    public static void submitTask(Runnable runnable, boolean onUiThread) {
        submitTask(runnable, onUiThread, 0);
    }

    /** As submitTask(runnable, onUiThread), after delayMillis. */
    public static void submitTask(final Runnable runnable, boolean onUiThread, int delayMillis) {
        if (onUiThread) {
            MAIN_HANDLER.postDelayed(runnable, Math.max(0, delayMillis));
        } else if (delayMillis <= 0) {
            WORKERS.execute(runnable);
        } else {
            DELAYED.schedule(new Runnable() {
                @Override
                public void run() {
                    WORKERS.execute(runnable);
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        }
    }
}
