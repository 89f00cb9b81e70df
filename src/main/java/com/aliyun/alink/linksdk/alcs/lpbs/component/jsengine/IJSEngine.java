package com.aliyun.alink.linksdk.alcs.lpbs.component.jsengine;

/** Runs a product's data conversion script between the device's raw bytes and the thing model's JSON. */
public interface IJSEngine {
    byte[] protocolToRawData(String script, String protocolData);

    String rawDataToProtocol(String script, byte[] rawData);
}
