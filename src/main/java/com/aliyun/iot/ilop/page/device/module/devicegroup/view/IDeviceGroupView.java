/*
 * Callbacks the group presenter uses to refresh the group list after changes.
 */
package com.aliyun.iot.ilop.page.device.module.devicegroup.view;

import com.aliyun.iot.ilop.page.device.module.base.IBaseView;

public interface IDeviceGroupView extends IBaseView{

    public void createGroupSuSuccess();
    public void refreshDeviceGroup();

}
