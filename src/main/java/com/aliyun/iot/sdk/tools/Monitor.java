/*
 * Dispatches events to a static list of MonitorHandlers guarded by a read-write lock. The helpers
 * v, d, i, w and e pass levels 0 to 4, which LogEntry.levelName prints as V, D, I, W and E.
 * dispatch copies the list under the read lock, then calls each handler whose support returns
 * true, outside the lock. The static block registers three handlers in the order BoneKit,
 * BoneTrack, BoneLink, which is also the order they are called in.
 */
package com.aliyun.iot.sdk.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Monitor {
    public static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public static List<MonitorHandler> handlers = new ArrayList<>();

    static {
        //添加默认的监控器
        registerHandler(new BoneKitMonitorHandler());
        registerHandler(new BoneTrackMonitorHandler());
        registerHandler(new BoneLinkMonitorHandler());
    }

    public static void dispatch(byte level, String eventName, Map<String, String> args) {
        lock.readLock().lock();
        // Handlers run against a snapshot, so a register or unregister call during dispatch does
        // not change this loop. No lock is held while a handler runs.
        List<MonitorHandler> handlerList = new ArrayList<>(handlers);
        lock.readLock().unlock();

        for (MonitorHandler handler : handlerList) {
            if (handler.support(level, eventName)) {
                handler.handle(level, eventName, args);
            }
        }
    }

    /**
     * 记录DEBUG日志
     *
     * @param eventName 事件名称
     * @param args      参数
     */
    public static void d(String eventName, Map<String, String> args) {
        dispatch((byte) 1, eventName, args);
    }

    /**
     * 记录ERROR日志
     *
     * @param eventName 事件名称
     * @param args      参数
     */
    public static void e(String eventName, Map<String, String> args) {
        dispatch((byte) 4, eventName, args);
    }

    /**
     * 记录INFO日志
     *
     * @param eventName 事件名称
     * @param args      参数
     */
    public static void i(String eventName, Map<String, String> args) {
        dispatch((byte) 2, eventName, args);
    }

    /**
     * 注册监控器
     *
     * @param handler 监控器
     */
    public static void registerHandler(MonitorHandler handler) {
        lock.writeLock().lock();
        // Duplicates are judged by equals. The handlers in this package define no equals, so for
        // them only the same instance counts as a duplicate.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
        lock.writeLock().unlock();
    }

    /**
     * 删除监控器
     *
     * @param handler 监控器
     */
    public static void unregisterHandler(MonitorHandler handler) {
        lock.writeLock().lock();
        // List.remove removes the first equal element and does nothing if the handler is not
        // registered.
        handlers.remove(handler);
        lock.writeLock().unlock();
    }

    /**
     * 记录VERBOSE日志
     *
     * @param eventName 事件名称
     * @param args      参数
     */
    public static void v(String eventName, Map<String, String> args) {
        dispatch((byte) 0, eventName, args);
    }

    /**
     * 记录WARN日志
     *
     * @param eventName 事件名称
     * @param args      参数
     */
    public static void w(String eventName, Map<String, String> args) {
        dispatch((byte) 3, eventName, args);
    }
}
