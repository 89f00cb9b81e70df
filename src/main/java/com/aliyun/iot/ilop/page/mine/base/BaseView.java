/*
 * Generic view contract through which a view is handed its presenter of type T.
 */
package com.aliyun.iot.ilop.page.mine.base;

public interface BaseView<T>{
    void setPresenter(T presenter);
}
