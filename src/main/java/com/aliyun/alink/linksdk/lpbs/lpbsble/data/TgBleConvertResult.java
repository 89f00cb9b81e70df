package com.aliyun.alink.linksdk.lpbs.lpbsble.data;

/**
 * The cloud's conversion of a thing request into Bluetooth parameters
 * (/living/device/bt/protocol/convert): the parameters as a hex string.
 */
public class TgBleConvertResult {
    public String parameters;

    @Override
    public String toString() {
        return "TgBleConvertResult{parameters='" + parameters + "'}";
    }
}
