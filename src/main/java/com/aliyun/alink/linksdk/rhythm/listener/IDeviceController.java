package com.aliyun.alink.linksdk.rhythm.listener;

import com.aliyun.alink.linksdk.rhythm.events.FrequencyEvent;

/**
 * Sends each beat of the rhythm to the lights.
 */
public interface IDeviceController {

    void invokeRhythmService(FrequencyEvent event);
}
