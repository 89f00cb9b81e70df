package com.aliyun.alink.linksdk.channel.mobile.api;

/** Hears the messages the cloud sends the app on the topics it handles; data is the payload's JSON text. */
public interface IMobileDownstreamListener {
    void onCommand(String topic, String data);

    boolean shouldHandle(String topic);
}
