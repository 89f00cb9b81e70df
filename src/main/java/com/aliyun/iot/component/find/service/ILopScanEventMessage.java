package com.aliyun.iot.component.find.service;

/**
 * Posted on the default event bus by the loop scan. Type 1 ({@link #TYPE_DEVICE_FOUND}): data is the
 * List of DeviceFindData found.
 */
public class ILopScanEventMessage {
    public static final int TYPE_DEVICE_FOUND = 1;

    public int eventType;
    public Object data;

    public ILopScanEventMessage() {
    }

    public ILopScanEventMessage(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}
