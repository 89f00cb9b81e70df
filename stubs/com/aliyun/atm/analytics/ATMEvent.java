// Stand-in for the analytics SDK's event: id, code and arguments.
package com.aliyun.atm.analytics;

import java.util.HashMap;
import java.util.Map;

public class ATMEvent {

    private int eventId;
    private String eventCode;
    private Map<String, String> eventArgs = new HashMap<>();

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public Map<String, String> getEventArgs() {
        return eventArgs;
    }

    public void setEventArgs(Map<String, String> eventArgs) {
        this.eventArgs = eventArgs == null ? new HashMap<String, String>() : eventArgs;
    }

    @Override
    public String toString() {
        return "ATMEvent{id=" + eventId + ", code=" + eventCode + ", args=" + eventArgs + "}";
    }
}
