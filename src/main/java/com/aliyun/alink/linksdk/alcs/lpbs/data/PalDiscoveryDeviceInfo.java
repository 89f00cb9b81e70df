package com.aliyun.alink.linksdk.alcs.lpbs.data;

import java.util.HashMap;
import java.util.Map;

/** A device a bridge's discovery found: which plugin, the device, its model type and extra facts. */
public class PalDiscoveryDeviceInfo {
    public String pluginId;
    public PalDeviceInfo deviceInfo;
    public String modelType;
    public Map<String, Object> extraData = new HashMap<>();
}
