/*
 * Saves log text or raw bytes into a directory named logdir under the app's files directory, with
 * one new file for each write call. Each write first prunes the directory so that at most
 * mMaxFileCount files with the current prefix remain, deleting those whose names sort lowest. It
 * then opens a fresh file named prefix plus a millisecond timestamp, swaps it in as mOutputStream,
 * and writes and flushes the whole payload. getFileList reports the same prefixed files to a
 * caller, the newest mMaxFileCount by name. Failures are logged and swallowed, so writers get no
 * error signal.
 */
package com.aliyun.alink.linksdk.logextra.storage;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.logextra.bean.result.FileListResult;
import com.aliyun.alink.linksdk.logextra.encrypt.IStaticDataEncrypt;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

    public static String TAG = "[logextra]DiskCache";

    public Context mContext;
    public int mMaxFileCount;
    public int mEachFileSize;

    public OutputStream mOutputStream;
    public IStaticDataEncrypt mStaticDataEncrypt;
    public String logFilePrefix;

    public DiskCache(Context appContext, IStaticDataEncrypt encrypt) {
        // Passes 100 KB as eachFileSize and 20 as fileCount; the null prefix becomes "logfile_" in
        // the full constructor.
        this(appContext, 1024 * 100, 20, encrypt,null); // 100k
    }

    public DiskCache(Context appContext, int eachFileSize, int fileCount,IStaticDataEncrypt encrypt,String logFilePrefix) {
        ALog.d(TAG, "DiskCache() called with: appContext = [" + appContext + "], eachFileSize = [" + eachFileSize + "], fileCount = [" + fileCount + "], encrypt = [" + encrypt + "], logFilePrefix = [" + logFilePrefix + "]");
        this.mContext = appContext;
        this.mEachFileSize = eachFileSize;
        this.mMaxFileCount = fileCount;
        this.mStaticDataEncrypt = encrypt;
        // The prefix is the only thing that separates this cache's files from others in the shared
        // logdir, so caches with different prefixes prune and list independently.
        this.logFilePrefix = TextUtils.isEmpty(logFilePrefix) ? "logfile_" : logFilePrefix;
    }

    public void write(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }

        // Stays null if encryption throws, so the emptiness check below then returns without
        // touching disk, the same as for empty ciphertext.
        String encryptData = null;
        try {
            if (mStaticDataEncrypt != null) {
                encryptData = mStaticDataEncrypt.staticSafeEncrypt(s);
            } else {
                encryptData = s;
            }
        } catch (Exception e) {
            ALog.e(TAG, "write staticSafeEncrypt e:" + e.toString());
        } catch (Throwable t) {
            ALog.e(TAG, "write staticSafeEncrypt t:" + t.toString());
        }

        if (TextUtils.isEmpty(encryptData)) {
            return;
        }

        // Pruning runs before the new file is created, so after a write the directory can hold
        // mMaxFileCount + 1 prefixed files: with a limit of 20 and 21 present, one is deleted,
        // leaving 20, and the new file makes 21.
        organizeDir();
        openFileOutputStream();
        try {
            // Stored as UTF-8 bytes; since each write opens its own file, one call's payload lands
            // alone in one file.
            mOutputStream.write(encryptData.getBytes("utf-8"));
            mOutputStream.flush();
        } catch (Exception e) {
            ALog.d(TAG, "write write e:" + e.toString());
        }
    }

    public void write(byte[] bytes) {
        if (bytes == null || bytes.length < 1) {
            return;
        }

        // raw bytes are written without encryption
        byte[] result = bytes;

        if (result == null || result.length < 1) {
            return;
        }

        // Same path as write(String), but the bytes reach disk exactly as given, with no
        // encryption step.
        organizeDir();
        openFileOutputStream();
        try {
            mOutputStream.write(result);
            mOutputStream.flush();
        } catch (Exception e) {
            ALog.d(TAG, "write write e:" + e.toString());
        }
    }

    public void flush() {
        try {
            // Flushes only the stream the last write opened; before any write it does nothing.
            if (mOutputStream != null) {
                mOutputStream.flush();
            }
        } catch (Exception e) {
            ALog.e(TAG, "flush mOutputStream e:" + e.toString());
        }
    }

    public void getFileList(ILogExtraListener callback) {
        ALog.d(TAG, "getFileList callback:" + callback);
        // Once the callback is non-null it is always answered: onFail(null) without a context or
        // before the log directory exists, otherwise onSuccess with the matching files.
        if (callback == null) {
            ALog.e(TAG, "getFileList callback empty");
            return;
        }

        if (mContext == null) {
            ALog.e(TAG, "getFileList mContext empty");
            callback.onFail(null);
            return;
        }

        File directory = getCacheFile();
        if (directory == null || !directory.exists()) {
            ALog.w(TAG, "getFileList dir not exitst");
            callback.onFail(null);
            return;
        }
        File[] fileList = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File fileDir) {
                if (fileDir == null) {
                    return false;
                }
                final String mName = fileDir.getName();
                boolean rst = false;
                if (!TextUtils.isEmpty(mName) && mName.startsWith(logFilePrefix)) {
                    rst = true;
                }
                return rst;
            }
        });
        // Names differ only in the millisecond suffix, so string order follows creation order
        // while suffixes have equal length. Above the limit, the last mMaxFileCount names in
        // ascending order are returned.
        if (fileList.length > mMaxFileCount) {
            Arrays.sort(fileList, new Comparator<File>() { //升序，文件名越大文件越新
                @Override
                public int compare(File o1, File o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            File[] rightFileList = new File[mMaxFileCount];
            // Example: with 25 matching files and a limit of 20, indexes 5 to 24 of the ascending
            // list are copied, dropping the five lowest names.
            for (int i = 0; i < mMaxFileCount; i++) {
                rightFileList[i] = fileList[fileList.length - mMaxFileCount + i];
            }
            callback.onSuccess(new FileListResult(rightFileList));
        } else {
            // At or below the limit the files come back in whatever order listFiles gives,
            // unsorted.
            callback.onSuccess(new FileListResult(fileList));
        }
    }

    // 保证文件个数数量，超出限制，删除老文件
    public void organizeDir() {
        if (mContext == null) {
            ALog.e(TAG, "organizeDir mContext empty");
            return;
        }

        File directory = getCacheFile();
        if (directory == null || !directory.exists()) {
            ALog.w(TAG, "organizeDir dir not exitst");
            return;
        }
        File[] fileList = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File fileDir) {
                if (fileDir == null) {
                    return false;
                }
                final String mName = fileDir.getName();
                boolean rst = false;
                if (!TextUtils.isEmpty(mName) && mName.startsWith(logFilePrefix)) {
                    rst = true;
                }
                return rst;
            }
        });
        // At or under the limit nothing is deleted.
        if (fileList == null || fileList.length <= mMaxFileCount) {
            ALog.w(TAG, "organizeDir fileList reach filecount");
            return;
        }
        // Descending order puts the highest timestamps first, so indexes from mMaxFileCount onward
        // are the oldest files, which the loop deletes.
        Arrays.sort(fileList, new Comparator<File>() { //降序，文件名越大文件越新
            @Override
            public int compare(File o1, File o2) {
                return o2.getName().compareToIgnoreCase(o1.getName());
            }
        });
        try {
            for (int i = mMaxFileCount; i < fileList.length; i++) {
                fileList[i].delete();
            }
        } catch (Exception e) {
            ALog.e(TAG, "fileList delete e:" + e.toString());
        }
    }


    /**
     * Resolves to files-dir/logdir without creating it; only openFileOutputStream makes the
     * directory, so pruning or listing before the first write finds nothing.
     */
    public File getCacheFile() {
        if (mContext == null) {
            ALog.e(TAG, "getCacheFile mContext null");
            return null;
        }
        String logDirName = "logdir";
        File fileDir = mContext.getFilesDir();
        return new File(fileDir, logDirName);
    }

    public void openFileOutputStream() {
        File fileDir = getCacheFile();
        if (fileDir == null) {
            ALog.e(TAG, "getCacheFile fileDir empty");
            return;
        }

        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        String fileName = this.logFilePrefix;
        long stamp = System.currentTimeMillis();
        File logFile = new File(fileDir, fileName + String.valueOf(stamp));
        // The timestamp is bumped by one until the name is free, so two writes in the same
        // millisecond get distinct files: if logfile_1000 exists, logfile_1001 is used.
        while (logFile.exists()) {
            stamp++;
            logFile = new File(fileDir, fileName + String.valueOf(stamp));
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (Exception e) {
                ALog.e(TAG, "openFileOutputStream createNewFile e:" + e.toString());
            }
        }

        // Closing the earlier stream before replacing it keeps at most one open file handle per
        // cache.
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (Exception e) {
                ALog.e(TAG, "openFileOutputStream close e:" + e.toString());
            }
        }

        try {
            // Opened without append, which matches each file being written only once.
            mOutputStream = new FileOutputStream(logFile, false);   //不采用追加方式存储，每次写直接覆盖
        } catch (Exception e) {
            ALog.e(TAG, "openFileOutputStream new FileOutputStream e:" + e.toString());
        }
    }
}
