/*
 * Covers the analytics log store: addLog and addLogs hold items in memory, flushPending writes
 * them to the database, and an upload run on the TaskExecutor thread sends them to the cloud's
 * collector and removes them. Each test ends by stopping uploads, clearing the store and stopping
 * the cloud, so later tests start empty.
 */
package com.alibaba.analytics.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.analytics.core.CoreManager;
import com.alibaba.analytics.core.model.LogItem;
import com.alibaba.analytics.core.upload.UploadManager;
import com.alibaba.analytics.core.upload.task.UploadLogTask;
import com.alibaba.analytics.utils.TaskExecutor;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cloudstandin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogCacheAndUploadTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        CoreManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        UploadManager.getInstance().stop();
        LogStoreHolder.getInstance().getStore().clear();
        cloud.stop();
    }

    /** Waits until the analytics thread has run what was handed to it, retries of a failed upload included. */
    private static void drainAnalyticsThread() throws InterruptedException {
        // Four rounds, because a task may queue another, such as a retry; each latch opens only
        // after the tasks queued before it on that thread have run.
        for (int i = 0; i < 4; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TaskExecutor.getInstance().execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void logsAreCachedStoredAndUploadedToTheCollector() throws Exception {
        // Drained first, so no work queued during setUp is still running when the store is used.
        drainAnalyticsThread();
        LogStore store = LogStoreHolder.getInstance().getStore();
        // Empty content is refused with false.
        assertFalse(store.addLog(new LogItem("3", "")));
        assertTrue(store.addLog(new LogItem("3", "page=home")));
        assertTrue(store.addLogs(Arrays.asList(new LogItem("5", "click=add"), new LogItem("1", "scroll"))));
        // Accepted logs stay pending in memory, so the database count is still 0 until
        // flushPending.
        assertEquals(0, store.count());

        store.flushPending();
        assertEquals(3, store.count());
        // Logs load with the highest first value first, in the order 5, 3, 1, so click=add leads
        // and scroll comes last.
        List<LogItem> ordered = store.loadLogs(null, 10);
        assertEquals("click=add", ordered.get(0).content);
        assertEquals("scroll", ordered.get(2).content);

        UploadManager.getInstance().start();
        UploadLogTask.getInstance().uploadIfReady();
        drainAnalyticsThread();

        JsonArray uploaded = cloud.state().getAsJsonArray("uploadedLogs");
        assertEquals(1, uploaded.size());
        assertEquals(3, uploaded.get(0).getAsJsonObject().getAsJsonArray("logs").size());
        // Uploaded logs leave the store: one upload carried all 3, and none remain.
        assertEquals(0, store.count());
    }

    @Test
    public void logsStayStoredWhenTheCollectorIsUnreachable() throws Exception {
        LogStore store = LogStoreHolder.getInstance().getStore();
        store.addLog(new LogItem("3", "page=home"));
        store.flushPending();
        // The log is already in the database when the cloud stops, so the failed upload must leave
        // it there.
        cloud.stop();

        UploadManager.getInstance().start();
        UploadLogTask.getInstance().uploadIfReady();
        drainAnalyticsThread();

        assertEquals(1, store.count());
    }

    @Test
    public void logsOfAFailedFlushAreKeptForTheNextFlush() throws Exception {
        LogStore store = LogStoreHolder.getInstance().getStore();
        SQLiteDatabase db = CoreManager.getInstance().getDatabase().getWritableDatabase();
        // A temporary trigger aborts every insert into the log table, so flushPending fails and
        // returns false; the finally block drops the trigger even if an assertion fails.
        db.execSQL("CREATE TEMP TRIGGER refuse_log BEFORE INSERT ON log BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        try {
            store.addLog(new LogItem("3", "page=home"));
            assertFalse(store.flushPending());
        } finally {
            db.execSQL("DROP TRIGGER IF EXISTS refuse_log");
        }

        store.flushPending();
        // The log that the failed flush kept goes in on this flush.
        assertEquals(1, store.count());
    }
}
