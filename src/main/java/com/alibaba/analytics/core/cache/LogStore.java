package com.alibaba.analytics.core.cache;

import com.alibaba.analytics.core.model.LogItem;

import java.util.List;

/**
 * Where logs wait for upload: SqliteLogStore keeps them in the database, LogCacheStore buffers
 * them in front of it.
 */
public interface LogStore {
    boolean addLog(LogItem log);

    boolean addLogs(List<LogItem> logs);

    int removeAll();

    void clear();

    int count();

    boolean flushPending();

    void discardLogs(List<LogItem> logs);

    int deleteLogs(List<LogItem> logs);

    List<LogItem> loadLogs(String selection, int limit);
}
