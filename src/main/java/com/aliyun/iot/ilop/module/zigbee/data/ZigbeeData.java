/*
 * Device model for Zigbee list rows, with no fields of its own.
 */
package com.aliyun.iot.ilop.module.zigbee.data;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;

public class ZigbeeData extends BaseDeviceModel {
}
