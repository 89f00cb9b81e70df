package com.aliyun.iot.ilop.page.device.module.base;

/**
 * What every page of the device module shows while its presenter works.
 */
public interface IBaseView {
    void showLoading();

    void hideLoading();

    void showErrorView();

    void showToast(String message);
}
