/*
 * Plugin entry point identified by the shared BLE plugin id. startPlugin must run before
 * getPalBridge, because the bridge is built there from the supplied config and stays null until
 * then. Each start replaces the previous bridge and config, and stopping only logs and returns
 * false.
 */
package com.aliyun.alink.linksdk.lpbs.lpbsble;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.tg.utils.LogUtils;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.IPlugin;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.PluginConfig;
import com.aliyun.alink.linksdk.tools.ALog;

public class Plugin implements IPlugin {
    public static final String TAG = "LE-Plugin";

    public Handler mHandler;
    public Bridge mBridge;
    public PluginConfig mPluginConfig;

    public Plugin(){
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IPalBridge getPalBridge() {
        ALog.d(TAG,"getPalBridge");
        return mBridge;
    }

    @Override
    public String getPluginId() {
        return Utils.LPBS_BLE_PLUGINID;
    }

    @Override
    public boolean startPlugin(String s, PluginConfig pluginConfig) {
        ALog.d(TAG,"startPlugin s:"+s+" pluginConfig:"+pluginConfig);
        mPluginConfig = pluginConfig;
        mBridge = new Bridge(pluginConfig);
        // Enables LogUtils logging as part of every start, in addition to the ALog output above.
        LogUtils.enable(true);
        return true;
    }

    @Override
    public boolean stopPlugin(String s) {
        ALog.d(TAG,"stopPlugin s:"+s);
        return false;
    }
}
