/*
 * Adapts IoTWebView to React Native. The view is built on the current Activity of a ReactContext,
 * follows host resume, pause and destroy through a lifecycle listener, hands per-view settings to
 * its BoneReactWebViewClient, and sends events to JS through the UI manager's event dispatcher.
 * The isDestroyed flag makes teardown happen once and silences events afterwards.
 */
package com.aliyun.alink.sdk.h5.external;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.aliyun.iot.aep.sdk.h5.IoTWebView;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public class BoneIotWebView extends IoTWebView implements LifecycleEventListener {

    public ReactContext reactContext;
    /**
     * Checked with compareAndSet in destroy, so repeated calls from onHostDestroy and
     * onDropViewInstance tear down only once.
     */
    public AtomicBoolean isDestroyed = new AtomicBoolean(false);

    public BoneIotWebView(Context context) {
        this(context, null);
    }

    public BoneIotWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoneIotWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context must be a ReactContext or the cast throws ClassCastException; the parent
        // view is built on the current Activity, not on the context itself.
        super(((ReactContext) context).getCurrentActivity(), attrs, defStyleAttr);
        this.reactContext = ((ReactContext) context);
        reactContext.addLifecycleEventListener(this);
        this.getView().setBackgroundColor(Color.TRANSPARENT);
    }

    public void setInjectedJavaScript(String injectedJavaScript) {
        // The cast assumes any installed client is a BoneReactWebViewClient; with no client yet
        // the value is dropped.
        BoneReactWebViewClient boneReactWebViewClient = (BoneReactWebViewClient) this.getWebViewClient();
        if (boneReactWebViewClient != null) {
            boneReactWebViewClient.setInjectedJavaScript(injectedJavaScript);
        }
    }

    public void setOriginWhitelist(List<Pattern> originWhitelist) {
        BoneReactWebViewClient boneReactWebViewClient = (BoneReactWebViewClient) this.getWebViewClient();
        if (boneReactWebViewClient != null) {
            boneReactWebViewClient.setOriginWhitelist(originWhitelist);
        }
    }

    public void setUrlPrefixesForDefaultIntent(ArrayList<Object> specialUrls) {
        BoneReactWebViewClient boneReactWebViewClient = (BoneReactWebViewClient) this.getWebViewClient();
        if (boneReactWebViewClient != null) {
            boneReactWebViewClient.setUrlPrefixesForDefaultIntent(specialUrls);
        }
    }

    @Override
    public void onHostResume() {
        super.onResume();
    }

    @Override
    public void onHostPause() {
        super.onPause();
    }

    @Override
    public void onHostDestroy() {
        this.destroy();
    }

    @Override
    public void destroy() {
        if (isDestroyed.compareAndSet(false, true)) {
            if (this.reactContext != null) {
                this.reactContext.removeLifecycleEventListener(this);
            }
            // Clients are detached before super.destroy.
            this.setWebViewClient(null);
            this.setWebChromeClient(null);
            super.destroy();
            // Cleared last, so later dispatchEvent calls find no context and send nothing.
            this.reactContext = null;
        }
    }

    public void dispatchEvent(Event event) {
        // Events raised after destroy are dropped instead of reaching JS.
        if (!isDestroyed.get()) {
            if (this.reactContext != null) {
                this.reactContext.getNativeModule(UIManagerModule.class).getEventDispatcher().dispatchEvent(event);
            }
        }
    }

}
