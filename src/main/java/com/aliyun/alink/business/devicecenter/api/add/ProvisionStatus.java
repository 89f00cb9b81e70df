package com.aliyun.alink.business.devicecenter.api.add;

import java.util.Map;

/**
 * A step a provisioning reports on the way (IAddDeviceListener.onProvisionStatus); each step is
 * one shared instance, and carries the details of its latest report in getExtraParams() (and, for
 * QR_PROVISION_READY, the text of the QR code to show in message()).
 */
public enum ProvisionStatus {
    QR_PROVISION_READY(1, "qr provision ready"),
    SAP_NEED_USER_TO_CONNECT_DEVICE_AP(2, "need user to connect device ap"),
    SAP_CONNECTED_TO_DEVICE_AP(3, "connected to device ap"),
    SAP_NEED_USER_TO_RECOVER_WIFI(4, "need user to recover wifi"),
    PAP_PROVISION_FOUND_CONN_DEV(5, "phone ap found connected device"),
    PAP_PROVISION_RECOVER_WIFI_FAILED(6, "phone ap recover wifi failed"),
    BLE_DEVICE_SCAN_SUCCESS(7, "ble device scan success"),
    BLE_DEVICE_SCAN_NO_RESULT(8, "ble device scan no result"),
    BLE_DEVICE_CONNECTED(9, "ble device connected"),
    BLE_DEVICE_CONNECTED_AP(14, "ble device connected ap"),
    BLE_DEVICE_CONNECTED_CLOUD(10, "ble device connected cloud"),
    MESH_COMBO_WIFI_CONNECT_CLOUD_STATUS(11, "mesh combo wifi connect cloud"),
    DEVICE_SUPPORT_SERVICE(12, "device support service"),
    BATCH_ZERO_PROVISION(13, "batch zero provision");

    private final int code;
    private String message;
    private Map<String, Object> extraParams;

    ProvisionStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public ProvisionStatus setMessage(String message) {
        this.message = message;
        return this;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    /** One detail of the latest report, or null. */
    public Object getExtraParams(String key) {
        Map<String, Object> params = extraParams;
        return params == null ? null : params.get(key);
    }

    public ProvisionStatus setExtraParams(Map<String, Object> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public String describe() {
        return "ProvisionStatus{" + name() + ", code=" + code + ", message=" + message + ", extraParams=" + extraParams + "}";
    }
}
