package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/** A push about a device: its topic (/app/down/thing/properties, ../status, ../events) and payload as JSON text. */
public interface IPanelEventCallback {
    void onNotify(String iotId, String topic, Object data);
}
