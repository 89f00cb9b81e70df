/*
 * UI contract for device-add screens: show or hide loading, and toast text.
 */
package com.aliyun.iot.ilop.module.base;

public interface DeviceBaseView {
    void showLoading();

    void hideLoading();

    void showToast(String message);

    void showToast(int messageId);
}
