package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/** A push about a device group: its topic and payload as JSON text. */
public interface IPanelGroupEventCallback {
    void onNotify(String groupId, String topic, Object payload);
}
