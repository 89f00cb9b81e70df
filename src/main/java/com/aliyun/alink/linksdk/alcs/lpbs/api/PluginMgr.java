package com.aliyun.alink.linksdk.alcs.lpbs.api;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge plugins' device registry: maps a plugin's device (product model and id) to the
 * product key and device name it has in the cloud, once they are known.
 */
public class PluginMgr {
    private static final PluginMgr INSTANCE = new PluginMgr();

    private final Map<String, PalDeviceInfo> cloudNames = new ConcurrentHashMap<>();

    public static PluginMgr getInstance() {
        return INSTANCE;
    }

    /** Records the cloud names of a plugin's device. */
    public void putAliIoTPkDn(String pluginId, String deviceId, String productKey, String deviceName) {
        PalDeviceInfo names = new PalDeviceInfo();
        names.productKey = productKey;
        names.deviceName = deviceName;
        cloudNames.put(pluginId + "/" + deviceId, names);
    }

    /** The device as the plugin pluginId sees it, with the cloud's product key and name where they are known. */
    public PalDeviceInfo toAliIoTPkDn(PalDeviceInfo info, String pluginId) {
        if (info == null) {
            return null;
        }
        PalDeviceInfo mapped = new PalDeviceInfo(info.productModel, info.deviceId, info.productKey, info.mac);
        mapped.deviceName = info.deviceName;
        mapped.pluginId = pluginId;
        PalDeviceInfo names = cloudNames.get(pluginId + "/" + info.deviceId);
        if (names != null) {
            mapped.productKey = names.productKey;
            mapped.deviceName = names.deviceName;
        }
        return mapped;
    }
}
