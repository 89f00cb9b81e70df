/*
 * Writes logs through BytesLogStorage and DiskCache, then reads back the files each one lists and
 * compares their contents. Listing is asynchronous: lister turns the listed files into their text
 * and puts the list into a one-slot queue, and take waits up to 10 seconds for it. A failed
 * listing arrives as an empty list, so it fails the comparison instead of leaving the test
 * waiting.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.aliyun.alink.linksdk.logextra.bean.result.FileListResult;
import com.aliyun.alink.linksdk.tools.AError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Logs kept on the phone: what is written comes back in the file list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BytesLogStorageTest {

    @Test
    public void aLogLargerThanTheMemoryCacheIsKept() throws Exception {
        // The line is 39 bytes, which the test name says is larger than the memory cache; the
        // whole line must still come back as one file.
        BytesLogStorage storage = new BytesLogStorage(RuntimeEnvironment.getApplication(), 16, 1024, 14, null, "big_");
        String log = "a log line longer than the memory cache";
        storage.appendLog(0, "ExternalLog", log.getBytes(StandardCharsets.UTF_8));
        BlockingQueue<List<String>> listed = new ArrayBlockingQueue<>(1);
        storage.flushAndGetFileList(lister(listed));
        assertEquals(java.util.Collections.singletonList(log), take(listed));
    }

    @Test
    public void theNewestChunksAreListedAndNoneIsOverwritten() throws Exception {
        // With 2 passed here, three writes leave only "2" and "3" listed, oldest first, each with
        // its own content.
        DiskCache cache = new DiskCache(RuntimeEnvironment.getApplication(), 1024, 2, null, "chunk_");
        cache.write("1");
        cache.write("2");
        cache.write("3");
        BlockingQueue<List<String>> listed = new ArrayBlockingQueue<>(1);
        cache.getFileList(lister(listed));
        assertEquals(java.util.Arrays.asList("2", "3"), take(listed));
    }

    private static ILogExtraListener lister(final BlockingQueue<List<String>> listed) {
        return new ILogExtraListener() {
            @Override
            public void onSuccess(com.aliyun.alink.linksdk.logextra.bean.result.LogExtraResult result) {
                List<String> contents = new ArrayList<>();
                try {
                    // Each file is read whole as UTF-8; a read error is added as text, so it shows
                    // up in the failed comparison.
                    for (File file : ((FileListResult) result).data) {
                        contents.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                    }
                } catch (Exception e) {
                    contents.add(e.toString());
                }
                listed.add(contents);
            }

            @Override
            public void onFail(AError error) {
                // An empty list lets take return and the equality check report the failure.
                listed.add(new ArrayList<String>());
            }
        };
    }

    private static List<String> take(BlockingQueue<List<String>> listed) throws InterruptedException {
        // poll returns null after 10 seconds, which assertNotNull turns into a failure.
        List<String> contents = listed.poll(10, TimeUnit.SECONDS);
        assertNotNull("the file list came back", contents);
        return contents;
    }
}
