package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.tools.AError;

import java.util.Map;

/** What adding a sub-device needs (its client id and signature) and what it hears back. */
public interface ISubDeviceConnectListener {
    String getClientId();

    String getSignMethod();

    String getSignValue();

    Map<String, Object> getSignExtraData();

    void onConnectResult(boolean success, ISubDeviceChannel channel, AError error);

    void onDataPush(String topic, AMessage message);
}
