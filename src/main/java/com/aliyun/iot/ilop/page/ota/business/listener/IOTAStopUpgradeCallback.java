package com.aliyun.iot.ilop.page.ota.business.listener;

/**
 * Hears whether a firmware update could be stopped.
 */
public interface IOTAStopUpgradeCallback {
    void onSuccess();

    void onFailure(Exception e);
}
