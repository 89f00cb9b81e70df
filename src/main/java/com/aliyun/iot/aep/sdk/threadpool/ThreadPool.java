/*
 * Gives the framework two shared ways to run code: a process-wide thread pool for background work
 * and a handler for the main thread. Both are singletons reached through getInstance.
 */
package com.aliyun.iot.aep.sdk.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The framework's threads: a shared pool for background work and the main thread's handler.
 */
public class ThreadPool {

    public static class DefaultThreadPool {
        private static final DefaultThreadPool INSTANCE = new DefaultThreadPool();

        /**
         * A cached pool makes threads as needed and reuses idle ones; daemon threads do not keep
         * the process running.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered in creation order: ThreadPool-1, ThreadPool-2 and so on.
                Thread thread = new Thread(r, "ThreadPool-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });

        private DefaultThreadPool() {
        }

        public static DefaultThreadPool getInstance() {
            return INSTANCE;
        }

        public Future<?> submit(Runnable runnable) {
            // The returned Future can be used to wait for or cancel the task.
            return executor.submit(runnable);
        }
    }

    public static class MainThreadHandler {
        private static MainThreadHandler instance;

        private final Handler handler = new Handler(Looper.getMainLooper());

        private MainThreadHandler() {
        }

        /**
         * Built on first use under the class lock; the handler is tied to the main looper
         * whichever thread calls first.
         */
        public static synchronized MainThreadHandler getInstance() {
            if (instance == null) {
                instance = new MainThreadHandler();
            }
            return instance;
        }

        public boolean post(Runnable runnable) {
            // False means the main looper is quitting and the task will not run.
            return handler.post(runnable);
        }

        public boolean post(Runnable runnable, long delayMillis) {
            // The delay is in milliseconds from now; false again means the task was not queued.
            return handler.postDelayed(runnable, delayMillis);
        }
    }
}
