/*
 * Plugin entry point: startPlugin creates the main-looper handler that Discovery uses for scan
 * timeouts, keeps the Application and a Bridge built from the config, then sets up the Breeze
 * stack and hands it to MixBleDelegate. getPalBridge returns that bridge, which is null until
 * startPlugin has run. The static log helpers write under one shared tag and prefix each message
 * with the caller's tag.
 */
package com.aliyun.iot.breeze.lpbs;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.IPlugin;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.PluginConfig;
import com.aliyun.iot.breeze.AnalyticsAgent;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.Factory;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.mix.MixBleDelegate;

public class Plugin implements IPlugin{
    public static final String TAG = "LPBS-BREEZE";
    public static final boolean DEBUG = true;
    public static Application APP;
    public static final String ID = "com.aliyun.iot.breeze.lpbs";
    public Bridge mBridge;
    /**
     * Set in startPlugin; Discovery posts and removes callbacks on it, so startPlugin must run
     * before any discovery starts.
     */
    public static Handler UI_HANDHER;
    public static void logd(String tag, String msg) {
        Log.d(TAG, tag + ":" + msg);
    }
    public static void logw(String tag, String msg) {
        Log.w(TAG, tag + ":" + msg);
    }
    public static void loge(String tag, String msg) {
        Log.e(TAG, tag + ":" + msg);
    }

    @Override
    public IPalBridge getPalBridge() {
        return this.mBridge;
    }

    public void initBreeze(Context context) {
        IBreeze breeze = Factory.createBreeze(context);
        breeze.configure(new Config.Builder()
                .debug(false)
                .log(true)
                .logLevel(5)
                .build());
        // The second instance, configured with debug on and log level 1, replaces the first and is
        // the one passed to MixBleDelegate.
        breeze = Factory.createBreeze(context);
        breeze.configure(new Config.Builder()
                .debug(true)
                .log(true)
                .logLevel(1)
                .build());
        MixBleDelegate.getInstance().init(context, breeze);
        // Analytics setup failures are swallowed so they do not fail plugin startup; the cast
        // needs an Application context.
        try {
            AnalyticsAgent.getsInstance((Application) context);
        }catch(Exception e) {
        }
    }
    @Override
    public boolean startPlugin(String id, PluginConfig config) {
        UI_HANDHER = new Handler(Looper.getMainLooper());
        // The cast sits outside the try, so a context that is not an Application throws instead of
        // returning false.
        APP = (Application) config.context;
        mBridge = new Bridge(config);
        // Any exception during Breeze setup makes startPlugin return false, after the handler, APP
        // and the bridge have already been assigned.
        try {
            initBreeze(config.context);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getPluginId() {
        return ID;
    }

    @Override
    public boolean stopPlugin(String id) {
        return false;
    }


}
