/*
 * Maps React Native host lifecycle callbacks onto a weakly held RNJSContext. On resume it runs
 * onResume and, if the current activity implements IReloadable, installs it as the reload handler.
 * On pause it runs onPause and then clears the handler, and on destroy it runs onDestroy. Each
 * callback does nothing once the context has been collected.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import com.facebook.react.bridge.LifecycleEventListener;

import java.lang.ref.WeakReference;

public class RNJSContextLifecycleListener implements LifecycleEventListener{

    public WeakReference<RNJSContext> contextRef;

    public RNJSContextLifecycleListener(WeakReference<RNJSContext> contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    public void onHostResume() {
        RNJSContext jsContext = contextRef.get();
        if (jsContext != null) {
            jsContext.onResume(jsContext.getCurrentActivity());
            // The handler is installed after onResume. Reload requests therefore work only between
            // a resume and the next pause.
            if( jsContext.getCurrentActivity() instanceof RNJSContext.IReloadable){
                jsContext.setReloadHandler((RNJSContext.IReloadable) jsContext.getCurrentActivity());
            }
        }
    }

    @Override
    public void onHostPause() {
        RNJSContext jsContext = contextRef.get();
        if (jsContext != null) {
            jsContext.onPause(jsContext.getCurrentActivity());
            // Clearing the handler after onPause makes reload a no-op until the next resume
            // installs a handler again.
            jsContext.setReloadHandler(null);
        }
    }

    @Override
    public void onHostDestroy() {
        RNJSContext jsContext = contextRef.get();
        if (jsContext != null) {
            // Only the context's own teardown runs here. The weak reference and this listener are
            // left as they are.
            jsContext.onDestroy(jsContext.getCurrentActivity());
        }
    }
}
