package com.aliyun.iot.event;

/**
 * Posted on the event bus when a device's binding changes (type "deviceStatus", bindType such as
 * "Unbind").
 */
public class DeviceStatusMessage {
    public String type;
    public String bindType;
    public String iotId;
}
