/*
 * Opens the url through Router: for a result when asked and the context is an Activity, otherwise
 * as a plain start. The callback, if given, is then told true.
 */
package com.aliyun.iot.ilop.mc.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;
import com.aliyun.iot.aep.component.router.Router;

/**
 * Opens the web page a route resolved to, through the Router (whose handlers host it).
 */
public class H5RouterUrlHandler {

    public void doAction(Context context, String url, Bundle bundle, boolean startActForResult, int requestCode,
                         IAsyncHandlerCallback callback) {
        // A context that is not an Activity falls back to a plain start, and requestCode is then
        // ignored.
        if (startActForResult && context instanceof Activity) {
            Router.getInstance().toUrlForResult((Activity) context, url, requestCode, bundle);
        } else {
            Router.getInstance().toUrl(context, url, bundle);
        }
        // The callback hears true as soon as the start is requested; nothing here waits for the
        // page.
        if (callback != null) {
            callback.asyncHandle(true);
        }
    }
}
