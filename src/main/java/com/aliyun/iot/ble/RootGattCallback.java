package com.aliyun.iot.ble;

/**
 * The one BluetoothGattCallback a BleDevice hands to connectGatt; it fans every event out to the
 * callbacks registered on it.
 */
public class RootGattCallback extends GattCallbackDispatcher {
}
