package com.aliyun.alink.linksdk.alcs.lpbs.bridge;

import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalMsgListener;

/** A bridge's connection to a local group. */
public interface IPalGroupConnect {
    boolean asyncSendRequest(PalGroupReqMessage message, PalMsgListener listener);
}
