/*
 * Forwards React Native activity results and new intents to an RNJSContext held through a weak
 * reference, so this listener does not keep the context alive. Events that arrive after the
 * context has been collected are dropped.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;

import java.lang.ref.WeakReference;

public class RNJSContextActivityListener implements ActivityEventListener {

    public WeakReference<RNJSContext> contextRef;

    public RNJSContextActivityListener(WeakReference<RNJSContext> contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RNJSContext jsContext = contextRef.get();
        if (jsContext != null) {
            jsContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        RNJSContext jsContext = contextRef.get();
        if (jsContext != null) {
            // The React Native callback supplies no activity, so the context's current activity is
            // used, which may be null.
            jsContext.onNewIntent(jsContext.getCurrentActivity(), intent);
        }
    }
}
