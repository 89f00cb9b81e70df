package com.aliyun.alink.linksdk.channel.gateway.api;

import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.ISubDeviceConnectListener;
import com.aliyun.alink.linksdk.channel.gateway.api.subdevice.SubDeviceInfo;

import java.util.Map;

/** The phone as a gateway: the cloud connection its sub-devices (Bluetooth devices) reach the cloud through. */
public interface IGatewayChannel {
    GatewayConnectState getGatewayConnectState();

    void addSubDeviceForILopGlobal(SubDeviceInfo info, ISubDeviceConnectListener listener);

    void asyncSendRequest(String topic, String method, Map<String, Object> options, Object params, IGatewayRequestListener listener);

    void registerDownstreamListener(boolean needUISafety, IGatewayDownstreamListener listener);

    void unRegisterDownstreamListener(IGatewayDownstreamListener listener);
}
