package com.aliyun.alink.linksdk.tmp.api;

/** A device the thing layer made from a DeviceConfig. */
public interface IDevice {
    String getIotId();
}
