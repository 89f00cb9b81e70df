/*
 * Callbacks that AuthHandler calls on the main thread to report loading state and the request's
 * outcome.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.interfaces;

/**
 * activity 需要实现的接口
 */
public interface IAuthActivity {

    void showLoading();

    void showLoaded();

    void showLoadError();

    void onSuccess(String json);

    void onFail();

}
