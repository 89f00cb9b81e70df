package com.aliyun.iot.modules.api;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.home.response.HomeListQueryResponse;

/**
 * The account's homes. Queries take a DataManager strategy (remote or local first or only).
 */
public interface IHomeModule extends IBaseModule {

    /** Every home of the account (one page that holds them all). */
    void getAllHomeList(int strategy, ApiCallBack<HomeListQueryResponse> callBack);
}
