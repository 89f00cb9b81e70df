package com.aliyun.alink.linksdk.tmp.app.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * 请求响应监听
 */

public interface OnAppResponseListener {


    /**
     * 请求成功
     *
     * @param outDo      请求后的返回数据
     */
    void onResponseSuccess(BaseOutDo outDo, int requestContent);


    /**
     * 请求失败
     *
     * @param errorCode   错误码
     * @param errorMsg    错误码的描述信息
     */
    void onResponseFailed(int errorType, String errorCode, String errorMsg);

}
