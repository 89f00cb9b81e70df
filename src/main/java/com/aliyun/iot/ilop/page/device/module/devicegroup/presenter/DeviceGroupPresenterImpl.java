/*
 * Keeps a local list of device groups that mirrors the cloud, and drives the group view through
 * loading, refresh and error callbacks. getGroupList replaces the list from the server, and
 * createGroup appends a new group on success without reloading. deleteGroup first checks the
 * cached device count, then removes the group locally once the server succeeds. attachView and
 * detachView connect and disconnect the event manager, so count and name updates from EventBus
 * patch the shared list only while a view is attached. Each call on mPresenterView is guarded by a
 * null check.
 */
package com.aliyun.iot.ilop.page.device.module.devicegroup.presenter;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.request.CreateGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.DeleteGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDeviceGroupsRequest;
import com.aliyun.iot.ilop.page.device.bean.response.CreateGroupResponse;
import com.aliyun.iot.ilop.page.device.bean.response.DeleteGroupResponse;
import com.aliyun.iot.ilop.page.device.bean.response.ListDeviceGroupsResponse;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.devicegroup.view.IDeviceGroupView;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.RefreshMyDevicePresenterListener;
import com.aliyun.iot.ilop.page.device.utils.CloudUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CollectionUtils;
import de.greenrobot.event.EventBus;

public class DeviceGroupPresenterImpl extends IDeviceGroupPresenter{

    public static final String TAG = "[PageDevice]DeviceGroupPresenterImpl";

    // 设备分组列表
    public List<ListDeviceGroupsResponse.DeviceGroup> mDeviceGroupList = new ArrayList<>();

    /**
     * Created once in the constructor, so bus registration happens once per presenter instance;
     * its presenter reference is set only between attachView and detachView.
     */
    public DeviceGroupEventMgr mDeviceGroupEventMgr;


    public DeviceGroupPresenterImpl() {
        mDeviceGroupEventMgr = new DeviceGroupEventMgr();
    }


    /**
     * 判断分组下是否有设备
     */
    private boolean isGroupEmpty(String groupid) {
        // Looks up groupid case-insensitively in the cached list and returns true for an empty id,
        // for an id that is not in the list, or for a deviceCount of 0 or less. For example, a
        // cached group with deviceCount 3 gives false, which blocks deletion.
        ALog.d(TAG, "isGroupEmpty groupId:" + groupid);

        boolean rst = true;

        /*
         * 参数为空时，视为空分组
         * */
        if (TextUtils.isEmpty(groupid)) {
            return rst;
        }

        for (ListDeviceGroupsResponse.DeviceGroup device : mDeviceGroupList) {
            if (device == null) {
                continue;
            }
            if (groupid.equalsIgnoreCase(device.groupId)) {
                rst = device.deviceCount > 0 ? false : true;
                // Only the first matching entry is checked; later entries with the same id are
                // ignored.
                break;
            }
        }

        return rst;
    }


    @Override
    public void createGroup(String category) {

        // Returns before showLoading, so an empty name sends no request and shows no spinner.
        if (TextUtils.isEmpty(category)){
            /* 未获取到分组名称 */
            ALog.d(TAG,"分组名称为："+category);
            return;
        }

        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }

        CreateGroupRequest request = new CreateGroupRequest();
        request.groupName = category;

