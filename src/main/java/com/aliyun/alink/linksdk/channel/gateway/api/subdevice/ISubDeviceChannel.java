/*
 * Declares what a sub-device can ask of the gateway: to go online, upload data, and subscribe to
 * or unsubscribe from topics, each reported through an ISubDeviceActionListener.
 */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

/** One sub-device's channel through the gateway. */
public interface ISubDeviceChannel {
    void online(ISubDeviceActionListener listener);

    void uploadData(String topic, Object payload, ISubDeviceActionListener listener);

    void subscribe(String topic, ISubDeviceActionListener listener);

    void unSubscribe(String topic, ISubDeviceActionListener listener);
}
