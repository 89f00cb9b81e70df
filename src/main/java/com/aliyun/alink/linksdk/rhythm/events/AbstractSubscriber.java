/*
 * Filters event-bus events by name before handing them to subclasses. onEvent receives sticky
 * AbstractEvent posts and passes an event to handle only when registeredEvents is empty or
 * contains the event's name. handle's return value is stored as the unregistered flag, so a true
 * result stops all further handling. addIfAbsent and remove edit the name list at runtime.
 */
package com.aliyun.alink.linksdk.rhythm.events;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public abstract class AbstractSubscriber {
    public String TAG = "RhythmNative";
    /**
     * Once set, later events are only logged as warnings and never reach handle.
     */
    public final AtomicBoolean unregistered = new AtomicBoolean(false);
    public final ArrayList<String> registeredEvents = new ArrayList<>();

    public AbstractSubscriber(@Nullable String subscribe) {
        if (!TextUtils.isEmpty(subscribe)) {
            this.registeredEvents.add(subscribe);
        }
    }

    public AbstractSubscriber(@Nullable ArrayList<String> subscribeList) {
        if (subscribeList != null) {
            this.registeredEvents.addAll(subscribeList);
        }
    }

    public abstract boolean handle(AbstractEvent event);

    /**
     * Returns false without logging when the name is already present, so no name is ever listed
     * twice through this method.
     */
    public boolean addIfAbsent(String eventName) {
        if (this.registeredEvents.contains(eventName)) {
            return false;
        }
        this.registeredEvents.add(eventName);
        ALog.d(this.TAG, "register @" + eventName);
        return true;
    }

    @Subscribe(sticky = true)
    public void onEvent(AbstractEvent event) {
        if (this.unregistered.get()) {
            ALog.w(this.TAG, "deprecated subscriber still receive event @" + event.name());
        } else if (this.registeredEvents.size() == 0 || this.registeredEvents.contains(event.name())) {
            this.unregistered.set(handle(event));
        }
    }

    public boolean remove(String eventName) {
        ALog.d(this.TAG, "unregister @" + eventName);
        try {
            // ArrayList.remove(Object) drops only the first equal entry and returns false when the
            // name is absent.
            return this.registeredEvents.remove(eventName);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
