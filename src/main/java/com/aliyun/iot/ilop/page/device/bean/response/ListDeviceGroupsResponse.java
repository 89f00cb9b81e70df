/*
 * Describes the payload of a group listing. It holds a group count and a list of plain group
 * records, each with an id, name, category key, device count and default flag.
 */
package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

import java.util.List;

/**
 * 列表设备分组响应
 */
public class ListDeviceGroupsResponse extends PresenterResponse<ListDeviceGroupsResponse.ListDeviceGroupsData> {

    public static class ListDeviceGroupsData {
        public long groupCount;
        public List<DeviceGroup> groupList;
    }

    public static class DeviceGroup {
        public String groupId;
        public String groupName;
        public String categoryKey;
        public int deviceCount;
        public boolean defaultGroup;
    }
}
