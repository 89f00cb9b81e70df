/*
 * Lets a handler be written only in callback form: the five-argument entry point forwards to the
 * abstract six-argument method with a callback that ignores its success flag.
 */
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public abstract class AsyncUrlHandler implements IUrlHandler {

    @Override
    public void onUrlHandle(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
        this.onUrlHandle(context, url, bundle, forResult, requestCode, new IAsyncHandlerCallback() {
            @Override
            public void asyncHandle(boolean success) {

            }
        });
    }

    public abstract void onUrlHandle(Context context, String url, Bundle bundle, boolean forResult, int requestCode, IAsyncHandlerCallback callback);
}
