/*
 * Pairs a MemoryCache with a DiskCache: log lines gather in memory and are written out as one disk
 * file whenever the next line would overflow the buffer or a flush is requested. All buffer and
 * disk work runs on AsyncTask.SERIAL_EXECUTOR, which runs tasks one at a time in submission order,
 * so work queued by these two methods never overlaps.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.aliyun.alink.linksdk.logextra.bean.LogSlotBean;
import com.aliyun.alink.linksdk.logextra.encrypt.IStaticDataEncrypt;

public class LogStorage {
    public MemoryCache mMemoryCahce;
    public DiskCache mDiskCache;

    public LogStorage(Context appContext, int memoryCahceSize, int eachFileSize, int maxFileCount, IStaticDataEncrypt encrypt,String logFilePrefix) {
        mMemoryCahce = new MemoryCache(memoryCahceSize);
        mDiskCache = new DiskCache(appContext, eachFileSize, maxFileCount, encrypt,logFilePrefix);
    }

    public void appendLog(int level, String tag, String msg) {
        final LogSlotBean logSlotBean = new LogSlotBean(level, tag, msg);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String logString = logSlotBean.toString();
                // Example: with 75,776 chars allowed and 75,000 buffered, an 800-char line gives
                // 75,800, over the limit, so the 75,000 chars go to disk and the line starts a
                // fresh buffer; the check counts the line but not the separator that add appends.
                if (mMemoryCahce.isMemoryFull(logString.length())) {
                    mDiskCache.write(mMemoryCahce.getCachedString());
                    mMemoryCahce.clear();
                }
                mMemoryCahce.add(logString);
            }
        });

    }

    public void flushAndGetFileList(final ILogExtraListener callback) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Queued behind earlier appendLog tasks, so every line logged before this call is
                // written first; an empty buffer is skipped by write, and the callback runs on the
                // executor's thread.
                mDiskCache.write(mMemoryCahce.getCachedString());
                mMemoryCahce.clear();
                mDiskCache.getFileList(callback);
            }
        });
    }
}
