/*
 * Keeps three maps keyed by channel number, all guarded by the instance lock: subscriptions,
 * events queued while a channel is blocked, and the set of blocked channels. attachListener
 * resolves the target method by reflection once and stores it. postEvent either queues the event
 * or dispatches it. dispatch invokes each matching subscription directly when already on the main
 * thread, or posts it to the main looper otherwise. A posted call rechecks that its subscription
 * is still attached, so detaching or cancelling before it runs suppresses it.
 */
package com.aliyun.iot.aep.sdk.abus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An event bus by channel ("what"): a listener attaches to a channel with the name of its method
 * that takes the event type; events posted on the channel reach that method on the main thread.
 * A blocked channel keeps its events until it continues; a cancelled channel drops its listeners.
 */
public class ABus {

    /**
     * One listener's method for one event type on one channel. It does not override equals, so
     * list lookups compare by identity.
     */
    private static final class Subscription {
        final Object listener;
        final Method method;
        final Class<?> eventType;

        Subscription(Object listener, Method method, Class<?> eventType) {
            this.listener = listener;
            this.method = method;
            this.eventType = eventType;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, List<Subscription>> subscriptions = new HashMap<>();
    private final Map<Integer, List<Object>> pendingEvents = new HashMap<>();
    private final Set<Integer> blockedChannels = new HashSet<>();

    public synchronized void attachListener(int what, Object listener, String methodName, Class<?> eventType) {
        if (listener == null || methodName == null || eventType == null) {
            return;
        }
        // The lookup walks up the superclasses and accepts a one-argument method whose parameter
        // is the event type or a supertype of it. An unmatched name throws here instead of failing
        // silently later at dispatch.
        Method method = findMethod(listener.getClass(), methodName, eventType);
        if (method == null) {
            throw new IllegalArgumentException("no method " + methodName + "(" + eventType.getName() + ") in " + listener.getClass().getName());
        }
        method.setAccessible(true);
        List<Subscription> list = subscriptions.get(what);
        if (list == null) {
            list = new ArrayList<>();
            subscriptions.put(what, list);
        }
        // Duplicates are matched by listener identity and event type. Attaching the same pair
        // again, even with another method name, is ignored and the first method stays.
        for (Subscription s : list) {
            if (s.listener == listener && s.eventType == eventType) {
                return;
            }
        }
        list.add(new Subscription(listener, method, eventType));
    }

    public synchronized void detachListener(int what, Object listener, Class<?> eventType) {
        List<Subscription> list = subscriptions.get(what);
        if (list == null) {
            return;
        }
        Iterator<Subscription> it = list.iterator();
        while (it.hasNext()) {
            Subscription s = it.next();
            // A null eventType removes every subscription this listener holds on the channel.
            if (s.listener == listener && (eventType == null || s.eventType == eventType)) {
                it.remove();
            }
        }
        if (list.isEmpty()) {
            subscriptions.remove(what);
        }
    }

    public synchronized void postEvent(int what, Object event) {
        if (event == null) {
            return;
        }
        // On an unblocked channel with no listeners the event is dropped in dispatch. On a blocked
        // channel it waits and later reaches whoever is attached when the channel continues.
        if (blockedChannels.contains(what)) {
            List<Object> pending = pendingEvents.get(what);
            if (pending == null) {
                pending = new ArrayList<>();
                pendingEvents.put(what, pending);
            }
            pending.add(event);
            return;
        }
        dispatch(what, event);
    }

    /**
     * isContinued false blocks the channel (its events wait); true lets it continue and delivers
     * what waited, in order.
     */
    public synchronized void blockChannel(int what, boolean isContinued) {
        if (!isContinued) {
            blockedChannels.add(what);
            return;
        }
        // Pending events are dispatched while the lock is held, so on the main thread the
        // listeners run inside it.
        blockedChannels.remove(what);
        List<Object> pending = pendingEvents.remove(what);
        if (pending != null) {
            for (Object event : pending) {
                dispatch(what, event);
            }
        }
    }

    public synchronized void cancelChannel(int what) {
        subscriptions.remove(what);
        pendingEvents.remove(what);
        blockedChannels.remove(what);
    }

    private void dispatch(final int what, final Object event) {
        List<Subscription> list = subscriptions.get(what);
        if (list == null) {
            return;
        }
        // Iterates over a copy because a listener called synchronously on the main thread may
        // attach or detach on this channel. The lock is reentrant, so that would change the live
        // list during the loop.
        for (final Subscription s : new ArrayList<>(list)) {
            // Matching uses the event's runtime type, so a subscription for Object receives every
            // event on the channel.
            if (!s.eventType.isInstance(event)) {
                continue;
            }
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    synchronized (ABus.this) {
                        List<Subscription> current = subscriptions.get(what);
                        if (current == null || !current.contains(s)) {
                            return;
                        }
                    }
                    try {
                        s.method.invoke(s.listener, event);
                    } catch (Exception e) {
                        // Reflection failures, including an exception thrown inside the listener,
                        // are rethrown unchecked on the thread running the call.
                        throw new RuntimeException(e);
                    }
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                mainHandler.post(call);
            }
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?> eventType) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isAssignableFrom(eventType)) {
                    return m;
                }
            }
        }
        return null;
    }
}
