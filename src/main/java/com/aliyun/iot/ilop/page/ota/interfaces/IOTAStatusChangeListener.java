package com.aliyun.iot.ilop.page.ota.interfaces;

import com.aliyun.iot.ilop.page.ota.bean.OTAStatusInfo;

/**
 * Hears each change of a firmware update's status.
 */
public interface IOTAStatusChangeListener {
    void onStatusChange(OTAStatusInfo otaStatusInfo);
}
