package com.aliyun.iot.breeze.mix;

import com.aliyun.iot.breeze.BreezeDeviceDescriptor;

/**
 * A device a scan found, as Breeze describes it (address and scan record).
 */
public class MixBleDescriptor {
    private final BreezeDeviceDescriptor breezeDeviceDescriptor;

    public MixBleDescriptor(BreezeDeviceDescriptor breezeDeviceDescriptor) {
        this.breezeDeviceDescriptor = breezeDeviceDescriptor;
    }

    public BreezeDeviceDescriptor getBreezeDeviceDescriptor() {
        return breezeDeviceDescriptor;
    }

    @Override
    public String toString() {
        return "MixBleDescriptor{" + breezeDeviceDescriptor + "}";
    }
}
