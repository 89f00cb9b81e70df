/*
 * Samples the app heap on a background thread. start() marks the monitor running and starts the
 * thread; run() then calls sampleMemory() and sleeps freq ms, repeating until isRunning turns
 * false. Each sample divides the heap already allocated by the maximum heap. Above warnMemory it
 * writes an hprof dump, calls the OnMemoryWarn listener and throws MomeryWarnException, which
 * stops the loop. init() sets the interval, cancel() and release() clear isRunning so the loop
 * ends after its current sleep, and getInstance() hands out one shared instance held through a
 * weak reference.
 */
package com.aliyun.iot.ilop.utils;

import android.os.Build;
import android.os.Debug;

import com.aliyun.iot.SDKHelper;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Title: MemoryStatusMonitoring
 * </p>
 * <p>
 * Description: 内存状态监测
 * </p>
 *
 */
public class MemoryStatusMonitoring extends Thread {

    /**
     * Sampling thread. It logs heap figures every freq ms and throws MomeryWarnException, which
     * run() catches to stop sampling, once the ratio passes warnMemory.
     */
    public String TAG = MemoryStatusMonitoring.class.getSimpleName();
    /**
     * 默认频率
     */
    public static final long DEFAULT_FREQ = 3000;
    /***
     * 多长时间进行一次sample，单位是ms
     */
    public long freq = DEFAULT_FREQ;
    /**
     * 是否运行标志
     */
    public volatile boolean isRunning = false;
    /**
     * instance
     */
    public volatile static WeakReference<MemoryStatusMonitoring> instance;
    /**
     * 是否init
     */
    public volatile boolean isInit = false;
    /**
     * 内存使用比 超出后会告警
     */
    public float warnMemory = 0.8f;
    /**
     * 发现内存告警监听
     */
    public OnMemoryWarn onMemoryWarn = null;

    /**
     * 获取实例
     *
     * @return
     */
    public static WeakReference<MemoryStatusMonitoring> getInstance() {
        if (instance == null || instance.get() == null) {
            synchronized (MemoryStatusMonitoring.class) {
                // Checked again inside the lock so two racing threads create one instance. Since
                // only a WeakReference holds it, a new instance is built once the old one is
                // garbage collected, unless a caller keeps a strong reference.
                if (instance == null || instance.get() == null) {
                    instance = new WeakReference<MemoryStatusMonitoring>(new MemoryStatusMonitoring());
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        // isAlive() is true while this thread runs, so isRunning decides when the loop ends. An
        // interrupt during sleep is only logged, and the loop continues.
        while (isAlive() && isRunning) {
            try {
                sampleMemory();
                Thread.sleep(freq);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ALog.e(TAG, "error", e);
            } catch (MomeryWarnException e) {
                // The warning ends sampling here, so it does not end the process.
                ALog.e(TAG, "error", e);
                isRunning = false;
            } finally {

            }
        }
    }

    /**
     * release
     */
    public void release() {
        isInit = false;
        isRunning = false;
        // Clearing instance makes the next getInstance() build a new monitor; a Thread can be
        // started only once, so sampling again after a stop needs that new instance.
        instance = null;
    }

    /**
     * 采集系统内存信息
     */
    private void sampleMemory() {
        try {
            /*最大分配内存*/
            float maxM1 = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
            /*当前分配的总内存*/
            float totalM = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
            /*剩余内存*/
            float freeM = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));

            // This is allocated heap over maximum heap, not used heap; free memory is only logged.
            // E.g. 220 MB allocated of a 256 MB maximum gives about 0.86, above the default 0.8.
            float memoryRatio = totalM / maxM1;
            ALog.d(TAG, "最大分配内存：" + maxM1 + "，当前分配的总内存：" + totalM + "，当前的剩余内存：" + freeM
                    + "memoryRatio: " + memoryRatio);

            // A ratio of exactly 1 raises no warning.
            if (memoryRatio > warnMemory && memoryRatio != 1) {
                createDumpFile();
                if (onMemoryWarn != null) {
                    onMemoryWarn.onMemoryTooHigh(memoryRatio);
                }
                throw new MomeryWarnException("内存溢出警告");
            }

        } catch (MomeryWarnException e) {
            // The warning is thrown on so that run() sees it rather than the catch-all below,
            // which would only log it.
            throw new MomeryWarnException("内存溢出警告");
        } catch (Exception e) {
            ALog.e(TAG, "获取内存信息异常", e);
        }
    }

    /**
     * Writes an hprof heap dump, named by the current time, into a dump.gc folder and returns
     * whether the dump succeeded; sampleMemory ignores the result.
     */
    private boolean createDumpFile() {
        boolean result = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ssss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String fileName = formatter.format(curDate) + "";


        File dirFile;
        // From API 21 the dump goes under the first external media directory, on older versions
        // under the app's internal files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dirFile = new File(SDKHelper.getIotContext().getExternalMediaDirs()[0].getPath() + "/dump.gc/");
        } else {
            dirFile = new File(SDKHelper.getIotContext().getFilesDir().getPath() + "/dump.gc/");
        }
        if (!dirFile.exists()) {
            boolean b = dirFile.mkdirs();
            ALog.d(TAG, "没有存在这个文件夹生成一个" + b);
        }
        String traces = dirFile.getAbsolutePath();
        if (!traces.endsWith("/")) {
            traces = traces + "/";
        }
        traces = traces + fileName + ".hprof";
        try {
            Debug.dumpHprofData(traces);
            result = true;
            ALog.d("ANDROID_LAB", "create dumpfile done!");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unchecked, so sampleMemory can throw it without declaring it.
     */
    public class MomeryWarnException extends RuntimeException {

        public MomeryWarnException() {
        }

        public MomeryWarnException(String detailMessage) {
            super(detailMessage);
        }

        public MomeryWarnException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public MomeryWarnException(Throwable throwable) {
            super(throwable);
        }
    }


    /**
     * cancel
     */
    public void cancel() {
        // Without init the call only logs, and still stops the loop.
        if (!isInit) {
            ALog.e(TAG, "please Init MemoryStatusMonitoring");
        }
        this.isRunning = false;
    }

    public void init(long freq) {
        // Zero or a negative value falls back to 3000 ms.
        if (freq <= 0) {
            this.freq = DEFAULT_FREQ;
        } else {
            this.freq = freq;
        }
        isInit = true;
    }

    @Override
    public void start() {
        // init() is not enforced: without it the thread still starts, after the log, at the
        // current freq, 3000 ms by default.
        if (!isInit) {
            ALog.e(TAG, "please Init MemoryStatusMonitoring");
        }
        isRunning = true;
        super.start();
    }

    /**
     * 内存超出时会回调该函数
     */
    public interface OnMemoryWarn {
        void onMemoryTooHigh(float ratio);
    }

    /**
     * 设置内存警报监听接口
     *
     * @param onMemoryWarn
     */
    public void setMemoryListener(OnMemoryWarn onMemoryWarn) {
        this.onMemoryWarn = onMemoryWarn;
    }
}
