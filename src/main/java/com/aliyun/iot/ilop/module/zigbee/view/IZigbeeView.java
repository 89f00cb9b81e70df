/*
 * View contract extending DeviceBaseView, with setup hooks for data, views and an adapter, plus
 * load-more callbacks that signal completion or end and hand over further ZigbeeData lists.
 */
package com.aliyun.iot.ilop.module.zigbee.view;

import com.aliyun.iot.ilop.module.base.DeviceBaseView;
import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeData;

import java.util.List;

public interface IZigbeeView extends DeviceBaseView {
    void initData();

    void initView();

    void initAdapter();

    void loadMoreComplete();

    void loadMoreEnd();

    void loadMoreData(List<ZigbeeData> list);
}
