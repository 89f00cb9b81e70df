/*
 * Declares what the device list screen calls on its presenter: attaching the view, setup steps
 * forwarded back to it, scan results, and loading a category's products.
 */
package com.aliyun.iot.ilop.module.device.presenter;

import android.content.Intent;

import com.aliyun.iot.ilop.module.device.view.IDeviceListView;

public interface IDeviceListPresenter {

    void initView();

    void initData();

    void initAdapter();

    void attachView(IDeviceListView iDeviceListView);

    void onScan(Intent data);

    void initDeviceList(String categoryKey);


}
