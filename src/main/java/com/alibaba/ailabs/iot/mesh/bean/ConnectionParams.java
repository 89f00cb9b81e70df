package com.alibaba.ailabs.iot.mesh.bean;

/**
 * How the phone joins the mesh network: through the proxy node of this MAC address.
 */
public class ConnectionParams {
    private String directConnectionProxyNodeMacAddress;

    public String getDirectConnectionProxyNodeMacAddress() {
        return directConnectionProxyNodeMacAddress;
    }

    public void setDirectConnectionProxyNodeMacAddress(String macAddress) {
        this.directConnectionProxyNodeMacAddress = macAddress;
    }
}
