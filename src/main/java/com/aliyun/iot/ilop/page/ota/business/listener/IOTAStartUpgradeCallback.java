package com.aliyun.iot.ilop.page.ota.business.listener;

/**
 * Hears whether a firmware update could be started.
 */
public interface IOTAStartUpgradeCallback {
    void onSuccess();

    void onFailure(String message);
}
