/*
 * Keeps raw log bytes in memory on a lazily created shared instance and later writes them to one
 * file under LogConfig.DEVICE_LOG_FILEPath. Callers fill mLogMessageBytes through saveLogMessage,
 * either replacing it or appending within a byte limit, then call saveLogFile. saveLogFile decodes
 * the bytes as UTF-8, prefixes a productKey/deviceName/fwVersion header, empties the target
 * folder, writes the result after dynamicEncryptDDp, and clears the buffer only on success.
 * clearMessage drops the buffer without writing.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogFileUtil {
    public final String TAG = "LogFileUtil";
    public static LogFileUtil logFileUtil;
    /**
     * Null means nothing is buffered, and saveLogFile then returns an empty string.
     */
    public byte[] mLogMessageBytes;

    public LogFileUtil() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance; the public constructor still allows separate instances with their own
     * buffers.
     */
    public static LogFileUtil getInstance() {
        if (null == logFileUtil) {
            synchronized (LogFileUtil.class) {
                if (null == logFileUtil) {
                    logFileUtil = new LogFileUtil();
                }
            }
        }
        return logFileUtil;
    }

    public void saveLogMessage(byte[] message) {
        mLogMessageBytes = message;
    }

    /**
     * Deletes only the folder's direct children, and the folder itself stays; a child folder that
     * still holds entries is not removed, because File.delete fails on a non-empty directory.
     */
    public static void deleteDirectory(String filePath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // 如果filePath不存在，或者不是一个目录，则直接返回
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            files[i].delete();
        }
    }

    /**
     * Returns an empty string when no message is buffered or writing throws. Otherwise the path
     * is returned.
     */
    public String saveLogFile(String logName, String pk, String dn, String fwVersion) {
        PrintWriter pw = null;
        try {
            if (null == mLogMessageBytes) {
                ILog.e(TAG, "save message is null");
                return "";
            }
            String message = new String(mLogMessageBytes, "utf-8");
            message = setMessageHeader(message, pk, dn, fwVersion);
            if (TextUtils.isEmpty(message)) {
                return "";
            }
            // The parent folder is emptied before writing, so after success this is the only
            // regular file directly inside it; when the folder is missing, mkdir creates just that
            // one level, and if that fails createNewFile throws and an empty string is returned.
            File file = new File(LogConfig.DEVICE_LOG_FILEPath + logName);
            // 清理一下这个文件夹
            if (file.getParentFile().exists()) {
                //删除旧日志
                deleteDirectory(file.getParent());
            } else {
                file.getParentFile().mkdir();
            }

            file.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            pw = new PrintWriter(fileOutputStream);
            // If the security component throws, dynamicEncryptDDp returns its input, so the header
            // and message are written unencrypted.
            String encryptedMessage = dynamicEncryptDDp(message);
            ILog.e(TAG, "save file:" + message);
            pw.write(encryptedMessage.toCharArray());
            pw.flush();
            // Cleared only after the flush, so an earlier exception keeps the bytes for another
            // attempt.
            mLogMessageBytes = null;
        } catch (Exception ex) {
            ILog.e(TAG, "ex:" + ex.getMessage());
            return "";
        } finally {
            if (null != pw) {
                pw.close();
            }
        }
        return LogConfig.DEVICE_LOG_FILEPath + logName;
    }

    public String dynamicEncryptDDp(String content) {
        String retStr = content;
        try {
            SecurityGuardManager.setSilentMode(true);
            retStr = SecurityGuardManager.getInstance(AApplication.getInstance().getApplicationContext())
                    .getDynamicDataEncryptComp().dynamicEncryptDDp(retStr);
        } catch (Exception ex) {
            ILog.e(TAG, "dynamicEncryptDDp:" + ex.getMessage());
        }
        return retStr;
    }

    public String setMessageHeader(String message, String pk, String dn, String fwVersion) {
        // For pk "a", dn "b" and fwVersion "1" the result is
        // "productKey:a\ndeviceName:b\nfwVersion:1\n-------------\n" followed by the message; a
        // null argument appears as the text null.
        String head = "productKey:" + pk + "\n" + "deviceName:" + dn + "\n" + "fwVersion:" + fwVersion
                + "\n";
        head = head + "-------------" + "\n";
        return head + message;
    }

    /**
     * 保存日志记录消息，超过bufferSize时移除旧的部分
     *
     * @param mLogMessageBytes 日志消息
     */
    public void saveLogMessage(byte[] mLogMessageBytes, int bufferSize, int byfferMarginSize) {
        int tmpLeng = 0;
        if (null != this.mLogMessageBytes) {
            tmpLeng = this.mLogMessageBytes.length;
        } else {
            this.mLogMessageBytes = new byte[0];
        }

        // A message longer than bufferSize is dropped, and the buffered bytes are left as they
        // were.
        if (mLogMessageBytes.length > bufferSize) {
            //消息大于bufferSize，直接丢弃
            return;
        }
        // Trimming runs only when the margin lies strictly between 0 and bufferSize; otherwise the
        // message is appended with no size limit.
        if (bufferSize > byfferMarginSize && byfferMarginSize > 0 &&
                (mLogMessageBytes.length + tmpLeng) > bufferSize) {
            //总大小越界时移除旧数据
            if (tmpLeng > byfferMarginSize) {
                // Example with bufferSize 100 and margin 30: 80 buffered bytes plus a 40-byte
                // message make 120, so 80/30 allows two passes. The first drops the oldest 30
                // bytes, leaving 50; the second is skipped because 50+40 fits, and 90 bytes remain
                // after the append.
                int removeTotalTimes = (tmpLeng / byfferMarginSize);
                for (int i = 0; i < removeTotalTimes; i++) {
                    if (tmpLeng > byfferMarginSize &&
                            (mLogMessageBytes.length + tmpLeng) > bufferSize) {
                        //每次移除头部byfferMarginSize字节，直到总大小没有越界
                        tmpLeng = tmpLeng - byfferMarginSize;
                        byte[] cacheTmpBuffer = new byte[tmpLeng];
                        System.arraycopy(this.mLogMessageBytes, byfferMarginSize, cacheTmpBuffer,
                                0, this.mLogMessageBytes.length - byfferMarginSize);
                        this.mLogMessageBytes = cacheTmpBuffer;
                    }
                }

                // Still too big after the passes, for example 50 buffered bytes, margin 30 and a
                // 95-byte message leave 20+95, so the old bytes are dropped and only the new
                // message is kept.
                if ((mLogMessageBytes.length + tmpLeng) > bufferSize) {
                    //异常场景，之前保存内容已经非法，直接清除重新申请新开销
                    this.mLogMessageBytes = new byte[0];
                }
            } else {
                //之前保存内容已经非法，直接清除重新申请新开销
                this.mLogMessageBytes = new byte[0];
            }
        }

        if (null != this.mLogMessageBytes) {
            tmpLeng = this.mLogMessageBytes.length;
        } else {
            this.mLogMessageBytes = new byte[0];
        }
        // Old bytes go first and the message after them, so the oldest data sits at the front
        // where trimming removes it.
        byte[] newmLogMessage = new byte[tmpLeng + mLogMessageBytes.length];
        System.arraycopy(this.mLogMessageBytes, 0, newmLogMessage, 0, this.mLogMessageBytes.length);
        System.arraycopy(mLogMessageBytes, 0, newmLogMessage, this.mLogMessageBytes.length, mLogMessageBytes.length);
        this.mLogMessageBytes = newmLogMessage;
    }

    public void clearMessage() {
        mLogMessageBytes = null;
    }
}
