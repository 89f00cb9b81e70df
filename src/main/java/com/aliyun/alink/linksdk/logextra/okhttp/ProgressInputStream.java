/*
 * Wraps an input stream and reports progress to a listener after every read that returns data,
 * passing the bytes read so far, the expected total and their ratio.
 */
package com.aliyun.alink.linksdk.logextra.okhttp;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends java.io.InputStream {

    public final InputStream stream;
    public final ProgressCallback listener;
    public long total;
    public long totalRead;

    public ProgressInputStream(InputStream stream, ProgressCallback listener, long total) {
        this.stream = stream;
        this.listener = listener;
        this.total = total;
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    @Override
    public int read() throws IOException {
        int result = stream.read();
        // A negative total means the size is unknown: each read reports -1, -1, -1f, and totalRead
        // is not advanced.
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1f);
            return result;
        }
        if (result >= 0) {
            totalRead++;
            // With total 1000 and 250 bytes read so far, the listener gets (250, 1000, 0.25); end
            // of stream (-1) reports nothing, and a total of 0 yields a non-finite ratio.
            listener.onProgressChanged(totalRead, total, totalRead * 1.0f / total);
        }

        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = stream.read(buffer, byteOffset, byteCount);
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1f);
            return result;
        }
        if (result >= 0) {
            totalRead += result;
            listener.onProgressChanged(totalRead, total, totalRead * 1.0f / total);
        }
        return result;
    }
}
