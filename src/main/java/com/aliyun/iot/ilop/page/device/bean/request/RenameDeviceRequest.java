/*
 * Request for setting a device nickname, carrying the device's group id and new name on top of the
 * inherited device-id request.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import android.text.TextUtils;

import com.aliyun.iot.ilop.page.device.bean.response.RenameDeviceResponse;

/**
 * 设备重命名请求
 */
public class RenameDeviceRequest extends IotIdPresenterRequest {
    /**
     * Uses an older path and version 1.0.2, separate from the devicegroup endpoints.
     */
    public RenameDeviceRequest() {
        path = "/uc/setDeviceNickName";
        version = "1.0.2";
        responseClass = RenameDeviceResponse.class;
    }

    /**
     * 设备所在分组的id
     */
    public String groupId;
    /**
     * 设备的昵称
     */
    public String nickName;

    @Override
    public String toString() {
        // The parts are joined without separators, and inherited fields are appended last; for
        // example, group "g1" and nickname "Lamp" start the string as "groupId:g1nickName:Lamp".
        return "groupId:" +
                (TextUtils.isEmpty(groupId) ? "null" : groupId)
                + "nickName:" +
                (TextUtils.isEmpty(nickName) ? "null" : nickName)
                + super.toString();
    }
}
