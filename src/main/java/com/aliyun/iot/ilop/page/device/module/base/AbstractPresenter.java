package com.aliyun.iot.ilop.page.device.module.base;

/**
 * A presenter of the device module: it holds its page between attachView and detachView.
 */
public abstract class AbstractPresenter<V extends IBaseView> {
    public V mPresenterView;

    public void attachView(V view) {
        mPresenterView = view;
    }

    public void detachView() {
        mPresenterView = null;
    }
}
