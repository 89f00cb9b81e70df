/*
 * One page of device message items, with int nextToken and maxResults values.
 */
package com.aliyun.iot.ilop.page.message.data;

import java.util.List;

public class DeviceMessageData {

    public int nextToken;
    public int maxResults;

    public List<DeviceMessageItemData> data;



}
