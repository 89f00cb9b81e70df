package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

import com.aliyun.alink.linksdk.tools.AError;

/** The outcome of a sub-device job. */
public interface ISubDeviceActionListener {
    void onFailed(AError error);

    void onSuccess();
}
