/*
 * Keeps the bridge and group info it was built with; asyncSendRequest returns false without using
 * the message or the listener.
 */
package com.aliyun.iot.breeze.lpbs;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalGroupConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalMsgListener;

public class GroupConnector implements IPalGroupConnect {
    public PalGroupInfo mGroupInfo;
    public Bridge mBreeezeBridge;
    public GroupConnector(Bridge bridge, PalGroupInfo groupInfo) {
        this.mGroupInfo = groupInfo;
        this.mBreeezeBridge = bridge;
    }

    @Override
    public boolean asyncSendRequest(PalGroupReqMessage msg, PalMsgListener listener) {
        return false;
    }
}
