/*
 * Runs submitted tasks on one shared pool of two threads; a third task waits in the pool's queue
 * until a thread frees up.
 */
package com.aliyun.sdk.lighter.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The runtime's background pool (manifest loads).
 */
public class BHAThreadPoolExecutorFactory {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static Future<?> submitScheduledTask(Runnable task) {
        return executor.submit(task);
    }
}
