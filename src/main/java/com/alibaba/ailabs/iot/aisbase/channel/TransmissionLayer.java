package com.alibaba.ailabs.iot.aisbase.channel;

/**
 * The kind of link a transmission layer manager opens to a device.
 */
public enum TransmissionLayer {
    GATT
}
