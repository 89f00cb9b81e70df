/*
 * Holds one immutable log record, stamped with the wall-clock time at construction, and renders it
 * as one line of stored log text.
 */
package com.aliyun.alink.linksdk.logextra.bean;

import com.aliyun.alink.linksdk.tools.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One log record as it is kept: "time level/tag: message" and a line break. */
public class LogSlotBean {
    public final long time;
    public final int level;
    public final String tag;
    public final String msg;

    public LogSlotBean(int level, String tag, String msg) {
        this.time = System.currentTimeMillis();
        this.level = level;
        this.tag = tag;
        this.msg = msg;
    }

    @Override
    public String toString() {
        // Each call builds its own SimpleDateFormat, which is not thread-safe; the level shows as
        // the first character of LogHelper's name for it.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time))
                + " " + LogHelper.getLogLevel(level).charAt(0) + "/" + tag + ": " + msg + "\n";
    }
}
