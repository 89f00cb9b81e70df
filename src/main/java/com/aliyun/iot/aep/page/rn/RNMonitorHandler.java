/*
 * Listens on the monitor for the render-end event and forwards it to a page's render listener.
 * Delivery is moved onto the main thread, and every other event is declined.
 */
package com.aliyun.iot.aep.page.rn;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.sdk.tools.MonitorHandler;

import java.util.Map;

/**
 * Takes the monitor's "page rendered" event (the page's benchmark mark drawn) to the page's render
 * listener, on the main thread.
 */
public class RNMonitorHandler implements MonitorHandler {
    public static final String EVENT_RENDER_END = "BoneAppRenderEnd";

    public final RNRenderListener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RNMonitorHandler(RNRenderListener listener) {
        this.listener = listener;
    }

    @Override
    public void handle(byte level, String event, Map<String, String> args) {
        // Other events and a missing listener are dropped without effect.
        if (!EVENT_RENDER_END.equals(event) || listener == null) {
            return;
        }
        // The monitor may call from any thread. Posting to the main looper lets the listener touch
        // views, but the call then runs asynchronously.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderEnd();
            }
        });
    }

    /**
     * Tells the monitor which events to route here. The level plays no part.
     */
    @Override
    public boolean support(byte level, String event) {
        return EVENT_RENDER_END.equals(event);
    }
}
