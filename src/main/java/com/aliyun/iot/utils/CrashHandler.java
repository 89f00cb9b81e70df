package com.aliyun.iot.utils;

import android.util.Log;

/**
 * The app's handler of uncaught exceptions: logs the crash, then lets the system's handler end
 * the process as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Thread.UncaughtExceptionHandler systemHandler;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        systemHandler = current instanceof CrashHandler ? ((CrashHandler) current).systemHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, throwable);
        }
    }
}
