package com.alibaba.ailabs.iot.aisbase.channel;

/**
 * The state of the link to one device: a GATT connection, then the device's authentication.
 */
public enum LayerState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    AUTH_SUCCESSFUL,
    AUTH_FAILED,
    DISCONNECTING
}
