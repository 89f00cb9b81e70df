package com.aliyun.iot.modules.api.intelligence.request;

import com.aliyun.iot.channel.apiclient.RequestApiInfo;

/**
 * Lists what a device can do in a scene for a flow type, with the device's thing model.
 */
public class FetchDeviceCapabilityListAndTSLRequest extends AbstractRequest {
    {
        API_PATH = RequestApiInfo.PATH_GET_SCENE_THING_ABILITY_WITH_TSL;
        API_VERSION = RequestApiInfo.APIVERSION_GET_SCENE_THING_ABILITY_WITH_TSL;
    }

    public String iotId;
    public int flowType;
    public String sceneType;
}
