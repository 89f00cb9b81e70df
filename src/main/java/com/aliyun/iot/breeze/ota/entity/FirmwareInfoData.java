package com.aliyun.iot.breeze.ota.entity;

/**
 * The firmware push the cloud sends on the device's OTA topic: {"data": {version, size, md5, desc, url, ...}}.
 */
public class FirmwareInfoData {
    public FirmwareInfo data;
}
