/*
 * Turns a FrequencyEvent into a "Rhythm" service call for one device and sends it, serialized with
 * Gson, through the DeviceModelBusiness singleton. GroupDeviceController builds its call body here
 * too.
 */
package com.aliyun.alink.linksdk.rhythm.controller;

import com.aliyun.alink.linksdk.rhythm.bean.InvokeServiceData;
import com.aliyun.alink.linksdk.rhythm.events.FrequencyEvent;
import com.aliyun.alink.linksdk.rhythm.listener.IDeviceController;
import com.aliyun.alink.linksdk.rhythm.model.DeviceModelBusiness;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;

import java.util.HashMap;

/**
 * Sends each beat to one light as its "Rhythm" service: the colour (Hue, Saturation, Value) and how long
 * it shines (LightDuration), over the channel the page chose.
 */
public class SingleDeviceController implements IDeviceController {

    @Override
    public void invokeRhythmService(FrequencyEvent event) {
        DeviceModelBusiness.getInstance().invokeService(event.channelStrategy, GsonUtils.toJson(rhythmService(event)));
    }

    /**
     * Builds a fresh InvokeServiceData per event, addressed to the event's iotId, with the four
     * colour and duration fields wrapped as integer values; callers serialize it themselves.
     */
    public static InvokeServiceData rhythmService(FrequencyEvent event) {
        InvokeServiceData data = new InvokeServiceData();
        data.identifier = "Rhythm";
        data.iotId = event.iotId;
        // A new map each time, so no call shares arguments with another.
        data.args = new HashMap<String, ValueWrapper>();
        data.args.put("Hue", new ValueWrapper.IntValueWrapper(event.Hue));
        data.args.put("Saturation", new ValueWrapper.IntValueWrapper(event.Saturation));
        data.args.put("Value", new ValueWrapper.IntValueWrapper(event.Value));
        data.args.put("LightDuration", new ValueWrapper.IntValueWrapper(event.LightDuration));
        return data;
    }
}
