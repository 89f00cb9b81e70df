package com.aliyun.alink.business.devicecenter.api.add;

import java.util.Map;

/**
 * A step a provisioning reports on the way (IAddDeviceListener.onProvisionStatus); each step is
 * one shared instance, and carries the details of its latest report in getExtraParams().
 */
public class ProvisionStatus {
    public static final ProvisionStatus QR_PROVISION_READY = new ProvisionStatus(1, "qr provision ready");
    public static final ProvisionStatus SAP_NEED_USER_TO_CONNECT_DEVICE_AP = new ProvisionStatus(2, "need user to connect device ap");
    public static final ProvisionStatus SAP_CONNECTED_TO_DEVICE_AP = new ProvisionStatus(3, "connected to device ap");
    public static final ProvisionStatus SAP_NEED_USER_TO_RECOVER_WIFI = new ProvisionStatus(4, "need user to recover wifi");
    public static final ProvisionStatus PAP_PROVISION_FOUND_CONN_DEV = new ProvisionStatus(5, "phone ap found connected device");
    public static final ProvisionStatus PAP_PROVISION_RECOVER_WIFI_FAILED = new ProvisionStatus(6, "phone ap recover wifi failed");
    public static final ProvisionStatus BLE_DEVICE_SCAN_SUCCESS = new ProvisionStatus(7, "ble device scan success");
    public static final ProvisionStatus BLE_DEVICE_SCAN_NO_RESULT = new ProvisionStatus(8, "ble device scan no result");
    public static final ProvisionStatus BLE_DEVICE_CONNECTED = new ProvisionStatus(9, "ble device connected");
    public static final ProvisionStatus BLE_DEVICE_CONNECTED_CLOUD = new ProvisionStatus(10, "ble device connected cloud");
    public static final ProvisionStatus MESH_COMBO_WIFI_CONNECT_CLOUD_STATUS = new ProvisionStatus(11, "mesh combo wifi connect cloud");
    public static final ProvisionStatus DEVICE_SUPPORT_SERVICE = new ProvisionStatus(12, "device support service");
    public static final ProvisionStatus BATCH_ZERO_PROVISION = new ProvisionStatus(13, "batch zero provision");

    private final int code;
    private final String message;
    private Map<String, Object> extraParams;

    private ProvisionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public ProvisionStatus setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    @Override
    public String toString() {
        return "ProvisionStatus{code=" + code + ", message=" + message + ", extraParams=" + extraParams + "}";
    }
}
