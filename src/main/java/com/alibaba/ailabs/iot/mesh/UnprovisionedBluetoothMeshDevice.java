package com.alibaba.ailabs.iot.mesh;

import android.bluetooth.le.ScanResult;

import com.alibaba.ailabs.iot.aisbase.spec.BluetoothDeviceWrapper;

/**
 * A mesh device not yet provisioned, found by a scan: it is known by its scan result.
 */
public class UnprovisionedBluetoothMeshDevice extends BluetoothDeviceWrapper {
    private final ScanResult meshScanResult;

    public UnprovisionedBluetoothMeshDevice(ScanResult meshScanResult) {
        super(meshScanResult.getDevice());
        this.meshScanResult = meshScanResult;
    }

    public ScanResult getMeshScanResult() {
        return meshScanResult;
    }
}
