package com.alibaba.analytics.core.upload.task;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A file lock so that only one of the app's processes uploads at a time.
 */
public class UploadLock {
    private static FileChannel sChannel;
    private static FileLock sLock;

    public static synchronized boolean acquire(Context context) {
        // Already held here: a second channel on the file would only fail, and closing it could
        // drop the held lock.
        if (sLock != null) {
            return false;
        }
        FileChannel channel = null;
        try {
            File file = new File(context.getFilesDir(), "analytics_upload.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            FileLock lock = channel.tryLock();
            if (lock != null) {
                sChannel = channel;
                sLock = lock;
                return true;
            }
            channel.close();
            return false;
        } catch (IOException | OverlappingFileLockException e) {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
            return false;
        }
    }

    public static synchronized void release() {
        try {
            if (sLock != null) {
                sLock.release();
            }
            if (sChannel != null) {
                sChannel.close();
            }
        } catch (IOException e) {
            // the lock goes with the channel
        }
        sLock = null;
        sChannel = null;
    }
}
