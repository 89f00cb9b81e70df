package com.aliyun.alink.apiclient.biz;

/**
 * The answer to an ApiClientBiz call: its code (200 when it was taken) and its data.
 */
public interface IApiClientResponse {
    int getCode();

    Object getData();
}
