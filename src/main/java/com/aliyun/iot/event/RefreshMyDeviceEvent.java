package com.aliyun.iot.event;

/**
 * Posted on the event bus when the device list must be loaded again (a device was bound, renamed
 * or unbound); iotID and nickName name the device when there is one.
 */
public class RefreshMyDeviceEvent {
    public String iotID;
    public String nickName;
}
