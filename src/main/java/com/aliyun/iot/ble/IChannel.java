package com.aliyun.iot.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A serial GATT channel over a connected BleDevice (BleChannel): writes, indication and
 * notification switches, each reported once to its OperationCallback.
 */
public interface IChannel {

    interface OperationCallback {
        void onOpSuccess();

        void onOpError(int errorCode, String errorMsg);
    }

    long getTimeout();

    void close();

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, OperationCallback callback);

    boolean enableIndication(boolean enable, BluetoothGattCharacteristic characteristic, OperationCallback callback);

    boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic, OperationCallback callback);

    boolean addGattCallback(IBluetoothGattCallback callback);

    boolean removeGattCallback(IBluetoothGattCallback callback);
}
