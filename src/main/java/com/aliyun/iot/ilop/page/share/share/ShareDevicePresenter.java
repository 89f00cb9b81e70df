/*
 * Presenter that queries pages of shared devices and removes a shared device through the
 * user-device module, reporting each outcome to a weakly held View. onDetach clears and nulls the
 * reference so late callbacks are dropped, and onAttached installs a new one. When the module
 * cannot be obtained, the request is skipped and no callback is made.
 */
package com.aliyun.iot.ilop.page.share.share;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.device.response.ShareDeviceQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;

import java.lang.ref.WeakReference;

public class ShareDevicePresenter implements ShareDeviceContract.Presenter {
    public WeakReference<ShareDeviceContract.View> view;
    public ShareDevicePresenter(ShareDeviceContract.View view) {
        this.view = new WeakReference<ShareDeviceContract.View>(view);
    }

    @Override
    public void onAttached(ShareDeviceContract.View view) {
        this.view = new WeakReference<ShareDeviceContract.View>(view);
    }

    @Override
    public void onDetach() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    @Override
    public void querySharedDeviceList(int pageNo, final int pageSize) {
        IUserDeviceModule iUserDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (iUserDeviceModule != null) {
            // The third and fourth arguments are a fixed JSON array string of three names and a
            // fixed 1, passed unchanged on every query.
            iUserDeviceModule.queryShareDeviceList(pageNo, pageSize, "[\"PowerSwitch\",\"LightSwitch\",\"WorkSwitch\"]", 1, new ApiCallBack<ShareDeviceQueryResponse>() {
                @Override
                public void onFail(int code, String msg) {
                    // Checks both the field, nulled by onDetach, and the referent, which may have
                    // been collected.
                    if (view != null && view.get() != null) {
                        view.get().querySharedDeviceListFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(ShareDeviceQueryResponse response) {
                    // A null response or an empty list is reported as success with null, which the
                    // View treats as an empty page.
                    if (response != null && response.getDeviceList() != null && response.getDeviceList().size() > 0) {
                        if (view != null && view.get() != null) {
                            view.get().querySharedDeviceListSuccess(response.getDeviceList());
                        }
                    } else {
                        if (view != null && view.get() != null) {
                            view.get().querySharedDeviceListSuccess(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void removeSharedDevice(final String iotId) {
        IUserDeviceModule iUserDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (iUserDeviceModule != null) {
            iUserDeviceModule.delShareDevice(iotId, new ApiCallBack() {
                @Override
                public void onFail(int code, String msg) {
                    if (view != null && view.get() != null) {
                        view.get().onSharedDeviceRemovedFailed(code, msg);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    if (view != null && view.get() != null) {
                        view.get().onSharedDeviceRemovedSuccess(iotId);
                    }
                }
            });
        }
    }
}
