/*
 * Wraps another OkHttp request body and passes through its type and length. While writing, it
 * routes the bytes through a ProgressOutputStream, so each progress step reaches the
 * ProgressListener with a speed added.
 */
package com.aliyun.alink.linksdk.logextra.okhttp;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/** A request body that reports to a ProgressListener as it is written. */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        final long start = SystemClock.elapsedRealtime();
        ProgressOutputStream out = new ProgressOutputStream(sink.outputStream(), new ProgressCallback() {
            @Override
            public void onProgressChanged(long numBytes, long totalBytes, float percent) {
                if (listener == null) {
                    return;
                }
                // Elapsed time is clamped to at least 1 ms so the speed never divides by zero;
                // e.g. 50000 bytes after 250 ms gives 50000 * 1000 / 250 = 200000 bytes a second.
                long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                listener.onProgressChanged(numBytes, total, numBytes * 1000f / elapsed, percent);
            }
        }, total);
        BufferedSink progressSink = Okio.buffer(Okio.sink(out));
        body.writeTo(progressSink);
        // Flushing pushes the last buffered bytes through the counting stream before writeTo
        // returns.
        progressSink.flush();
    }
}
