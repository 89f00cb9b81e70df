/*
 * Delivers named events to JavaScript by calling the JS module "BoneEvent" through the
 * CatalystInstance, using a method name supplied through init. Events emitted before init are
 * queued in pendingEvents and replayed in their original order once init succeeds. reset drops the
 * queue and returns to queuing, so events again wait for the next init. Callers must call init
 * with a non-empty name before any event reaches JS.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.LinkedList;
import java.util.List;

public class BoneEventEmitter {
    public CatalystInstance catalystInstance;
    public String methodName;
    /**
     * While false, emit only queues events. It becomes true only through a successful init.
     */
    public boolean initialized = false;

    public static class PendingEvent {
        public String eventName;

        public ReadableMap params;

        private PendingEvent() {}
    }

    public List<PendingEvent> pendingEvents = new LinkedList<>();

    public BoneEventEmitter(CatalystInstance catalystInstance) {
        this.catalystInstance = catalystInstance;
    }

    public void init(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            ALog.e("BoneEventEmitter", "invalid methodName");
            return;
        }

        // A second init is rejected and logged, so methodName cannot change without calling reset
        // first.
        if (initialized) {
            ALog.e("BoneEventEmitter",
                    "BoneEventEmitter has been initialized");
            return;
        }

        // The flag is set before the replay loop so each emit call goes straight to JS. Otherwise
        // it would append to pendingEvents while that list is being iterated, and the LinkedList
        // iterator would throw ConcurrentModificationException.
        initialized = true;
        this.methodName = methodName;

        if (pendingEvents.isEmpty()) {
            return;
        }

        for (PendingEvent pendingEvent : pendingEvents) {
            emit(pendingEvent.eventName, pendingEvent.params);
        }

        pendingEvents.clear();
    }

    public void emit(String eventName, ReadableMap params) {
        if (!initialized) {
            PendingEvent pendingEvent = new PendingEvent();
            pendingEvent.eventName = eventName;
            pendingEvent.params = params;
            pendingEvents.add(pendingEvent);
        } else {
            // With null params JS receives only the event name, and otherwise it receives the
            // event name followed by the params map.
            WritableNativeArray jsArgs = params != null ? Arguments.fromJavaArgs(
                    new Object[] {eventName, params}) : Arguments.fromJavaArgs(new Object[] {eventName});
            catalystInstance.callFunction("BoneEvent", methodName, jsArgs);
        }
    }

    /**
     * Queued events are discarded rather than delivered. After reset, emit queues again until init
     * is called with a method name.
     */
    public void reset() {
        initialized = false;
        pendingEvents.clear();
    }
}
