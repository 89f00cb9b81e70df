/*
 * Carries a successful page load's map to React under the name "topLoading", keyed to the view's
 * tag.
 */
package com.aliyun.alink.sdk.h5.external;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Event emitted when a page of the web view has loaded without error
 */
public class TopLoadingEvent extends Event<TopLoadingEvent> {

    public static final String EVENT_NAME = "topLoading";

    public WritableMap eventData;

    public TopLoadingEvent(int viewId, WritableMap eventData) {
        super(viewId);
        this.eventData = eventData;
    }

    @Override
    public String getEventName() {
        return EVENT_NAME;
    }

    /**
     * Coalescing is off, so every instance is delivered and none is merged with a later one.
     */
    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        return 0;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        // Sends eventData as the payload for this view tag under EVENT_NAME.
        rctEventEmitter.receiveEvent(getViewTag(), EVENT_NAME, eventData);
    }

}
