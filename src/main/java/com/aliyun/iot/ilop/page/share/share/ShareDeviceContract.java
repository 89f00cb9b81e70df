/*
 * Pairs the shared-device screen's View callbacks with the Presenter requests that trigger them:
 * querying a page of shared devices and removing one by iotId.
 */
package com.aliyun.iot.ilop.page.share.share;

import com.aliyun.iot.modules.api.model.ShareDeviceModue;

import java.util.List;

public interface ShareDeviceContract {
    interface View {
        void onSharedDeviceRemovedFailed(int code, String msg);
        void onSharedDeviceRemovedSuccess(String iotId);
        void querySharedDeviceListFailed(int code, String msg);
        /**
         * Receives null when the page came back empty.
         */
        void querySharedDeviceListSuccess(List<ShareDeviceModue> list);
    }

    interface Presenter {
        void onAttached(View view);
        void onDetach();
        void querySharedDeviceList(int pageNo, int pageSize);
        void removeSharedDevice(String iotId);
    }
}
