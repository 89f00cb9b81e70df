package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * The kinds of device the device center finds; a discovery asks for a set of them, and each found
 * device is reported under its kind (getType() is the number the plugin bridge passes).
 */
public enum DiscoveryType {
    CLOUD_ENROLLEE_DEVICE(1),
    LOCAL_ONLINE_DEVICE(2),
    SOFT_AP_DEVICE(3),
    BLE_ENROLLEE_DEVICE(4),
    BEACON_DEVICE(5),
    GENIE_SOUND_BOX(6),
    CLOUD_BLE_MESH_DEVICE(7),
    APP_FOUND_BLE_MESH_DEVICE(8),
    APP_FOUND_COMBO_MESH_DEVICE(9),
    COMBO_SUBTYPE_0X03_DEVICE(10),
    COMBO_SUBTYPE_0X04_DEVICE(11);

    private final int type;

    DiscoveryType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
