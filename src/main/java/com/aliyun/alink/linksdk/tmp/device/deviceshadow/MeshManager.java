package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

/** The phone's Bluetooth mesh network: this phone has no mesh link. */
public class MeshManager {
    private static final MeshManager INSTANCE = new MeshManager();

    public static MeshManager getInstance() {
        return INSTANCE;
    }

    public boolean isMeshNetworkOK() {
        return false;
    }
}
