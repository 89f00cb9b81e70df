package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists what a device can do in a scene for a flow type.
 */
public class FetchDeviceCapabilityListRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_THING_ABILITY;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_THING_ABILITY;
    }

    public String iotId;
    public int flowType;
}
