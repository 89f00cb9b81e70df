package com.aliyun.alink.linksdk.cmp.core.listener;

import com.aliyun.alink.linksdk.cmp.core.base.AMessage;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;

/** Hears the messages and state changes of a connection; shouldHandle picks the topics it gets. */
public interface IConnectNotifyListener {
    void onNotify(String connectId, String topic, AMessage message);

    boolean shouldHandle(String connectId, String topic);

    void onConnectStateChange(String connectId, ConnectState connectState);
}
