/*
 * Event object describing a device-group change: type picks a count update or a name update,
 * alongside the group id and new values.
 */
package com.aliyun.iot.ilop.page.device.bean.event;

public class RefreshGroupInfoEvent {
    /**
     * 分组设备总数更新
     */
    public static final int UPDATE_GROUP_DEVICE_COUNT = 1;

    /**
     * 分组名刷新
     */
    public static final int UPDATE_GROUP_DEVICE_NAME = 2;

    //事件类型
    public int type;

    //分组id
    public String groupID;

    //分组名
    public String groupName;

    //分组设备总数
    public int deviceCount;
}
