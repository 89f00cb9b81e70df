package com.aliyun.alink.apiclient.biz;

/**
 * The outcome of an ApiClientBiz call: the response, or the exception that stopped it.
 */
public interface IApiClientBizCallback {
    void onResponse(IApiClientResponse response);

    void onFail(Exception e);
}
