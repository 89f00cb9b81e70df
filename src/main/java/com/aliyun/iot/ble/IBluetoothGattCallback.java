/*
 * Mirrors the events of Android's BluetoothGattCallback as an interface, so one class can
 * implement all of them without extending the platform's abstract class.
 */
package com.aliyun.iot.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * The GATT events GattCallbackDispatcher hands on to each registered callback.
 */
public interface IBluetoothGattCallback {
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /**
     * Each status is a GATT status code, where BluetoothGatt.GATT_SUCCESS (0) means the operation
     * succeeded.
     */
    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    /**
     * newState is a BluetoothProfile state such as STATE_CONNECTED or STATE_DISCONNECTED.
     */
    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    /**
     * rssi is the signal strength in dBm.
     */
    void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status);

    void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status);
}
