/*
 * Connects the base transmission-layer manager to a GATT transport: the constructor hands context,
 * device and channel id to the base class, and the factory method supplies the layer.
 */
package com.alibaba.ailabs.iot.bluetoothlesdk;

import android.content.Context;

import com.alibaba.ailabs.iot.aisbase.channel.ITransmissionLayer;
import com.alibaba.ailabs.iot.aisbase.channel.TransmissionLayer;
import com.alibaba.ailabs.iot.aisbase.channel.TransmissionLayerManagerBase;
import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;
import com.alibaba.ailabs.iot.gattlibrary.channel.GattTransmissionLayer;

public class GattLayerManager extends TransmissionLayerManagerBase {


    public GattLayerManager(Context context, BluetoothDeviceWrapper deviceWrapper, TransmissionLayer channelId) {
        super(context, deviceWrapper, channelId);
    }

    @Override
    public ITransmissionLayer createTransmissionLayer(Context context, TransmissionLayer channelId) {
        // The channel id is ignored; each call returns a new layer built from the context alone.
        return new GattTransmissionLayer(context);
    }
}
