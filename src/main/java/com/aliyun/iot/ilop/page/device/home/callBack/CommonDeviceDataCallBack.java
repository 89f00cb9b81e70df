package com.aliyun.iot.ilop.page.device.home.callBack;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.modules.api.device.response.ShareDeviceQueryResponse;
import com.aliyun.iot.modules.api.model.ShareDeviceModue;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers of the shared-device query: the page's devices turned into list rows and handed to the
 * presenter with the DataManager strategy of the request (set before each request; a local-only
 * request answers at once, so the field still names it). A failure of a local-only request is a
 * cache miss.
 */
public class CommonDeviceDataCallBack extends ApiCallBack<ShareDeviceQueryResponse> {

    public interface CallBack {
        void queryShareDeviceListQuerySuccess(ShareDeviceQueryResponse shareDeviceQueryResponse,
                                              List<DeviceData> apiDeviceMode, int reponseCode, int strategyType);

        void queryShareDeviceListQueryFail(int code, String message, boolean isCache, int strategyType);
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
    public void onSuccess(ShareDeviceQueryResponse response) {
        first = false;
        list.clear();
        if (response != null && response.getDeviceList() != null) {
            for (ShareDeviceModue model : response.getDeviceList()) {
                list.add(new DeviceData(model));
            }
        }
        if (callback != null) {
            callback.queryShareDeviceListQuerySuccess(response, new ArrayList<>(list), 200, strategyType);
        }
    }

    @Override
    public void onFail(int code, String message) {
        first = false;
        if (callback != null) {
            callback.queryShareDeviceListQueryFail(code, message,
                    strategyType == DataManager.STRATEGY_LOCAL_ONLY, strategyType);
        }
    }
}
