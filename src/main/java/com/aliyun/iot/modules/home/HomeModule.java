package com.aliyun.iot.modules.home;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.BaseApiRequest;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.IHomeModule;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;
import com.aliyun.iot.modules.home.request.HomeBaseRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements IHomeModule: each call is a request to the home API, sent through the ApiHelper.
 */
public class HomeModule implements IHomeModule {
    public static final String TAG = "HomeModule";
    /** The page size that holds every home of an account. */
    public static final int ALL_PAGE_SIZE = 100;

    public static class HomeListQueryRequest extends HomeBaseRequest {
        public int pageNo = 1;
        public int pageSize = ALL_PAGE_SIZE;

        public HomeListQueryRequest() {
            API_PATH = "/living/home/query";
            API_VERSION = "1.0.0";
        }
    }

    @Override
    public void getAllHomeList(int strategy, ApiCallBack<HomeListQueryResponse> callBack) {
        query(new HomeListQueryRequest(), callBack, strategy);
    }

    public AtomicBoolean isInit = new AtomicBoolean(false);

    @Override
    public void initModule() {
        isInit.set(true);
    }

    @Override
    public boolean isModuleInitialized() {
        return isInit.get();
    }

    /** Asks through the DataManager, which answers from the cloud or its cache as the strategy says. */
    private static void query(BaseApiRequest request, ApiCallBack callBack, int strategy) {
        try {
            DataManager.get(request, callBack, strategy);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            if (callBack != null) {
                callBack.onFail(-1, e.getLocalizedMessage());
            }
        }
    }
}
