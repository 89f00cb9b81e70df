/*
 * Process-wide singleton that routes log calls to two disk-backed stores. Text logs pass an
 * optional LogFilter and go to mLogStorage, which init must create first. Byte logs tagged
 * "ExternalLog" go to a separate BytesLogStorage, created lazily with the context saved by init,
 * its own "extlogfile_" prefix, a 14-file limit and no encryptor. The two flush methods push
 * pending memory to disk and report their store's file list through a callback.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import android.content.Context;

import com.aliyun.alink.linksdk.logextra.encrypt.IStaticDataEncrypt;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.atomic.AtomicBoolean;

public class DiskCacheDispatcher extends LogDispatcherGroup {
    public static final String     TAG         = "[logextra]DiskCacheDispatcher";
    public              LogStorage mLogStorage = null;
    public              BytesLogStorage    mExternalLogStorage = null;
    public               LogFilter    mLogFilter            = null;
    public Context appContext = null;

    private DiskCacheDispatcher() {
    }

    public void init(Context context, IStaticDataEncrypt encrypt) {
        // 文本日志缓存
        int memorySize = 1024 * 74; // 74k
        int eachFileSize = 1024 * 100; // 100k
        int dirFileCount = 20;
        // A 74 KB memory buffer, 100 KB passed as file size and a 20-file limit; the text store's
        // files get the "logfile_" prefix because a null prefix is passed on.
        init(context, memorySize, eachFileSize, dirFileCount, encrypt);
    }

    public void init(Context context, int memorySize, int eachFileSize, int dirFileCount, IStaticDataEncrypt encrypt) {
        appContext = context;
        // Calling init again replaces the store, so text still buffered only in the old store's
        // memory is not reached by later flushes.
        mLogStorage = new LogStorage(context, memorySize, eachFileSize, dirFileCount, encrypt,null);
    }

    @Override
    public void log(int level, String tag, String msg) {
        // A filter returning true drops the message; before init, messages are discarded because
        // mLogStorage is null.
        if (mLogFilter != null && mLogFilter.doFilter(level, tag, msg)) {
            ALog.d(TAG, "doFilter true skip this log");
            return;
        }
        if (mLogStorage != null) {
            mLogStorage.appendLog(level, tag, msg);
        }
    }

    public AtomicBoolean hasInitExternalLogStorage = new AtomicBoolean(false);

    @Override
    public void log(int level, String tag, byte[] data) {
        // Byte logs with any other tag are ignored.
        if ("ExternalLog".equals(tag)) {
            // compareAndSet makes only the first external log create the storage, using the
            // context captured by init; the lock makes other callers wait until it exists.
            synchronized (this) {
                if (hasInitExternalLogStorage.compareAndSet(false, true)) {
                    if (mExternalLogStorage == null) {
                        mExternalLogStorage = new BytesLogStorage(appContext, 1024 * 74, 1024 * 100, 14, null, "extlogfile_");
                    }
                }
            }
            mExternalLogStorage.appendLog(level, tag, data);
        }
    }

    public void setLogFilter(LogFilter logFilter) {
        mLogFilter = logFilter;
    }

    public void flushAndGetFileList(ILogExtraListener callback) {
        ALog.d(TAG, "flushAndGetFileList() called with: callback = [" + callback + "]");
        if (mLogStorage == null) {
            // With no store yet, the callback gets success with a null result rather than a
            // failure, so callers must handle null.
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        if (callback == null) {
            ALog.e(TAG, "flushAndGetFileList callback empty");
            return;
        }
        if (mLogStorage != null) {
            mLogStorage.flushAndGetFileList(callback);
        } else {
            callback.onFail(null);
        }
    }

    public void flushAndGetExternalLogFileList(ILogExtraListener callback) {
        ALog.d(TAG, "flushAndGetExternalLogFileList() called with: callback = [" + callback + "]");
        if (mExternalLogStorage == null) {
            // Until the first "ExternalLog" byte log arrives there is no external store, and the
            // callback receives onSuccess(null).
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        if (callback == null) {
            ALog.e(TAG, "flushAndGetFileList callback empty");
            return;
        }
        if (mExternalLogStorage != null) {
            mExternalLogStorage.flushAndGetFileList(callback);
        } else {
            callback.onFail(null);
        }
    }

    /**************************** newInstance ****************************/

    public static DiskCacheDispatcher getInstance() {
        return DiskCacheDispatcher.InstanceHolder.mInstance;
    }

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the JVM does once even with
         * concurrent callers.
         */
        public static DiskCacheDispatcher mInstance = new DiskCacheDispatcher();
    }
}
