package com.aliyun.iot.ilop.page.scene.base;

import android.content.Context;

/**
 * What a scene presenter asks of its page: the page's context and its loading indicator.
 */
public interface BaseView {
    Context getContext();

    void showLoading();

    void dismissLoading();
}
