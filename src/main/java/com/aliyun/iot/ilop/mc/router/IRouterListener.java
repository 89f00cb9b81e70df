package com.aliyun.iot.ilop.mc.router;

import com.aliyun.iot.ilop.mc.router.data.RouterInfo;

/**
 * The end of a route lookup (RouterBusiness.getRouter).
 */
public interface IRouterListener {
    void getRouterSuccess(RouterInfo routerInfo);

    void getRouterFailed(int errorCode, String message);
}
