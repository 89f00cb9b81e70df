/*
 * Presenter for the group editor page: it lists a group's devices, renames a group and saves which
 * devices a group holds. Each public method passes the caller's request to CloudUtils together
 * with a listener that wraps the caller's callback. Device listings go through
 * ListAllPagingDeviceListener, so each listing fetches every page before it reports. When the
 * group differs from the all-devices group, two listings run and both report to one
 * MulRequestWrapperListener.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.presenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.bean.request.GetGroupEditerRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateDevicesOfGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateGroupRequest;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.groupediter.model.GroupEditerModelImpl;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.RefreshMyDevicePresenterListener;
import com.aliyun.iot.ilop.page.device.utils.CloudUtils;

/**
 *  - 类说明 : 分组页面的Presenter
 */
public class GroupEditerPresenterImpl extends IGroupEditerPresenter{
    public static final String TAG = "[PageDevice]GroupEditerPresenterImpl";
    public GroupEditerModelImpl model;

    public GroupEditerPresenterImpl() {
        model = new GroupEditerModelImpl();
    }

    /**
     * 获取分组内和通知组设备的列表
     * @param request 请求参数
     * @param listener 回调
     */
    @Override
    public void getAllDevicesOfGroupList(GetGroupEditerRequest request, IPresenterListener listener) {
        ALog.d(TAG, "getAllDevicesOfGroupList request:" + request + " callback:" + listener);
        // If the request or the listener is null, an error is logged and no callback ever fires.
        if(null != request && null != listener) {
            // A single wrapper is built with the caller's original request and shared by every
            // listing below, so all of their results reach the same object.
            MulRequestWrapperListener mulListener = new MulRequestWrapperListener(listener, request);
            // The group ids are compared ignoring case. When the current group is the all-devices
            // group, one listing covers both.
            if(null != request.allDeviceGroupId
                    && null != request.curGroupId
                    && request.allDeviceGroupId.equalsIgnoreCase(request.curGroupId)) {
                ListDevicesRequest reqListDevices =  new ListDevicesRequest(request.curGroupId);
                CloudUtils.listDevices(reqListDevices,
                        new ListAllPagingDeviceListener(reqListDevices, mulListener));
            } else {
                // Otherwise two listings start one after the other without waiting for each other:
                // first the current group, then the all-devices group. Each has its own paging
                // listener, so their page state stays separate.
                ListDevicesRequest reqListDevices =  new ListDevicesRequest(request.curGroupId);
                CloudUtils.listDevices(reqListDevices,
                        new ListAllPagingDeviceListener(reqListDevices, mulListener));
                ListDevicesRequest reqListAllDevices =  new ListDevicesRequest(request.allDeviceGroupId);
                CloudUtils.listDevices(reqListAllDevices,
                        new ListAllPagingDeviceListener(reqListAllDevices, mulListener));
            }
        } else {
            ALog.e(TAG, "getAllDevicesOfGroupList request or callback empty");
        }
    }

    /**
     * 分组重命名
     * @param request  分组名称的信息
     * @param listener 结果回调
     */
    @Override
    public void renameGroup(UpdateGroupRequest request, IPresenterListener listener) {
        ALog.d(TAG, "renameGroup request:" + request + " listener:" + listener);
        if(null != request && null != listener) {
            // A null request or listener is only logged, and the caller gets no callback.
            CloudUtils.renameDeviceGroup(request, new RenameGroupListener(listener));
        } else {
            ALog.d(TAG, "renameGroup empty error");
        }
    }

    /**
     * 保存设备在分组中的信息
     * @param request  分组的iotIdList 和 indexList
     * @param listener 结果回调
     */
    @Override
    public void saveGroupDevices(UpdateDevicesOfGroupRequest request, IPresenterListener listener) {
        // There is no null check here, unlike the other two methods; the request and listener are
        // passed straight through.
        CloudUtils.updateDevicesOfGroup(request, new RefreshMyDevicePresenterListener(listener));
    }

}
