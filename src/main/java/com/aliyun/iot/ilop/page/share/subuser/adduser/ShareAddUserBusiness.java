/*
 * Sends a device-share request for a phone or email account through the IUserDeviceModule that
 * ModuleManager provides, and relays the outcome to one registered callback. Callers set the
 * callback with setCallback before calling addSubUser. Success maps to onAddSuccess and failure
 * passes only the message text to onAddFail.
 */
package com.aliyun.iot.ilop.page.share.subuser.adduser;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.base.ModuleManager;

import java.util.List;

public class ShareAddUserBusiness {
    public final String TAG = "ShareAddUserBusiness";

    /**
     * Null until setCallback is called. Every result path checks for null, so results are dropped
     * when no callback is set.
     */
    public ShareAddUserBusinessCallback callback;

    public enum Type {
        MOBILE,//手机号
        EMAIL//邮箱
    }

    //手机或者邮箱
    public void addSubUser(List<String> values, String account, String code, Type type) {
        // When the module lookup returns null, neither branch runs and no callback fires, so the
        // caller receives no result.
        IUserDeviceModule userDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (type == Type.MOBILE) {
            if (userDeviceModule != null) {
                // Only MOBILE sends code as the country code; the EMAIL branch ignores it.
                userDeviceModule.shareDeviceForMobile(account, values, code, new ApiCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                if (callback != null) {
                                    callback.onAddSuccess();
                                }
                            }

                            @Override
                            public void onFail(int i, String s) {
                                if (callback != null) {
                                    callback.onAddFail(s);
                                }
                            }
                        }
                );
            }
        } else {
            if (userDeviceModule != null) {
                userDeviceModule.shareDeviceForEmail(account, values, new ApiCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        if (callback != null) {
                            callback.onAddSuccess();
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        if (callback != null) {
                            callback.onAddFail(s);
                        }
                    }
                });
            }
        }
    }


    public void setCallback(ShareAddUserBusinessCallback callback) {
        this.callback = callback;
    }

    /**
     * ShareAddUserActivity implements this interface to show the result and to finish on success.
     */
    public interface ShareAddUserBusinessCallback {
        void onAddSuccess();

        void onAddFail(String msg);
    }
}
