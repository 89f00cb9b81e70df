/*
 * Presenter contract for the manual-add screen: attach a view, load category lists, handle a scan
 * Intent, and forward setup calls.
 */
package com.aliyun.iot.ilop.module.manual.presenter;

import android.content.Intent;

import com.aliyun.iot.ilop.module.manual.view.IDeviceManualView;

public interface IDeviceManualPresenter {
    void attachView(IDeviceManualView offerView);
    void initRootList();
    void initRightList(String categoryName,long categoryId,String functionName);
    public void onScan(Intent data);
    public void initData();
    public void initView();
    public void initAdapter();
}
