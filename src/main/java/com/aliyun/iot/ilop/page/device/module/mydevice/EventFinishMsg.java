package com.aliyun.iot.ilop.page.device.module.mydevice;

/**
 * Posted on the event bus when the device list's edit mode ends.
 */
public class EventFinishMsg {
    public boolean isAll;
    public boolean isFinish;
}
