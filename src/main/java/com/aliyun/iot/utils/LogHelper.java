/*
 * Keeps an app-private rolling log in two files, ilop1.log and ilop2.log, under the files
 * directory, plus merged copies for export. Callers pass LogBean entries to putLogInfo. A
 * single-thread executor created by init then either buffers their text in an in-memory queue
 * until about CACHE_SIZE bytes build up, or, when SAVE_MODE is not 0, appends each entry straight
 * to a file. chooseLogFile picks the target file by size and rotates the two when both are full.
 * getFile joins both files into a timestamped copy, which updateLogCloud and getLogFile hand out.
 * init must run first: the entry points gated on start do nothing until then, and the File fields
 * stay null.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.bean.LogBean;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogHelper {

    public static final String TAG = "LogHelper";

    /**
     * 缓存日志大小
     */
    public static final long CACHE_SIZE = 500 * 1024;

    /**
     * 本地日志文件总大小（两个文件各占一半）
     */
    public static final long FILE_SIZE = 10 * 1024 * 1024;

    /**
     * 日志缓存
     */
    public static Queue queue = new ConcurrentLinkedQueue();

    /**
     * 当前日志缓存大小
     */
    public static long current_cache_size = 0;

    /**
     * 存储方式  0 - 有缓存     1 - 无缓存
     */
    public static int SAVE_MODE = 0;

    /**
     * 线程池
     */
    public static ExecutorService pool = null;

    /**
     * 日志文件夹路径
     */
    public static File file_data;

    /**
     * 日志文件
     */
    public static File file_log1;
    /**
     * chooseLogFile writes here once ilop1.log would pass its half of FILE_SIZE, and getFile
     * appends this file's content after the first file's.
     */
    public static File file_log2;


    /**
     * 日志服务是否可用 （true 需要初始化之后才可用）
     */
    public static boolean start = false;


    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {

        // Both paths use fixed names in the app-private files directory; createLogFile then
        // creates whichever file is missing.
        file_data = context.getFilesDir();
        file_log1 = new File(file_data + "/ilop1.log");
        file_log2 = new File(file_data + "/ilop2.log");

        createLogFile();
        //创建线程池
        if (pool == null) {
            // An executor from an earlier init is kept, so work already queued on it is not
            // dropped.
            pool = Executors.newSingleThreadExecutor();
        }
        // Every later entry is stamped with device_id, so this clears any id set before a re-init.
        device_id = "";
        // Set last, so the calls gated on start see it only after the files and executor exist.
        start = true;
    }

    /**
     * Read on the worker thread by InnerPutLogInfoRunnable, which copies it into each LogBean; a
     * null or empty value becomes "".
     */
    public static String device_id;

    /**
     * 合并日志文件并通过监听器回调结果
     *
     * @param listener
     */
    public static void updateLogCloud(final Context context, final onUpdateLogCloudListener listener) {
        // Before init this does nothing, and the listener is never called.
        if (start) {
            // Runs on the single worker, so it comes after every entry submitted earlier; the
            // flush below then puts the queued text on disk before the merge.
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    //将缓存中的日志写入文件
                    writeLogFromCacheToFile();
                    String parent = null;
                    //创建合并文件
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android 5.0
                        // On API 21 and above the merge goes to the first external media
                        // directory; a null entry there means that storage is unavailable, and it
                        // is reported as failure.
                        File media = context.getExternalMediaDirs()[0];
                        if (media == null) {
                            listener.fail();//出错
                            return;
                        }
                        parent = media.getPath() + "/Log";
                    } else {
                        parent = context.getFilesDir() + "/Log";
                    }
                    // getFile returns null on any IO error; both listener callbacks run on the
                    // worker thread.
                    File file = LogHelper.getFile(parent);
                    if (file != null) {
                        listener.success(file);//回调新生成的合并文件
                    } else {
                        listener.fail();//出错
                    }

                }
            });
        }
    }

    /**
     * 获取日志文件
     */
    public static void getLogFile(final Context context) {
        // Does the same flush and merge as updateLogCloud, but only shows the resulting path to
        // the user.
        if (start) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    //将缓存中的日志写入文件
                    writeLogFromCacheToFile();
                    try {
                        String parent = null;
                        //创建合并文件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Android 5.0
                            parent = context.getExternalMediaDirs()[0].getPath() + "/Log";
                        } else {
                            parent = context.getFilesDir() + "/Log";
                        }
                        File file = LogHelper.getFile(parent);
                        if (file != null) {
                            // A Toast must be shown from the main thread, so the path is posted to
                            // the main-thread handler.
                            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "日志文件保存在：" + (file.getPath()), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Callback for updateLogCloud: success receives the merged copy, and fail covers a missing
     * media directory or a failed merge.
     */
    public interface onUpdateLogCloudListener {
        public void success(File fileNew);

        public void fail();
    }

    /**
     * 将信息加到缓存中
     *
     * @param info
     */
    public static void putLogInfo(LogBean info) {
        // Dropped without notice before init; the worker later sets the device id on this same
        // LogBean instance.
        if (start) {
            InnerPutLogInfoRunnable runnable = new InnerPutLogInfoRunnable();
            runnable.info = info;
            pool.execute(runnable);
        }
    }

    /**
     * 将将信息写入文件
     *
     * @param info
     */
    public static synchronized void writeLogToFile(String info) {
        // A null result, which happens only when the rotation delete fails, drops this entry; both
        // chooseLogFile calls run under the class lock.
        if (chooseLogFile(info) != null) {
            writeToFile(chooseLogFile(info), info);
        }
    }

    /**
     * 将将所有缓存写入文件
     */
    public static synchronized void writeLogFromCacheToFile() {
        //从队列取出日志原始信息
        while (!queue.isEmpty()) {
            // Each entry is appended on its own and gets its own file choice, so entries from one
            // drain can span a rotation.
            Object obj = queue.poll();
            if (obj != null) {
                writeLogToFile(obj.toString());//将日志信息写入文件
            }
        }
    }

    /**
     * 选择写入文件
     *
     * @return 可写入的文件，轮换失败时返回 null
     */
    public static File chooseLogFile(String message) {
        File file = null;
        // Missing files are recreated first, so the length checks below compare real files.
        if (!file_log1.exists()) {
            createLogFile();
        }
        // Example: ilop1.log at 5242800 bytes and a 100-byte message give 5242900 > 5242880, so
        // the second file is tried.
        if ((file_log1.length() + message.getBytes().length) > (FILE_SIZE / 2)) {
            if (!file_log2.exists()) {
                createLogFile();
            }
            if ((file_log2.length() + message.getBytes().length) > (FILE_SIZE / 2)) {
                //两个文件都已写满：删除第一个文件，第二个文件改名为第一个，再新建第二个文件
                if (file_log1.delete()) {
                    file_log2.renameTo(file_log1);
                    file_log1 = new File(file_data + "/ilop1.log");
                    file_log2 = new File(file_data + "/ilop2.log");
                    // Recreates ilop2.log, which the rename removed, so the entry goes into an
                    // empty file.
                    createLogFile();
                    file = file_log2;
                }
            } else {
                //选择第二个文件写入
                file = file_log2;
            }
        } else {
            //选择第一个文件写入
            file = file_log1;
        }
        return file;
    }

    /**
     * 将异常堆栈写入日志文件
     *
     * @param message
     */
    public static synchronized void putThrowable(Throwable message) {
        if (start) {
            //将日志从缓存写入文件
            writeLogFromCacheToFile();
            // The file is chosen from the message text alone (String.valueOf turns a missing
            // message into "null"), not from the stack lines written below.
            File file = chooseLogFile(String.valueOf(message.getMessage()));
            if (file != null) {
                RandomAccessFile ran = null;
                try {
                    StackTraceElement[] stackTrace = message.getStackTrace();
                    // The header holds only the current time and a fixed label; each stack frame
                    // follows on its own line ending in CRLF.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    String device = sdf.format(new Date()) + "  设备ID\n";
                    ran = new RandomAccessFile(file, "rw");
                    // Seeking to the current length makes this an append rather than an overwrite.
                    ran.seek(file.length());
                    ran.write(device.getBytes());
                    for (StackTraceElement element : stackTrace) {
                        ran.write(element.toString().getBytes("utf-8"));
                        ran.writeBytes("\r\n");
                    }
                    // closeQuietly in finally covers the error path; closing an already closed
                    // file has no effect.
                    ran.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(ran);
                }
            }
        }
    }

    /**
     * 清除本地文件
     */
    public static void clearFileData() {
        // Deletes both files without recreating them; chooseLogFile recreates them on the next
        // write, and the null checks allow calls before init.
        if(file_log1 != null){
            file_log1.delete();
        }
        if(file_log2 != null){
            file_log2.delete();
        }
    }

    /**
     * 关闭线程池
     */
    private void closePool() {
        if(pool!=null) {
            if (!pool.isShutdown()) {
                // shutdownNow discards tasks that have not started, so queued entries and pending
                // flushes are dropped; the null lets init create a new executor.
                pool.shutdownNow();
                pool = null;
            }
        }
    }

    /**
     * 修改存储模式
     *
     * @param mode
     */
    public static void setSaveMode(int mode) {
        // Calls before init are ignored, and SAVE_MODE keeps its current value.
        if (start) {
            SAVE_MODE = mode;
        }
    }

    /**
     * 创建日志文件
     */
    public static void createLogFile() {
        // Needs init to have set the File fields; a failed create is only logged, and writeToFile
        // can still create the file, because RandomAccessFile in "rw" mode creates missing files.
        if (!file_log1.exists()) {
            try {
                file_log1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "创建本地日志文件失败");
            }
        }

        if (!file_log2.exists()) {
            try {
                file_log2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "创建本地日志文件失败");
            }
        }
    }

    /**
     * 将信息追加到文件末尾
     *
     * @param file
     */
    public static void writeToFile(File file, String message) {
        // writeLogToFile calls this under the class lock; on error the trace is printed and the
        // message is lost.
        RandomAccessFile ran = null;
        try {
            ran = new RandomAccessFile(file, "rw");
            ran.seek(file.length());
            ran.write(message.getBytes("utf-8"));
            ran.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(ran);
        }
    }

    /**
     * Catches and prints a failure while closing, so it never hides the exception already being
     * handled; a null argument is skipped.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将两个日志文件合并到指定目录下的新文件
     *
     * @param file_log
     */
    public static synchronized File getFile(String file_log) {
        File file = null;
        FileOutputStream fos = null;
        FileChannel sourceCh1 = null;
        FileChannel sourceCh2 = null;
        //新的日志文件名
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The name changes only once a second, so two merges within the same second write to one
        // file, and FileOutputStream truncates it first.
        String dateStr = sdf.format(new Date());
        String name = "ilop" + "_" + dateStr + ".log";
        try {
            //新的合并日志文件
            File fileMerger = new File(file_log);
            // If the folder cannot be created, createNewFile below throws IOException and null is
            // returned.
            if (!fileMerger.exists()) {//如果文件夹不存在
                fileMerger.mkdirs();//创建文件夹
            }
            file = new File(fileMerger, name);
            if (!file.exists()) {//如果文件不存在者创建
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            FileChannel destCh = fos.getChannel();
            //file1
            sourceCh1 = new FileInputStream(file_log1).getChannel();
            long size1 = sourceCh1.size();
            sourceCh1.transferTo(0, size1, destCh);
            sourceCh1.close();
            //file2
            sourceCh2 = new FileInputStream(file_log2).getChannel();
            long size2 = sourceCh2.size();
            sourceCh2.transferTo(0, size2, destCh);
            sourceCh2.close();
            // Closing the stream also closes destCh, so the following close has no effect.
            fos.close();
            destCh.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "合并文件出错,ERROR:" + e.getMessage());
            // A partly written merge file may stay on disk; updateLogCloud reports this null
            // through fail, and getLogFile skips the toast.
            return null;
        } finally {
            closeQuietly(sourceCh1);
            closeQuietly(sourceCh2);
            closeQuietly(fos);
        }
        return file;
    }

    /**
     * 异步写入日志信息
     */
    private static class InnerPutLogInfoRunnable implements Runnable {
        public LogBean info;

        @Override
        public void run() {
            if (TextUtils.isEmpty(device_id)) {
                device_id = "";
            }
            info.setDeviceID(device_id);
            // Example: with 511900 bytes queued, a 200-byte entry makes 512100 > 512000, so the
            // queue is written to disk first and the counter ends at 200 after the offer.
            if (SAVE_MODE == 0) {//将日志信息放入缓存
                if (current_cache_size + info.toString().getBytes().length > CACHE_SIZE) {
                    writeLogFromCacheToFile();//将缓存中的日志信息写入文件
                    current_cache_size = 0;//缓存大小归0
                }
                queue.offer(info.toString());//将日志信息写入缓存
                current_cache_size += info.toString().getBytes().length;
            } else {
                // Entries queued earlier in cache mode stay in the queue until the next flush.
                writeLogToFile(info.toString());//将日志信息写入文件
            }

        }
    }

    /**
     * 立即刷新文件
     */
    public static void forceWriteLogFromCacheToFile() {
        // Queues a flush behind every entry submitted so far and returns at once without waiting
        // for it.
        if (start) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    //将缓存中的日志写入文件
                    writeLogFromCacheToFile();
                }
            });
        }
    }

}
