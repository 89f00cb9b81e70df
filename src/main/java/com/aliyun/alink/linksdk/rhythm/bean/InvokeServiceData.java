package com.aliyun.alink.linksdk.rhythm.bean;

import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;

import java.util.Map;

/**
 * A call of a device service (its identifier, e.g. "Rhythm") with its arguments, as the device panel
 * sends it in JSON.
 */
public class InvokeServiceData {
    public String identifier;
    public String iotId;
    public Map<String, ValueWrapper> args;
}
