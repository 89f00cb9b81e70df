/*
 * Wraps the user-device module for the shared-user screen: one call queries every user a device is
 * shared with, and another unbinds one user from one device. Both fetch the module from
 * ModuleManager on each call and do nothing, with no callback, when it is absent. Results go to
 * the single registered callback, which each path checks for null first.
 */
package com.aliyun.iot.ilop.page.share.subuser;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.ilop.page.share.pojo.SubUser;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.device.response.DeviceShareUserListQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;

import java.util.ArrayList;
import java.util.List;

public class ShareSubUserBusiness {
    /**
     * Set through setCallback before calling either operation; while it is null, results are
     * dropped without notice.
     */
    public ShareSubUserBusinessCallback callback;

    public ShareSubUserBusiness() {

    }

    public void setCallback(ShareSubUserBusinessCallback callback) {
        this.callback = callback;
    }

    public void getSubUserList(String iotId) {
        IUserDeviceModule module = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (module != null) {
            // Page 1 with a page size of Integer.MAX_VALUE asks for all users in one page.
            module.deviceShareUserListQuery(iotId, 1, Integer.MAX_VALUE, new ApiCallBack<DeviceShareUserListQueryResponse>() {
                @Override
                public void onFail(int code, String msg) {
                    if (callback != null) {
                        callback.onReceiveListFailed(msg);
                    }
                }

                @Override
                public void onSuccess(DeviceShareUserListQueryResponse deviceShareUserListQueryResponse) {
                    if (callback == null) {
                        return;
                    }

                    // A null response, a null model list or an empty list all yield an empty list,
                    // so on success the caller always gets a non-null list.
                    if (deviceShareUserListQueryResponse != null
                            && deviceShareUserListQueryResponse.getDeviceShareUserModels() != null
                            && deviceShareUserListQueryResponse.getDeviceShareUserModels().size() > 0) {
                        // Serialising the models and parsing them back as SubUser copies fields by
                        // matching JSON property names.
                        String json = JSON.toJSONString(deviceShareUserListQueryResponse.getDeviceShareUserModels());
                        List<SubUser> subUsers = JSON.parseArray(json, SubUser.class);
                        callback.onReceiveList(subUsers);
                    } else {
                        callback.onReceiveList(new ArrayList<SubUser>());
                    }
                }
            });
        }
    }

    public void removeSharedUser(String iotId, String identityID) {
        // The unbind call takes a list of device ids; here it holds just this device.
        List<String> list = new ArrayList<>();
        list.add(iotId);
        IUserDeviceModule module = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (module == null) {
            return;
        }

        module.deviceOwnedUnBindShare(list, identityID, new ApiCallBack() {
            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onRemoveUserFailed(msg);
                }
            }

            @Override
            public void onSuccess(Object o) {
                if (callback != null) {
                    callback.onSharedUserRemovedSuccess();
                }
            }
        });
    }

    public interface ShareSubUserBusinessCallback {
        void onReceiveListFailed(String msg);

        void onRemoveUserFailed(String msg);

        void onReceiveList(List<SubUser> subUsers);

        void onSharedUserRemovedSuccess();
    }
}
