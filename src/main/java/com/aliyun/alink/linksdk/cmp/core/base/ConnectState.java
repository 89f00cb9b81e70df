package com.aliyun.alink.linksdk.cmp.core.base;

/** The state of a connection. */
public enum ConnectState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    CONNECTFAIL
}
