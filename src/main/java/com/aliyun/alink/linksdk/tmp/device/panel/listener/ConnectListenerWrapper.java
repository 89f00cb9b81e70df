package com.aliyun.alink.linksdk.tmp.device.panel.listener;

import com.aliyun.alink.linksdk.tools.AError;

/** Hears the answer of a cloud request: its data, or the error. */
public abstract class ConnectListenerWrapper {
    public abstract void onResponse(String iotId, Object data);

    public abstract void onFailure(String iotId, AError error);
}
