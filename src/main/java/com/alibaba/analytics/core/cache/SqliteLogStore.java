/*
 * Persists log items in a database table reached through CoreManager and keeps that table bounded.
 * Construction queues ExpiredLogTask, which deletes rows whose time is more than three days old
 * and then trims the table. Each insert adds to a static write counter; once the counter passes
 * 5000, CleanLogTask runs the same trim in the background. Trimming deletes rows with the lowest
 * priority and then the lowest _id, while loadLogs returns rows with the highest priority and
 * newest time first.
 */
package com.alibaba.analytics.core.cache;

import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.TaskExecutor;
import com.alibaba.analytics.core.CoreManager;
import com.alibaba.analytics.core.model.LogItem;
import com.alibaba.analytics.event.EventCenter;

import java.util.Calendar;
import java.util.List;

public class SqliteLogStore implements LogStore {
    public SqliteLogStore() {
        TaskExecutor.getInstance().execute(new ExpiredLogTask());
    }

    // Keeps the table below 9000 rows, dropping the lowest-priority, oldest rows first.
    private synchronized void trimToLimit() {
        final int num = count();
        if (num > 9000) {
            // The trim goes 1000 rows below the limit to leave headroom: 9500 rows gives beyond =
            // 1500, which leaves 8000.
            int beyond = num - 9000 + 1000;
            deleteOldest(beyond);
        }
    }

    /**
     * Static, so writes from every instance count toward the same 5000 threshold.
     */
    public static int writtenCount = 0;

    private synchronized void accumulate(int number) {
        writtenCount += number;
        // Example: after 5001 items have been written since the last reset, the counter returns to
        // 0 and one clean task is queued.
        if (writtenCount > 5000) {
            writtenCount = 0;
            TaskExecutor.getInstance().execute(new CleanLogTask());
        }
    }

    public class CleanLogTask implements Runnable {
        @Override
        public void run() {
            Logger.i("LogSqliteStore", "CleanLogTask");
            runTrim(SqliteLogStore.this);
        }
    }

    public class ExpiredLogTask implements Runnable {
        @Override
        public void run() {
            Calendar c = Calendar.getInstance();
            // The cutoff is the current time minus three calendar days, in epoch milliseconds.
            c.add(Calendar.DAY_OF_MONTH, -3);
            long time = c.getTimeInMillis();
            deleteByTime("time", String.valueOf(time));
            runTrim(SqliteLogStore.this);
        }
    }

    @Override
    public synchronized int removeAll() {
        int number = count();
        CoreManager.getInstance().getDatabase().clearTable(LogItem.class);
        return number;
    }

    @Override
    public synchronized void clear() {
        CoreManager.getInstance().getDatabase().clearTable(LogItem.class);
    }

    @Override
    public synchronized int count() {
        return CoreManager.getInstance().getDatabase().countTable(LogItem.class);
    }

    @Override
    public synchronized boolean flushPending() {
        // Nothing is buffered here; writes go straight to the table.
        return true;
    }

    @Override
    public synchronized boolean addLog(LogItem item) {
        CoreManager.getInstance().getDatabase().insert(item);
        // Event 302 is posted after every insert, whether single or batch.
        EventCenter.getInstance().post(302);
        accumulate(1);
        return true;
    }

    @Override
    public synchronized void discardLogs(List<LogItem> logs) {
        CoreManager.getInstance().getDatabase().removeItems(logs);
    }

    @Override
    public synchronized boolean addLogs(List<LogItem> logs) {
        if (logs == null) {
            return false;
        }

        Logger.i("LogSqliteStore", "add size", logs.size());
        CoreManager.getInstance().getDatabase().insertAll(logs);
        EventCenter.getInstance().post(302);
        accumulate(logs.size());
        return true;
    }

    @Override
    public synchronized int deleteLogs(List<LogItem> logs) {
        if (logs == null) {
            return 0;
        }
        return CoreManager.getInstance().getDatabase().deleteItems(logs);
    }

    public synchronized int deleteByTime(String column, String maxTime) {
        // Deletes rows whose named column is below maxTime, which is bound as a query parameter.
        return CoreManager.getInstance().getDatabase().delete(LogItem.class, column + "< ?",
                new String[] {maxTime});
    }

    public int deleteOldest(int number) {
        synchronized (this) {
            String tableName = CoreManager.getInstance().getDatabase().getTableName(LogItem.class);
            return CoreManager
                    .getInstance()
                    .getDatabase()
                    .delete(
                            LogItem.class,
                            " _id in ( select _id from "
                                    + tableName
                                    + "  ORDER BY priority ASC , _id ASC LIMIT "
                                    + number + " )", null);
        }

    }

    public static void runTrim(SqliteLogStore store) {
        store.trimToLimit();
    }

    @Override
    public synchronized List<LogItem> loadLogs(String selection, int limit) {
        return CoreManager.getInstance().getDatabase()
                .query(LogItem.class, selection, "priority DESC , time DESC ", limit);
    }
}
