package com.aliyun.iot.ilop.page.message.base;

/**
 * V->C->M 单向通讯
 * 1. 网络请求开始 相关UI操作
 * 2. 网络请求成功
 * 2.1 网络成功
 * 2.2 网络成功-但是数据解析失败
 * 3. 网络请求失败 相应的操作
 * 4. 定义刷新自定义操作
 */
public interface IBaseViewOpe {
    /**
     * 网络请求开始，显示加载
     */

    void showLoadingView(String tips);


    /**
     * 加载数据失败
     */

    void showLoadError(String errorMsg);


    /**
     * 加载网络数据成功，但是数据为空的
     */

    void onPageDataIsEmpty();

    /**
     * 加载网络成功后
     */

    void hideLoading();

}
