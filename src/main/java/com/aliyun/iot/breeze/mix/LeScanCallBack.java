package com.aliyun.iot.breeze.mix;

/**
 * Told of each device a scan finds, with its signal strength and advertisement.
 */
public interface LeScanCallBack {
    void onLeScan(MixBleDescriptor descriptor, int rssi, byte[] scanRecord);
}
