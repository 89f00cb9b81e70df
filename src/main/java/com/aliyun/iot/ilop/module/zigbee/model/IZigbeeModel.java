/*
 * Contract for loading one page of devices with chosen property values, reporting the list or an
 * error text through a callback.
 */
package com.aliyun.iot.ilop.module.zigbee.model;

import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeDataCallBack;

import java.util.List;

public interface IZigbeeModel {
    void getZigbeeList(int pageNo, int pageSize, List<String> propertyIdentifiers,
                                ZigbeeDataCallBack callback);
}
