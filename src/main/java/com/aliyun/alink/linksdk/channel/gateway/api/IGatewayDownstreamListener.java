package com.aliyun.alink.linksdk.channel.gateway.api;

/** Hears the messages the cloud sends down to the gateway's sub-devices, on the topics it handles. */
public interface IGatewayDownstreamListener {
    void onCommand(String topic, byte[] data);

    boolean shouldHandle(String topic);
}
