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
        try {
            File file = new File(context.getFilesDir(), "analytics_upload.lock");
            sChannel = new RandomAccessFile(file, "rw").getChannel();
            sLock = sChannel.tryLock();
            return sLock != null;
        } catch (IOException | OverlappingFileLockException e) {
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
