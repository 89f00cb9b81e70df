package com.aliyun.alink.linksdk.logextra.storage;

/** Takes the log records the SDK keeps: text records, and byte records from outside the app. */
public abstract class LogDispatcherGroup {
    public abstract void log(int level, String tag, String msg);

    public abstract void log(int level, String tag, byte[] data);
}
