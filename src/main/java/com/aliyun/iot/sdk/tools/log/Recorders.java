/*
 * Lazily creates one shared MemoryRecorder using double-checked locking. Because MemoryRecorder's
 * records are static, it sees the same records that BoneKitMonitorHandler writes.
 */
package com.aliyun.iot.sdk.tools.log;

import com.aliyun.iot.sdk.tools.MemoryRecorder;

/**
 * 记录器获取
 */
public class Recorders {
    public static Recorder recorder;

    public static Recorder getDefault() {
        if (recorder == null) {
            synchronized (Recorders.class) {
                if (recorder == null) {
                    recorder = new MemoryRecorder();
                }
            }
        }
        return recorder;
    }
}
