/*
 * Keeps a process-wide list of listeners for numbered events, and post calls each of them in turn
 * on the caller's thread, in the order they registered.
 */
package com.alibaba.analytics.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands numbered events (302: logs were stored) to the listeners registered for them.
 */
public class EventCenter {
    public interface EventListener {
        void onEvent(int event);
    }

    private static final EventCenter sInstance = new EventCenter();
    /**
     * The list is copy-on-write, so post can iterate while listeners register or unregister, even
     * from inside onEvent; a change takes effect from the next post.
     */
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();

    public static EventCenter getInstance() {
        return sInstance;
    }

    public void register(EventListener listener) {
        // Registering the same listener again is ignored, so a listener is called once per post.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        mListeners.remove(listener);
    }

    public void post(int event) {
        for (EventListener listener : mListeners) {
            listener.onEvent(event);
        }
    }
}
