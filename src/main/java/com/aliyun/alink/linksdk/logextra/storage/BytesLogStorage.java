/*
 * Buffers log byte arrays in a fixed-size memory cache and moves them to a disk cache when the
 * next message will not fit. Appends and flushes are queued on AsyncTask.SERIAL_EXECUTOR, so they
 * run one at a time in submission order. A flush therefore writes everything appended before it
 * and then asks the disk cache for its file list.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.aliyun.alink.linksdk.logextra.encrypt.IStaticDataEncrypt;

/**
 * 日志存储空间（内存+文件）
 */
public class BytesLogStorage {
    public BytesMemoryCache mBytesMemoryCache; // 内存缓存
    public DiskCache mDiskCache; // 文件缓存

    /**
     * Both caches are built here and shared by every task queued below; the memory cache size caps
     * how many bytes are held before a disk write.
     */
    public BytesLogStorage(Context context, int cacheMemorySize, int diskBufferMaxSize, int cacheMaxCount, IStaticDataEncrypt staticDataEncrypt, String logDir) {
        mBytesMemoryCache = new BytesMemoryCache(cacheMemorySize);
        mDiskCache = new DiskCache(context, diskBufferMaxSize, cacheMaxCount, staticDataEncrypt, logDir);
    }

    /**
     * 追加日志，内存缓存放不下时先写入文件
     * @param level
     * @param tag
     * @param message
     */
    public void appendLog(int level, String tag, final byte[] message) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Example with a 1024-byte cache holding 1000 bytes: a 50-byte message exceeds the
                // 24 remaining bytes, so the 1000 cached bytes go to disk and the cache is emptied
                // before the message is checked again and added.
                if (mBytesMemoryCache.isMemoryFull(message.length)) {
                    byte[] bytes = mBytesMemoryCache.getCachedBuffer();
                    mDiskCache.write(bytes);
                    mBytesMemoryCache.clear();
                }
                if (mBytesMemoryCache.isMemoryFull(message.length)) {
                    // Larger than the whole memory cache: write it to disk directly.
                    mDiskCache.write(message);
                } else {
                    mBytesMemoryCache.add(message);
                }
            }
        });
    }

    /**
     * 把原先的缓存进行一次清理，然后返回缓存文件列表，异步方法，写完了再返回
     */
    public void flushAndGetFileList(final ILogExtraListener logExtraListener) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (mBytesMemoryCache == null) {
                    return;
                }

                // The cached bytes are written before getFileList is called, so the listener sees
                // a file list that includes every append queued earlier.
                byte[] bytes = mBytesMemoryCache.getCachedBuffer();
                mDiskCache.write(bytes);
                mBytesMemoryCache.clear();

                mDiskCache.getFileList(logExtraListener);
            }
        });
    }

}
