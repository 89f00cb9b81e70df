package com.aliyun.iot.ilop.page.device.utils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the Bluetooth mesh devices the home's lists have shown, by iotId.
 */
public class MeshDeviceHelper {
    private static final Set<String> MESH_DEVICES = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static void addMeshDevice(String iotId) {
        if (iotId != null) {
            MESH_DEVICES.add(iotId);
        }
    }
}
