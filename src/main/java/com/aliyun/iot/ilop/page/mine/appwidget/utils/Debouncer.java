/*
 * Coalesces repeated calls per key so that the callback runs once, interval milliseconds after the
 * last call for that key. call stores one TimerTask per key in delayedMap and schedules it on a
 * single-thread scheduler; later calls only push its due time forward. A task that wakes early
 * reschedules itself for the time left. Once due, it marks itself dead, runs the callback and
 * removes its key.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 控制消抖
 *
 * Controls debouncing.
 */
public class Debouncer<T> {
    public interface Callback<T> {
        void call(T key);
    }

    public final Callback<T> callback;
    public final int interval;
    public final ConcurrentHashMap<T, Debouncer<T>.TimerTask> delayedMap = new ConcurrentHashMap<>();
    public final ScheduledExecutorService sched = Executors.newScheduledThreadPool(1);

    public Debouncer(Callback<T> callback, int interval) {
        this.callback = callback;
        this.interval = interval;
    }

    public void call(T key) {
        TimerTask task = new TimerTask(key);
        for (; ; ) {
            // If no task exists, ours is stored and scheduled. Otherwise the existing one is
            // extended; if it has already fired, extend fails and the loop retries until its map
            // entry is removed.
            TimerTask prev = delayedMap.putIfAbsent(key, task);
            if (prev == null)
                sched.schedule(task, interval, TimeUnit.MILLISECONDS);

            if (prev == null || prev.extend()) break;
        }
    }

    /**
     * 销毁线程池
     *
     * Shutdown the threaded pool executor.
     */
    public void terminate() {
        sched.shutdownNow();
    }

    public class TimerTask implements Runnable {
        public final T param;
        public long dueTime;
        public final Object lock = new Object();

        public TimerTask(T param) {
            this.param = param;
            extend();
        }

        public boolean extend() {
            synchronized (lock) {
                // A negative dueTime marks a task that has fired, so later calls must start a new
                // task instead of extending it.
                if (dueTime < 0) return false;
                dueTime = System.currentTimeMillis() + interval;
                return true;
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                // Example with interval 300: calls at t=0 and t=200 make the first run at t=300
                // see 200 ms remaining, so the task reschedules itself to t=500.
                long remaining = dueTime - System.currentTimeMillis();
                if (remaining > 0) {
                    sched.schedule(this, remaining, TimeUnit.MILLISECONDS);
                } else {
                    dueTime = -1;
                    try {
                        callback.call(param);
                    } finally {
                        // Runs in finally so the key is freed even if the callback throws.
                        delayedMap.remove(param);
                    }
                }
            }
        }
    }
}
