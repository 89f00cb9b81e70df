/*
 * Process-wide singleton that forwards listener attachment, detachment and event posting to one
 * shared ABus instance. Listeners register under an int what code with a method name and event
 * type, and postEvent sends an event under such a code.
 */
package com.aliyun.iot.ilop.page.message.MoBus;

import com.aliyun.iot.aep.sdk.abus.ABus;

public class MoBus {
    public ABus mABus = new ABus();

    private MoBus() {
    }

    /**
     * The JVM initializes this nested class only on first use, so the single MoBus is created then
     * and only once.
     */
    public static class MoBusHolder {
        public static MoBus instance = new MoBus();
    }

    public static MoBus getInstance() {
        return MoBusHolder.instance;
    }

    public void attachListener(final int what, Object listener, String methodName, Class<? extends Object> eventType) {
        mABus.attachListener(what, listener, methodName, eventType);
    }

    public void detachListener(final int what, Object listener, Class<? extends Object> eventType) {
        mABus.detachListener(what, listener, eventType);
    }

    public void postEvent(final int what, Object event) {
        mABus.postEvent(what, event);
    }
}
