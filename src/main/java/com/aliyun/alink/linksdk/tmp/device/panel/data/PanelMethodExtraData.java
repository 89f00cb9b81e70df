package com.aliyun.alink.linksdk.tmp.device.panel.data;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;

/** How one request goes: by which channel, whether it is acknowledged, whether an answer is wanted. */
public class PanelMethodExtraData {
    public TmpEnum.ChannelStrategy mChannelStrategy = TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY;
    public TmpEnum.QoSLevel mQosLevel = TmpEnum.QoSLevel.QoS_CON;
    public boolean mNeedRsp = true;

    public PanelMethodExtraData(TmpEnum.ChannelStrategy channelStrategy) {
        if (channelStrategy != null) {
            mChannelStrategy = channelStrategy;
        }
    }

    public PanelMethodExtraData(TmpEnum.ChannelStrategy channelStrategy, TmpEnum.QoSLevel qosLevel) {
        this(channelStrategy);
        if (qosLevel != null) {
            mQosLevel = qosLevel;
        }
    }
}
