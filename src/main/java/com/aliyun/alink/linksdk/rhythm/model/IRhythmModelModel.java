package com.aliyun.alink.linksdk.rhythm.model;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;

/**
 * The cloud APIs the rhythm feature reads a group's lights from.
 */
public interface IRhythmModelModel {

    void controlgroupLocalcontrolinfoGet(String controlGroupId, IoTCallback ioCallback);

    void localgroupDeviceQuery(String localGroupId, int pageNo, int pageSize, IoTCallback ioCallback);
}
