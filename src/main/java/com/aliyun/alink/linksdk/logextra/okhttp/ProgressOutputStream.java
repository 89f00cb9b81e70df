/*
 * Wraps an output stream and, after each write reaches the wrapped stream, tells a listener the
 * bytes written so far, the expected total and their ratio.
 */
package com.aliyun.alink.linksdk.logextra.okhttp;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {

    public final OutputStream stream;
    public final ProgressCallback listener;
    public long total;
    public long totalWritten;

    public ProgressOutputStream(OutputStream stream, ProgressCallback listener, long total) {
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
    public void flush() throws IOException {
        if (stream != null) {
            stream.flush();
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        stream.write(buffer, offset, count);
        // A negative total marks an unknown size: the listener gets -1, -1, -1f, and totalWritten
        // stays unchanged.
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1f);
            return;
        }

        // The amount added is the smaller of count and the buffer length; with an 8192-byte
        // buffer, count 100 adds 100, and with total 4096 and 1024 written the ratio is 0.25.
        if (count < buffer.length) {
            totalWritten += count;
        } else {
            totalWritten += buffer.length;
        }
        listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
    }

    @Override
    public void write(int oneByte) throws IOException {
        stream.write(oneByte);
        if (total < 0) {
            listener.onProgressChanged(-1, -1, -1f);
            return;
        }
        totalWritten++;
        listener.onProgressChanged(totalWritten, total, totalWritten * 1.0f / total);
    }
}
