/*
 * Sends device and group cloud requests. Each method logs its arguments, builds a new
 * PresenterSender with a raw resource id, and hands it the request and listener. Calls therefore
 * share no state and need no particular order, and results reach the caller only through the
 * listener.
 */
package com.aliyun.iot.ilop.page.device.utils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.bean.request.CreateGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.DeleteGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDeviceGroupsRequest;
import com.aliyun.iot.ilop.page.device.bean.request.ListDevicesRequest;
import com.aliyun.iot.ilop.page.device.bean.request.RenameDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UnbindDeviceRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateDevicesOfGroupRequest;
import com.aliyun.iot.ilop.page.device.bean.request.UpdateGroupRequest;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterSender;

public class CloudUtils {
    public static final String TAG = "[PageDevice]CloudUtils";

    /**
     * The request and listener are passed through unchanged, with no null check here.
     */
    public static void unbindDevice(UnbindDeviceRequest request, IPresenterListener listener) {
        ALog.d(TAG, "unbindDevice request:" + request + " listener:" + listener);
        // Unbind, rename, group delete, group rename and group membership updates all use
        // default_response. Only listing devices, creating a group and listing groups use a
        // resource of their own.
        PresenterSender sender = new PresenterSender(R.raw.default_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void renameDevice(RenameDeviceRequest request, IPresenterListener listener) {
        ALog.d(TAG, "renameDevice request:" + request + " listener:" + listener);
        PresenterSender sender = new PresenterSender(R.raw.default_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void listDevices(ListDevicesRequest request,IPresenterListener listener) {
        ALog.d(TAG, "listDevices request:" + request + " listener:" + listener);
        // Uses list_devices_response rather than the default resource used by the rename and
        // unbind calls.
        PresenterSender sender = new PresenterSender(R.raw.list_devices_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void deleteDeviceGroup(DeleteGroupRequest request, IPresenterListener listener) {
        ALog.d(TAG, "deleteDeviceGroup  request:" + request + " listener:" + listener);
        PresenterSender sender = new PresenterSender(R.raw.default_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void renameDeviceGroup(UpdateGroupRequest request, IPresenterListener listener) {
        ALog.d(TAG, "renameDeviceGroup  request:" + request + " listener:" + listener);
        PresenterSender sender = new PresenterSender(R.raw.default_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void createDeviceGroup(CreateGroupRequest request, IPresenterListener listener) {
        ALog.d(TAG, "CreateDeviceGroup  request:" + request + " listener:" + listener);
        // This is the only group-changing call that has its own resource,
        // create_device_group_response.
        PresenterSender sender = new PresenterSender(R.raw.create_device_group_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void updateDevicesOfGroup(UpdateDevicesOfGroupRequest request, IPresenterListener listener) {
        ALog.d(TAG, "updateDevicesOfGroup  request:" + request + " listener:" + listener);
        PresenterSender sender = new PresenterSender(R.raw.default_response);
        sender.sendPresenterMsg(request,listener);
    }

    public static void getGroupList(ListDeviceGroupsRequest request, IPresenterListener listener) {
        // Logs only the listener, but the request is still sent.
        ALog.d(TAG, "getGroupList  listener:" + listener);
        PresenterSender sender = new PresenterSender(R.raw.get_group_list_response);
        sender.sendPresenterMsg(request,listener);
    }
}
