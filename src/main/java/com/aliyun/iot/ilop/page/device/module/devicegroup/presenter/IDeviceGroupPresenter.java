/*
 * Defines the abstract presenter contract for the device-group screen, bound to IDeviceGroupView
 * through AbstractPresenter. Implementations fetch, create and delete groups, expose the cached
 * group list, and patch one cached group's device count or name by its group id.
 */
package com.aliyun.iot.ilop.page.device.module.devicegroup.presenter;

import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;
import com.aliyun.iot.ilop.page.device.module.base.AbstractPresenter;
import com.aliyun.iot.ilop.page.device.module.devicegroup.view.IDeviceGroupView;

import java.util.List;

public abstract class IDeviceGroupPresenter extends AbstractPresenter<IDeviceGroupView> {

    /**
     * 获取设备分组列表
     * */
    public abstract void getGroupList();

    /**
     * 获取本地缓存的设备分组列表
     * */
    public abstract List<ListDeviceGroupsResponse.DeviceGroup> getmDeviceGroupList();

    /**
     * 创建分组
     * */
    public abstract void createGroup(String category);

    /**
     * 删除分组
     * */

    public abstract void deleteGroup(String groupId);

    /* 更新当前的分组下设备数量 */
    public abstract void upDataDevicGroupForDeviceCount(String groupID,int deviceCount);

    /* 更新  当前分组名称*/
    public abstract void upDataDevicGroupForDeviceGroupName(String groupID,String groupName);


}
