package com.aliyun.iot.ilop.page.share.owner;

import java.util.List;

/**
 * The owner's device list of the share page. ownedDeviceListQuerySuccess receives null when the
 * account owns no devices, and the view must accept that.
 */
public interface OwnerDeviceContract {
    interface View {
        void ownedDeviceListQueryFail(int code, String msg);
        void ownedDeviceListQuerySuccess(List<OwnerDeviceData> list);
    }

    interface Presenter {
        void onAttached(View view);
        void onDetach();
        void ownedDeviceListQuery(int pageNo, int pageSize);
    }
}