        CloudUtils.createDeviceGroup(request, new RefreshMyDevicePresenterListener(new IPresenterListener<CreateGroupRequest, CreateGroupResponse>() {
            @Override
            public void onSuccess(CreateGroupRequest request, CreateGroupResponse response) {
                // The group is added only when the response code is 200; deviceCount is not set on
                // the new entry.
                if (response.code == 200) {
                    CreateGroupResponse.CreateGroupData data = response.data;

                    /* 创建分组成功  */
                    ListDeviceGroupsResponse.DeviceGroup myDevice = new ListDeviceGroupsResponse.DeviceGroup();
                    myDevice.groupName = request.groupName;
                    myDevice.groupId = data.groupId;

                    /*  直接添加到本地 */
                    mDeviceGroupList.add(myDevice);

                    if (mPresenterView != null) {
                        mPresenterView.hideLoading();
                        mPresenterView.createGroupSuSuccess();
                    }
                }

            }

            @Override
            public void onFail(CreateGroupRequest msg, AError code) {
                if (mPresenterView != null) {
                    if (null == code) {
                        return;
                    }
                    mPresenterView.hideLoading();
                    showToast(code.getMsg());

                }

            }
        }));

    }


    @Override
    public void deleteGroup(final String groupId) {

        // The check relies on counts cached by getGroupList or by count events, and a group
        // missing from the cache passes it. The server can still refuse the deletion, which the
        // onFail path handles.
        if (isGroupEmpty(groupId)) {

            if (mPresenterView != null) {
                mPresenterView.showLoading();
            }

        } else {
            // A group rejected here sends no request and shows no loading.
            ALog.e(TAG, "deletegroup group is not empty groupid:" + groupId);
            showToast(AApplication.getInstance().getResources().getString(R.string.device_group_isnotempty));
            return;
        }

        DeleteGroupRequest request = new DeleteGroupRequest();
        request.groupId = groupId;
        CloudUtils.deleteDeviceGroup(request, new IPresenterListener<DeleteGroupRequest, DeleteGroupResponse>() {
            @Override
            public void onSuccess(DeleteGroupRequest request1, DeleteGroupResponse response) {


                //  发送更新设备列表消息
                EventBus.getDefault().post(new RefreshMyDeviceEvent());
                // groupId is captured from the enclosing call. It is removed from the cache before
                // refreshDeviceGroup so the view redraws without it.
                removeDeviceGroup(groupId);
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.refreshDeviceGroup();
                }

            }

            @Override
            public void onFail(DeleteGroupRequest request, AError error) {

                if (null != error) {

                    // Code 28603 shows the localized not-empty text, and if a view is attached the
                    // server's own message is then shown as well.
                    int code = error.getCode();
                    if (code == 28603) {//该分组中还存在设备，不允许删除
                        showToast(AApplication.getInstance().getResources().getString(R.string.device_group_isnotempty));
                    }
                }

                if (mPresenterView != null) {

                    mPresenterView.hideLoading();

                    if (error != null) {
                        showToast(error.getMsg());
                    }

                }

            }


        });

    }


    @Override
    public void detachView() {
        super.detachView();
        // Clearing the reference makes the event manager drop later events; the manager itself
        // stays registered on the bus.
        mDeviceGroupEventMgr.setIDeviceGroupPresenter(null);
    }

    @Override
    public void getGroupList() {

        if (mPresenterView != null) {
            mPresenterView.showLoading();
        }

        ListDeviceGroupsRequest request = new ListDeviceGroupsRequest();
        CloudUtils.getGroupList(request, new IPresenterListener<ListDeviceGroupsRequest, ListDeviceGroupsResponse>() {
            @Override
            public void onSuccess(ListDeviceGroupsRequest request, ListDeviceGroupsResponse response) {

                if (response.data != null && response.data.groupList != null) {
                    // The list is replaced rather than appended to, so repeated fetches never
                    // duplicate entries; a response without data or groupList empties the cache.
                    mDeviceGroupList.clear();
                    mDeviceGroupList.addAll(response.data.groupList);
                } else {
                    mDeviceGroupList.clear();
                }

                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    mPresenterView.refreshDeviceGroup();
                }
            }

            @Override
            public void onFail(ListDeviceGroupsRequest request, AError error) {
                if (mPresenterView != null) {
                    mPresenterView.hideLoading();
                    // On failure the cached list is left as it was and the view shows its error
                    // state.
                    mPresenterView.showErrorView();
                }
            }


        });

    }

    @Override
    public List<ListDeviceGroupsResponse.DeviceGroup> getmDeviceGroupList() {
        // Returns the live list rather than a copy, so the caller and this presenter see each
        // other's changes.
        return mDeviceGroupList;
    }


    public void removeDeviceGroup(String groupId) {
        // Removing through the iterator avoids a ConcurrentModificationException. Every entry
        // whose id matches is removed, using case-sensitive equals, unlike the case-insensitive
        // lookups elsewhere.
        if (!CollectionUtils.isEmpty(mDeviceGroupList)) {
            for (Iterator<ListDeviceGroupsResponse.DeviceGroup> iter = mDeviceGroupList.iterator(); iter.hasNext(); ) {
                ListDeviceGroupsResponse.DeviceGroup item = iter.next();
                if (item.groupId.equals(groupId)) {
                    iter.remove();
                }
            }
        }
    }

    @Override
    public void upDataDevicGroupForDeviceCount(String groupID,int deviceCount){
        // Only the first case-insensitive match is updated; the view is refreshed even when no
        // group matches.
        for (ListDeviceGroupsResponse.DeviceGroup device : mDeviceGroupList) {
            if (device == null) {
                continue;
            }
            if (groupID.equalsIgnoreCase(device.groupId)) {
                device.deviceCount = deviceCount;
                break;
            }
        }

        if (mPresenterView != null) {
            mPresenterView.refreshDeviceGroup();
        }
    }


    @Override
    public void upDataDevicGroupForDeviceGroupName(String groupID,String groupName){

        // Follows the same rule as the count update: the first match is renamed and the view is
        // refreshed regardless.
        for (ListDeviceGroupsResponse.DeviceGroup device : mDeviceGroupList) {
            if (device == null) {
                continue;
            }
            if (groupID.equalsIgnoreCase(device.groupId)) {
                device.groupName = groupName;
                break;
            }
        }

        if (mPresenterView != null) {
            mPresenterView.refreshDeviceGroup();
        }

    }


    @Override
    public void attachView(IDeviceGroupView view) {
        super.attachView(view);
        // Connects the event manager so count and name events reach this presenter while the view
        // is attached.
        mDeviceGroupEventMgr.setIDeviceGroupPresenter(this);
    }

}
