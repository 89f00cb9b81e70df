package com.aliyun.alink.linksdk.rhythm.controller;

import com.aliyun.alink.linksdk.rhythm.events.FrequencyEvent;
import com.aliyun.alink.linksdk.rhythm.model.DeviceModelBusiness;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;

/**
 * Sends each beat to the lights of a group as their "Rhythm" service, as the control mode says: "all"
 * to every light at once, "sequence" to one light after the other, "random" to a light picked at
 * random.
 */
public class GroupDeviceController {

    public void invokeRhythmService(FrequencyEvent event, String controlMode) {
        String service = GsonUtils.toJson(SingleDeviceController.rhythmService(event));
        if ("sequence".equalsIgnoreCase(controlMode)) {
            DeviceModelBusiness.getInstance().invokeGroupSequenceService(event.channelStrategy, service);
        } else if ("random".equalsIgnoreCase(controlMode)) {
            DeviceModelBusiness.getInstance().invokeGroupRandomService(event.channelStrategy, service);
        } else {
            DeviceModelBusiness.getInstance().invokeGroupService(event.channelStrategy, service);
        }
    }
}
