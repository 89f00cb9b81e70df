package com.alibaba.ailabs.iot.aisbase.channel;

import android.bluetooth.BluetoothDevice;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;

/**
 * One link to a device that carries frames both ways: the frames written to the device, and the
 * ones the device sends back, handed to the listener.
 */
public interface ITransmissionLayer {

    interface Listener {
        void onStateChanged(LayerState state);

        void onDataReceived(byte[] frame);
    }

    void setListener(Listener listener);

    /** Opens the link; the listener gets the device once frames can be sent. */
    void connect(BluetoothDevice device, IActionListener<BluetoothDevice> listener);

    /** Writes one frame; the listener learns whether the device took it. */
    void sendData(byte[] frame, IActionListener<byte[]> listener);

    void disconnect();

    LayerState getState();
}
