package com.aliyun.iot.ilop.page.mine.home.bean;

/**
 * Unread counts behind the red dots of the "me" page.
 */
public class MineMessageCounter {
    /**
     * Unread messages of the message centre (device, share and notice messages).
     */
    public int unreadMsgCount;
    /**
     * Devices with a firmware update.
     */
    public int firmwareCount;
}
