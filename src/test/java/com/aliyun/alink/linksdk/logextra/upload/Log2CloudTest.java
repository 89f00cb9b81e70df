package com.aliyun.alink.linksdk.logextra.upload;

import static org.junit.Assert.assertTrue;

import com.aliyun.alink.linksdk.logextra.storage.DiskCacheDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The debug pages' log view asks for the app's kept log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Log2CloudTest {

    @Test
    public void askingForTheLogBeforeAnyIsKeptStillAnswers() throws Exception {
        DiskCacheDispatcher.getInstance().init(RuntimeEnvironment.getApplication(), null);
        final CountDownLatch answered = new CountDownLatch(1);
        Log2Cloud.getInstance().getLogData(new Log2Cloud.GetLogCallback() {
            @Override
            public void callback(byte[] data) {
                answered.countDown();
            }
        });
        assertTrue("the log request answered", answered.await(10, TimeUnit.SECONDS));
    }
}
