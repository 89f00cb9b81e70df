package com.aliyun.iot.ilop.page.ota.interfaces;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;

import java.util.List;

/**
 * The list of devices with a firmware update, as its handler and presenter fill it.
 */
public interface IOTAListActivity {
    void setTitle();

    void showLoading(boolean progress);

    void showLoaded();

    void showLoadError();

    void showEmptyList();

    void showList(List<OTADeviceSimpleInfo> list);

    void setOtaOfflineList(List<OTADeviceSimpleInfo> offlineList);
}
