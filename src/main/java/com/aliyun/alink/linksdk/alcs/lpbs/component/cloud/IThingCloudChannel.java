package com.aliyun.alink.linksdk.alcs.lpbs.component.cloud;

/** A locally connected device's channel to the cloud, which a bridge may publish the device's data on. */
public interface IThingCloudChannel {
    void publish(String topic, byte[] payload);
}
