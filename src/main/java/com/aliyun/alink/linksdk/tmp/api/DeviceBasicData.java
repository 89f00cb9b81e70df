/*
 * Plain mutable holder of a device's identity and local address; every field starts unset (null
 * strings, port 0) until its setter runs.
 */
package com.aliyun.alink.linksdk.tmp.api;

/** Who a device is: its iotId and, where known, product key, name and local address. */
public class DeviceBasicData {
    private String iotId;
    private String productKey;
    private String deviceName;
    private String address;
    /**
     * Port 0 means none was set; no range is checked.
     */
    private int port;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
