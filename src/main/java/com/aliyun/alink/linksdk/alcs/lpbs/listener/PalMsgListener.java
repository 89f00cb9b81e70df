package com.aliyun.alink.linksdk.alcs.lpbs.listener;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalRspMessage;

/** Hears a local device's answer or message. */
public interface PalMsgListener {
    void onLoad(PalRspMessage message);
}
