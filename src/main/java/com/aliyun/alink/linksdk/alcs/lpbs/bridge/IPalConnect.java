/*
 * Declares what a bridge must do for one local device, keyed by PalDeviceInfo: open the connection
 * with startConnect, whose PalConnectListener reports 0 for connected, then send requests,
 * subscribe and watch state. Sending and subscribing return a boolean and report later through a
 * PalMsgListener, and onCloudChannelCreate hands the bridge the cloud channel it may publish the
 * device's data on.
 */
package com.aliyun.alink.linksdk.alcs.lpbs.bridge;

import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.IThingCloudChannel;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalConnectParams;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalSubMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalConnectListener;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalDeviceStateListener;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalMsgListener;

/** A bridge's connection to one local device. */
public interface IPalConnect {
    /**
     * The outcome arrives through the listener, not a return value.
     */
    void startConnect(PalConnectParams params, PalConnectListener listener);

    void stopConnect(PalDeviceInfo deviceInfo);

    boolean isDeviceConnected(PalDeviceInfo deviceInfo);

    int getConnectType(PalDeviceInfo deviceInfo);

    String getPluginId();

    boolean asyncSendRequest(PalReqMessage message, PalMsgListener listener);

    boolean subscribe(PalSubMessage message, PalMsgListener subscribeListener, PalMsgListener messageListener);

    boolean unsubscribe(PalSubMessage message, PalMsgListener listener);

    boolean regDeviceStateListener(PalDeviceInfo deviceInfo, PalDeviceStateListener listener);

    boolean unregDeviceStateListener(PalDeviceInfo deviceInfo, PalDeviceStateListener listener);

    void onCloudChannelCreate(IThingCloudChannel channel);
}
