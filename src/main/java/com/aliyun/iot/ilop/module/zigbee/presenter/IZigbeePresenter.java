/*
 * Presenter contract: attach a view, run its setup steps and ask for the next device page.
 */
package com.aliyun.iot.ilop.module.zigbee.presenter;

import com.aliyun.iot.ilop.module.zigbee.view.IZigbeeView;

public interface IZigbeePresenter {
    void attachView(IZigbeeView iZigbeeView);

    void initAdapter();

    void initData();

    void initView();

    void loadMore();
}
