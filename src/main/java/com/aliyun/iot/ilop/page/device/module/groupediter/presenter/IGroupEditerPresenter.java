package com.aliyun.iot.ilop.page.device.module.groupediter.presenter;

import com.aliyun.iot.ilop.page.device.bean.request.GetGroupEditerRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateDevicesOfGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateGroupRequest;
import com.aliyun.iot.ilop.page.device.module.base.AbstractPresenter;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.groupediter.view.IGroupEditerView;

/**
 *  - 类说明 : 分组页面的Presenter
 */
public abstract class IGroupEditerPresenter extends AbstractPresenter<IGroupEditerView> {

    /**
     * 获取分组内和通知组设备
     * @param req 请求参数
     * @param callback 回调
     */
    public abstract void getAllDevicesOfGroupList(GetGroupEditerRequest req, IPresenterListener callback);

    /**
     * 分组重命名
     * @param request  分组名称的信息
     * @param listener 结果回调
     */
    public abstract void renameGroup(UpdateGroupRequest request, IPresenterListener listener);

    /**
     * 保存设备在分组中的信息
     * @param request  分组的iotIdList 和 indexList
     * @param listener 结果回调
     */
    public abstract void saveGroupDevices(UpdateDevicesOfGroupRequest request, IPresenterListener listener);
}
