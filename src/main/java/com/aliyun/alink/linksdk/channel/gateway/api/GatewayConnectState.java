package com.aliyun.alink.linksdk.channel.gateway.api;

/** The state of the phone's gateway connection to the cloud. */
public enum GatewayConnectState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    CONNECTFAIL
}
