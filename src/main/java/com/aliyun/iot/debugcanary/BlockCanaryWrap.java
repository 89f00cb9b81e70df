package com.aliyun.iot.debugcanary;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Printer;

/**
 * Block watch on the main thread: each message the main looper dispatches is timed, and one that
 * takes longer than the threshold (ms) is logged with what it was.
 */
public class BlockCanaryWrap {
    public static final String TAG = "BlockCanaryWrap";

    public static void init(Context context, final int thresholdMillis) {
        Looper.getMainLooper().setMessageLogging(new Printer() {
            private long start;

            @Override
            public void println(String x) {
                if (x.startsWith(">>>>> Dispatching")) {
                    start = SystemClock.uptimeMillis();
                } else if (x.startsWith("<<<<< Finished") && start > 0) {
                    long spent = SystemClock.uptimeMillis() - start;
                    if (spent > thresholdMillis) {
                        Log.w(TAG, "main thread blocked " + spent + " ms: " + x);
                    }
                    start = 0;
                }
            }
        });
    }
}
