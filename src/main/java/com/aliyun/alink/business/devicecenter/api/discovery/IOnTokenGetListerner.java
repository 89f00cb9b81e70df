package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

/**
 * Receives the outcome of a token fetch: a GetTokenResult on success, or a DCErrorCode on failure.
 */
public interface IOnTokenGetListerner {
    /**
     * 获取成功
     *
     * @param getTokenResult 获取结果
     */
    void onSuccess(GetTokenResult getTokenResult);

    /**
     * 获取失败
     *
     * @param getTokenErrorCode 失败原因
     */
    void onFail(DCErrorCode getTokenErrorCode);
}
