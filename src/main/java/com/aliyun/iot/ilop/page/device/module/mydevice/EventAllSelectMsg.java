package com.aliyun.iot.ilop.page.device.module.mydevice;

/**
 * Posted on the event bus when the device list's edit mode selects or unselects every device.
 */
public class EventAllSelectMsg {
    public boolean isAll;
    public boolean isFinish;
}
