package com.aliyun.alink.linksdk.logextra.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;

import com.aliyun.alink.linksdk.logextra.bean.UploadReport;
import com.aliyun.alink.linksdk.logextra.storage.DiskCacheDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/** The debug pages' log view asks for the app's kept log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Log2CloudTest {

    @Test
    public void askingForTheLogBeforeAnyIsKeptStillAnswers() throws Exception {
        DiskCacheDispatcher.getInstance().init(RuntimeEnvironment.getApplication(), null);
        final CountDownLatch answered = new CountDownLatch(1);
        // The callback's data is never checked, so an empty answer passes. The test only needs the
        // callback to run.
        Log2Cloud.getInstance().getLogData(new Log2Cloud.GetLogCallback() {
            @Override
            public void callback(byte[] data) {
                answered.countDown();
            }
        });
        // await returns false on timeout, so a callback that never comes fails this assertion
        // after ten seconds instead of blocking the run.
        assertTrue("the log request answered", answered.await(10, TimeUnit.SECONDS));
    }

    /**
     * The app's log uploaded twice (the second time with the file store's access still valid), each time observed by
     * the caller once it has the upload, by when the log's file list may be in: both reach the file store.
     */
    @Test
    public void aSecondAppLogUploadAlsoReachesTheFileStore() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            DiskCacheDispatcher.getInstance().init(app, null);
            OSSManager oss = OSSManager.getInstance();
            oss.init(app);
            // Clearing the client and zeroing the expiry puts the manager in the same starting
            // state whichever test used the singleton before.
            oss.ossClient = null;
            oss.expiredAt = 0;
            oss.setIdentifyId("identity-1");
            // Both passes share one OSSManager. Pass 2 therefore runs with the client and expiry
            // that pass 1 left behind.
            for (int i = 1; i <= 2; i++) {
                DiskCacheDispatcher.getInstance().log(4, "Log2CloudTest", "upload " + i);
                LiveData<UploadReport<Pair<String, String>>> upload = oss.uploadLog(null);
                // the log store's thread has listed the files by now
                CountDownLatch listed = new CountDownLatch(1);
                // SERIAL_EXECUTOR runs its tasks one at a time in the order they were queued. The
                // latch opens only after every task queued before it has finished.
                AsyncTask.SERIAL_EXECUTOR.execute(listed::countDown);
                assertTrue(listed.await(10, TimeUnit.SECONDS));
                AtomicReference<UploadReport<Pair<String, String>>> finished = new AtomicReference<>();
                // LiveData delivers to observers on the main looper, which Robolectric holds
                // paused. The loop below idles it so the observer can run.
                upload.observeForever(report -> {
                    if (report.isFinished) finished.set(report);
                });
                long end = System.currentTimeMillis() + 20000;
                // The loop polls every 10 ms for at most 20 seconds. If no finished report comes
                // by then, finished stays null and the next assertion fails.
                while (finished.get() == null && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
                assertNotNull("upload " + i + " answered", finished.get());
                // The report's message is the assertion text, so a failed upload shows the reason
                // alongside the code that was not 200.
                assertEquals(finished.get().message, 200, finished.get().code);
            }
        } finally {
            cloud.stop();
        }
    }
}
