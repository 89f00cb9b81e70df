/*
 * Pairs a page that has loading, error and guide states with a presenter that fetches guide data
 * for a device; showGuide is the only page call that carries data.
 */
package com.aliyun.iot.ilop.page.ota.interfaces;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.data.find.AwssInfo;

/**
 * The update guide page and its presenter.
 */
public interface IOTAGuideContract {
    interface view {
        void showLoading();

        void hideLoad();

        void showError();

        void showGuide(AwssInfo info);
    }

    interface present {
        void getGuideInfo(OTADeviceSimpleInfo info);
    }
}
