package com.aliyun.iot.ilop.page.device.mesh.data;

/**
 * A device, room or group a mesh scene task is set on (deviceid is its id).
 */
public class MeshScenesDeviceData {
    private String deviceid;
    private String deviceAlias;
    private String deviceIconUrl;

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceIconUrl() {
        return deviceIconUrl;
    }

    public void setDeviceIconUrl(String deviceIconUrl) {
        this.deviceIconUrl = deviceIconUrl;
    }
}
