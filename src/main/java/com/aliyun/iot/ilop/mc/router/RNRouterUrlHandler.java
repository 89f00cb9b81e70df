package com.aliyun.iot.ilop.mc.router;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.alink.page.rn.router.RouterUrlHandler;
import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;

/**
 * Opens a route code's React Native plugin page, the way the plugin router handles link://router/ URLs.
 */
public class RNRouterUrlHandler extends RouterUrlHandler {

    public void doAction(Context context, String routerCode, Bundle bundle, boolean startActForResult, int requestCode,
                         IAsyncHandlerCallback callback) {
        onUrlHandle(context, routerCode, bundle, startActForResult, requestCode, callback);
    }
}
