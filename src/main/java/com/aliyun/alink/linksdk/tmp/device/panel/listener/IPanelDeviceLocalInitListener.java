package com.aliyun.alink.linksdk.tmp.device.panel.listener;

import org.json.JSONObject;

/** Hears a device's local connection change: {"localConnectionState": value}. */
public interface IPanelDeviceLocalInitListener {
    void onDevStateChange(String iotId, JSONObject state);
}
