package com.alibaba.ailabs.iot.bluetoothlesdk.interfaces;

/**
 * A service of the Bluetooth SDK that handles one kind of the device's commands, known by its
 * service name.
 */
public interface ICommandHandler {
}
