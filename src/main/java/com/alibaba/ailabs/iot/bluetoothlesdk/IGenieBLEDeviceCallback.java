package com.alibaba.ailabs.iot.bluetoothlesdk;

import com.alibaba.ailabs.iot.aisbase.channel.LayerState;

/**
 * Told of a device's link state, and of whether the device is online (authenticated) or not.
 */
public interface IGenieBLEDeviceCallback {
    void onChannelStateChanged(LayerState layerState);

    void onlineStateChanged(boolean online);
}
