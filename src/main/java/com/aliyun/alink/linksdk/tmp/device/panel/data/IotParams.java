/*
 * Wraps a single iotId string inside a nested params object.
 */
package com.aliyun.alink.linksdk.tmp.device.panel.data;

public class IotParams {
    public IotIdParams params;
    public class IotIdParams{
        public String iotId;
    }
}
