/*
 * Base plugin that holds the bridge context and dispatches named calls through a method registry.
 * onInitialize stores the context and the bridge and then registers this instance's exported
 * methods. call forwards to that registry, and destroy clears the registry and drops both
 * references. The lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.aliyun.alink.sdk.jsbridge.methodexport;

import android.content.Context;
import android.content.Intent;

import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.BoneMethodRegistry;
import com.aliyun.alink.sdk.jsbridge.IBonePlugin;
import com.aliyun.alink.sdk.jsbridge.IJSBridge;

/**
 * 插件基类
 */
public abstract class BaseBonePlugin implements IBonePlugin {


    /**
     * Each plugin instance gets its own registry when it is constructed, so separate plugins never
     * share registered methods.
     */
    public BoneMethodRegistry invoker = new BoneMethodRegistry();

    public Context context;
    public IJSBridge jsBridge;

    public BaseBonePlugin() {
    }


    /**
     * 调用插件方法
     */
    @Override
    public boolean call(String method, Object[] data, BoneCallback callback) {
        return invoker.call(this, method, data, callback);
    }

    @Override
    public void destroy() {
        invoker.clear();
        context = null;
        jsBridge = null;
    }

    @Override
    public void onInitialize(Context context, IJSBridge jsBridge) {
        // Both fields are assigned before registration, so they are already in place when the
        // registry is filled.
        this.context = context;
        this.jsBridge = jsBridge;

        /**
         * 注册exportmethod
         */
        invoker.register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

}
