package com.aliyun.iot.ilop.page.device.home.model;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.home.response.HomeDeviceListResponse;
import com.aliyun.iot.modules.home.request.HomeBaseRequest;

/**
 * A home's elements in the cloud: the devices of the home, a page at a time, asked through the DataManager
 * (from the cloud or its cache, as the strategy says).
 */
public class HomeManagerModel {
    public static final String TAG = "HomeManagerModel";
    private static final HomeManagerModel INSTANCE = new HomeManagerModel();

    public static HomeManagerModel getInstance() {
        return INSTANCE;
    }

    public static class HomeDeviceQueryRequest extends HomeBaseRequest {
        public String homeId;
        /** Only the devices of this room, when given. */
        public String roomId;
        /** The kind of the home's elements asked for. */
        public String type = "DEVICE";
        public int pageNo;
        public int pageSize;

        public HomeDeviceQueryRequest() {
            API_PATH = "/living/home/element/query";
            API_VERSION = "1.0.0";
        }
    }

    /**
     * The devices of a room of the home.
     */
    public void roomDeviceQuery(String homeId, String roomId, int pageNo, int pageSize,
                                ApiCallBack<HomeDeviceListResponse> callBack) {
        HomeDeviceQueryRequest request = new HomeDeviceQueryRequest();
        request.homeId = homeId;
        request.roomId = roomId;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        query(request, callBack, DataManager.STRATEGY_REMOTE_PREFER);
    }

    public void userHomeDeviceQuery(String homeId, int pageNo, int pageSize, ApiCallBack<HomeDeviceListResponse> callBack,
                                    int strategyType) {
        HomeDeviceQueryRequest request = new HomeDeviceQueryRequest();
        request.homeId = homeId;
        request.pageNo = pageNo;
        request.pageSize = pageSize;
        query(request, callBack, strategyType);
    }

    private static void query(HomeDeviceQueryRequest request, ApiCallBack<HomeDeviceListResponse> callBack, int strategyType) {
        try {
            DataManager.get(request, callBack, strategyType);
        } catch (Exception e) {
            ALog.e(TAG, "query " + e);
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }
}
