/*
 * Turns OnAppResponseListener into an abstract base whose subclasses implement variadic success
 * and failure callbacks; the interface's fixed-argument methods are left empty, and TMPMtopHelp
 * calls the variadic forms.
 */
package com.aliyun.alink.linksdk.tmp.app.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * 封装的响应监听抽象类
 */

public abstract class AbstractOnAppResponseListener implements OnAppResponseListener {

    public abstract void onResponseSuccess(BaseOutDo outDo, int requestContent, String... cancelled);

    public abstract void onResponseFailed(int errorType, String errorCode, String errorMsg, String... cancelled);

    @Override
    public void onResponseSuccess(BaseOutDo outDo, int requestContent) {

    }

    @Override
    public void onResponseFailed(int errorType, String errorCode, String errorMsg) {

    }

}
