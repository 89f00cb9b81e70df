/*
 * Presenter that fetches one page of the devices the user owns through the user-device module and
 * reports the result to a View it holds only weakly. onAttached installs a new View reference and
 * onDetach drops it, so callbacks that arrive after detach are ignored. Results are converted to
 * OwnerDeviceData before they reach the View.
 */
package com.aliyun.iot.ilop.page.share.owner;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.IUserDeviceModule;
import com.aliyun.iot.modules.api.device.response.UserDeviceQueryResponse;
import com.aliyun.iot.modules.base.ModuleManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class OwnerDevicePresenter implements OwnerDeviceContract.Presenter {
    public WeakReference<OwnerDeviceContract.View> view;
    public OwnerDevicePresenter(OwnerDeviceContract.View view) {
        this.view = new WeakReference<OwnerDeviceContract.View>(view);
    }

    @Override
    public void onAttached(OwnerDeviceContract.View view) {
        this.view = new WeakReference<OwnerDeviceContract.View>(view);
    }

    @Override
    public void onDetach() {
        if (view != null) {
            view.clear();
            view = null;
        }
    }

    @Override
    public void ownedDeviceListQuery(int pageNo, final int pageSize) {
        // If the module cannot be obtained, no request is made and the View gets no callback at
        // all.
        IUserDeviceModule iUserDeviceModule = ModuleManager.getInstance().getModule(IUserDeviceModule.class);
        if (iUserDeviceModule != null) {
            // 查询用户拥有的全部设备
            iUserDeviceModule.allUserDevcieQuery(pageNo, pageSize, new ApiCallBack<UserDeviceQueryResponse>() {
                @Override
                public void onFail(int code, String msg) {
                    // The field is nulled by onDetach and the referent may have been collected, so
                    // both are checked before every callback.
                    if (view != null && view.get() != null) {
                        view.get().ownedDeviceListQueryFail(code, msg);
                    }
                }

                @Override
                public void onSuccess(UserDeviceQueryResponse response) {
                    if (response != null && response.getDeviceDataList() != null && response.getDeviceDataList().size() > 0) {
                        if (view != null && view.get() != null) {
                            // Round-trips the list through JSON text so each entry becomes an
                            // OwnerDeviceData with selected left false.
                            List<OwnerDeviceData> arrays = JSON.parseArray(JSON.toJSONString(response.getDeviceDataList()), OwnerDeviceData.class);
                            view.get().ownedDeviceListQuerySuccess(arrays);
                        }
                    } else {
                        // A null response or an empty list is reported as success with null, not
                        // as an empty list.
                        if (view != null && view.get() != null) {
                            view.get().ownedDeviceListQuerySuccess(null);
                        }
                    }
                }
            });
        }
    }
}
