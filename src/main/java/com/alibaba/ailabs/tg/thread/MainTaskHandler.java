/*
 * Queues each runnable on one main-looper handler; it runs later on the main thread, never inline.
 */
package com.alibaba.ailabs.tg.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class MainTaskHandler {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }
}
