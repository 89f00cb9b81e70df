package com.alibaba.analytics.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The log stores, told when analytics starts and when buffered logs must be written at once.
 */
public class StoreRegistry {

    public interface StoreListener {
        void onStarted();

        void flushNow();
    }

    private static final List<StoreListener> sListeners = new CopyOnWriteArrayList<>();

    public static void register(StoreListener listener) {
        sListeners.add(listener);
    }

    public static void notifyStarted() {
        for (StoreListener listener : sListeners) {
            listener.onStarted();
        }
    }

    public static void flushAll() {
        for (StoreListener listener : sListeners) {
            listener.flushNow();
        }
    }
}
