package com.aliyun.alink.linksdk.tools;

import com.aliyun.alink.linksdk.logextra.storage.LogDispatcherGroup;
import com.aliyun.alink.linksdk.tools.log.ILogUpload;

/**
 * The app's log: records go to ALog, and init gives ALog where to keep the records at or above its
 * upload level (a dispatcher such as the disk cache, and an uploader that sends each one on).
 */
public class IOTLog {

    public static void init(final LogDispatcherGroup dispatcher, final ILogUpload upload) {
        ALog.setSink(new ALog.LogSink() {
            @Override
            public void log(int level, String tag, String msg) {
                if (dispatcher != null) {
                    dispatcher.log(level, tag, msg);
                }
                if (upload != null) {
                    upload.realTimeUpload(level, tag, msg);
                }
            }

            @Override
            public void log(int level, String tag, byte[] data) {
                if (dispatcher != null) {
                    dispatcher.log(level, tag, data);
                }
            }
        });
    }

    public static void d(String tag, String msg) {
        ALog.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        ALog.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        ALog.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        ALog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        ALog.e(tag, msg, throwable);
    }

    /** An error with the token (or other text) it concerns. */
    public static void e(String tag, String msg, String token) {
        ALog.e(tag, msg + " " + token);
    }
}
