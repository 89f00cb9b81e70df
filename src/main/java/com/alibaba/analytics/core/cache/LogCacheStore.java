/*
 * Buffers log items in memory and moves them in batches to a SQLite-backed store. addLog and
 * addLogs append to pending and call scheduleFlush, which queues flushTask on TaskExecutor either
 * at once or after a delay; the task runs flushPending, which hands the whole batch to dbStore.
 * Count, clear, load, delete and discard calls go straight to dbStore, so they see only flushed
 * items, while removeAll empties both the buffer and the database. Most methods synchronize on the
 * instance, so a flush and an add never interleave.
 */
package com.alibaba.analytics.core.cache;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.StoreRegistry;
import com.alibaba.analytics.utils.TaskExecutor;
import com.alibaba.analytics.core.CoreManager;
import com.alibaba.analytics.core.model.LogItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

public class LogCacheStore implements StoreRegistry.StoreListener, LogStore {
    /**
     * Future of the most recently scheduled flush; scheduleFlush reads it so that a second delayed
     * flush is not queued while one is still waiting.
     */
    public ScheduledFuture flushFuture = null;
    public Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flushPending();
        }
    };

    /**
     * Items added but not yet written to dbStore; flushPending drains it.
     */
    public List<LogItem> pending = new CopyOnWriteArrayList<LogItem>();

    public LogStore dbStore = new SqliteLogStore();

    public LogCacheStore() {
        super();
        StoreRegistry.register(this);
    }

    @Override
    public void onStarted() {

    }

    // Flush at once when the cache is large or the app is in the background, otherwise batch after 5 s.
    private void scheduleFlush() {
        // Example: the 45th pending item, or any item added while backgrounded, triggers an
        // immediate flush even if a delayed one is still outstanding.
        if (pending.size() >= 45 || CoreManager.getInstance().isBackground()) {
            flushFuture = TaskExecutor.getInstance().schedule(null, flushTask, 0);
        } else if (flushFuture == null || flushFuture.isDone()) {
            flushFuture = TaskExecutor.getInstance().schedule(flushFuture, flushTask, 5000);
        }
    }

    @Override
    public void flushNow() {
        flushFuture = TaskExecutor.getInstance().schedule(null, flushTask, 0);
    }

    @Override
    public synchronized boolean addLog(LogItem log) {
        if (Logger.isDebug() && log != null) {
            Logger.d("LogCacheStore", "Log", log.describe());
        }
        if (log == null || log.isEmpty()) {
            return false;
        }
        pending.add(log);
        scheduleFlush();
        return true;
    }

    @Override
    public synchronized int removeAll() {
        // The database is counted before it is cleared, so the sum reflects what was removed: 3
        // pending items plus 100 rows returns 103.
        int number = dbStore.count();

        int cacheNumber = pending.size();
        pending.clear();
        dbStore.clear();
        Logger.i("LogCacheStore", "cacheCount", cacheNumber, "dbCount", number);
        return cacheNumber + number;
    }

    @Override
    public synchronized void clear() {
        dbStore.clear();
    }

    @Override
    public synchronized int count() {
        // Pending items that have not been flushed yet are not included.
        return dbStore.count();
    }

    @Override
    public synchronized boolean flushPending() {
        List<LogItem> temp = null;
        try {
            if (pending.size() > 0) {
                // The buffer is copied and then cleared, so the batch write works on a snapshot.
                // An empty buffer leaves temp null, writes nothing and returns true.
                temp = new ArrayList<LogItem>(pending);
                pending.clear();
            }
            if (temp != null && temp.size() > 0) {
                dbStore.addLogs(temp);
            }
        } catch (Throwable t) {
            // A failed write puts the batch back at the head of pending so the next flush retries
            // it; false is returned.
            Logger.e("LogCacheStore", t);
            if (temp != null && temp.size() > 0) {
                pending.addAll(0, temp);
            }
            return false;
        }
        return true;
    }

    @Override
    public synchronized void discardLogs(List<LogItem> logs) {
        dbStore.discardLogs(logs);
    }

    @Override
    public synchronized boolean addLogs(List<LogItem> logs) {
        pending.addAll(logs);
        scheduleFlush();
        return true;
    }

    @Override
    public synchronized int deleteLogs(List<LogItem> logs) {
        return dbStore.deleteLogs(logs);
    }

    @Override
    public synchronized List<LogItem> loadLogs(String selection, int limit) {
        return dbStore.loadLogs(selection, limit);
    }

}
