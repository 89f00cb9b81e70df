package com.aliyun.alink.linksdk.logextra.storage;

/** Decides which log records are not kept: true discards the record. */
public interface LogFilter {
    boolean doFilter(int level, String tag, String msg);
}
