/*
 * Forwards setup calls to the attached view and fetches further pages of Zigbee devices for it.
 * The view is held through a WeakReference and every callback checks it first, so nothing is
 * called once the view has been collected. pageNo holds the last page requested; it starts at 1,
 * so the first loadMore asks for page 2.
 */
package com.aliyun.iot.ilop.module.zigbee.presenter;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.ilop.module.NetBusiness;
import com.aliyun.iot.ilop.module.zigbee.data.ZigbeeData;
import com.aliyun.iot.ilop.module.zigbee.view.IZigbeeView;
import com.aliyun.iot.modules.api.device.response.UserDeviceQueryResponse;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZigbeePresenterImpl implements IZigbeePresenter {
    public WeakReference<IZigbeeView> iZigbeeView;
    public int pageNo = 1;

    public ZigbeePresenterImpl() {
        pageNo = 1;
    }

    @Override
    public void attachView(IZigbeeView iZigbeeView) {
        this.iZigbeeView = new WeakReference<>(iZigbeeView);
    }

    @Override
    public void initAdapter() {
        if (iZigbeeView != null && iZigbeeView.get() != null) {
            iZigbeeView.get().initAdapter();
        }
    }

    @Override
    public void initData() {
        if (iZigbeeView != null && iZigbeeView.get() != null) {
            iZigbeeView.get().initData();
        }
    }

    @Override
    public void initView() {
        if (iZigbeeView != null && iZigbeeView.get() != null) {
            iZigbeeView.get().initView();
        }
    }

    @Override
    public void loadMore() {
        // The counter goes up before the request is sent, and each request asks for 20 devices;
        // page 2 is followed by page 3, and so on.
        pageNo++;
        NetBusiness.getZigbeeList(pageNo, 20, new ApiCallBack<UserDeviceQueryResponse>() {
            @Override
            public void onSuccess(UserDeviceQueryResponse userDeviceQueryResponse) {
                // A non-empty page is turned into ZigbeeData by writing the device list out as
                // JSON and parsing it back; a null or empty response means there are no more
                // pages.
                if (userDeviceQueryResponse != null && userDeviceQueryResponse.getDeviceDataList() != null && userDeviceQueryResponse.getDeviceDataList().size() > 0) {
                    String toJSONString = JSON.toJSONString(userDeviceQueryResponse.getDeviceDataList());
                    List<ZigbeeData> zigbeeDataList = JSON.parseArray(toJSONString, ZigbeeData.class);
                    if (iZigbeeView != null && iZigbeeView.get() != null) {
                        iZigbeeView.get().loadMoreData(zigbeeDataList);
                    }
                } else if (iZigbeeView != null && iZigbeeView.get() != null) {
                    iZigbeeView.get().loadMoreEnd();
                }
            }

            @Override
            public void onFail(int i, String s) {
                // A failed request steps the counter back and ends the loading indicator. Load more
                // stays enabled, so another attempt can follow.
                pageNo--;
                if (iZigbeeView != null && iZigbeeView.get() != null) {
                    iZigbeeView.get().loadMoreComplete();
                }
            }
        });
    }
}
