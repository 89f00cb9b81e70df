package com.aliyun.iot.ilop.page.device.home.callBack;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.modules.api.home.response.HomeDeviceListResponse;
import com.aliyun.iot.modules.api.model.HomeDeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers of a home's device query: the page's devices turned into list rows and handed to the
 * presenter with the DataManager strategy of the request (set before each request; a local-only
 * request answers at once, so the field still names it). A failure of a local-only request is a
 * cache miss.
 */
public class CommonHomeDeviceCallBack extends ApiCallBack<HomeDeviceListResponse> {

    public interface CallBack {
        void onHomeDeviceGetSuccess(HomeDeviceListResponse homeDeviceResponse, List<DeviceData> apiDeviceMode,
                                    int responseCode, int strategyType);

        void onHomeDeviceGetFail(int code, String message, boolean isCache, int strategyType);
    }

    public int strategyType;
    private CallBack callback;
    private boolean first = true;
    private final List<DeviceData> list = new ArrayList<>();

    public void setCallback(CallBack callback) {
        this.callback = callback;
    }

    /**
     * True until the first answer came, so the cached page is asked for once.
     */
    public boolean isFirst() {
        return first;
    }

    public void clearList() {
        list.clear();
    }

    @Override
    public void onSuccess(HomeDeviceListResponse response) {
        first = false;
        list.clear();
        if (response != null && response.getItems() != null) {
            for (HomeDeviceModel model : response.getItems()) {
                list.add(new DeviceData(model));
            }
        }
        if (callback != null) {
            callback.onHomeDeviceGetSuccess(response, new ArrayList<>(list), 200, strategyType);
        }
    }

    @Override
    public void onFail(int code, String message) {
        first = false;
        if (callback != null) {
            callback.onHomeDeviceGetFail(code, message, strategyType == DataManager.STRATEGY_LOCAL_ONLY, strategyType);
        }
    }
}
