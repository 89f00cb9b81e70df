package com.aliyun.iot.modules.api.model;

/**
 * A device as a home lists it (the home device list, the devices moved between homes and rooms).
 */
public class HomeDeviceModel extends BaseDeviceModel {
}
