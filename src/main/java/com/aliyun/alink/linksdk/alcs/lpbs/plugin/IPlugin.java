package com.aliyun.alink.linksdk.alcs.lpbs.plugin;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;

/** A bridge plugin: a way to reach local devices (Bluetooth, ...). */
public interface IPlugin {
    boolean startPlugin(String id, PluginConfig config);

    boolean stopPlugin(String id);

    String getPluginId();

    IPalBridge getPalBridge();
}
