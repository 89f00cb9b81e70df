/*
 * Schedules and cancels Runnables on the Android main thread. Both methods share one static
 * Handler bound to the main Looper, created on first use; retryInMain reschedules a Runnable and
 * remove cancels it.
 */
package com.aliyun.iot.aep.sdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /**
     * Null until either method first runs, then kept and never reset.
     */
    public static Handler mainHandler;

    public static void remove(Runnable runnable) {
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        try {
            mainHandler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * run runnable in main thread after the delay, dropping any pending post of the same runnable
     *
     * @param runnable
     * @param delayMillis
     */
    public static void retryInMain(Runnable runnable, long delayMillis) {
        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        try {
            // Clearing earlier posts first leaves only the newest delay pending. For example,
            // calls at 0 ms and 100 ms with a 500 ms delay run the runnable once, near 600 ms.
            mainHandler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mainHandler.postDelayed(runnable, delayMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
