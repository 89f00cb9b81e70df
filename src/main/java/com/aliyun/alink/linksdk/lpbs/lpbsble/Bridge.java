/*
 * Adapts a plugin configuration into the bridge that hands out the BLE connection, auth-register,
 * discovery and probe objects. The constructor copies the context and cloud proxy from the config,
 * leaving both null when the config is null, and those two values later seed the connection. Each
 * getter other than getPalConnect builds a fresh object on every call, while the connection is
 * created once and then reused.
 */
package com.aliyun.alink.linksdk.lpbs.lpbsble;

import android.content.Context;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalAuthRegister;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalDiscovery;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalGroupConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalProbe;
import com.aliyun.alink.linksdk.alcs.lpbs.component.cloud.ILpbsCloudProxy;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalInitData;
import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.PluginConfig;
import com.aliyun.alink.linksdk.tools.ALog;

public class Bridge implements IPalBridge {
    public static final String TAG = "LE-Bridge";
    public Context mContext;
    public BleConnect mConnect;
    public ILpbsCloudProxy mLpbsCloudProxy;

    public Bridge(PluginConfig pluginConfig){
        mContext = pluginConfig == null ? null : pluginConfig.context;
        mLpbsCloudProxy = pluginConfig == null ? null : pluginConfig.lpbsCloudProxy;
        ALog.d(TAG,"Bridge mLpbsCloudProxy:"+mLpbsCloudProxy+" mContext:"+mContext);
    }


    @Override
    public void initBridge(PalInitData palInitData) {
        ALog.d(TAG,"initBridge palInitData:"+palInitData);
    }

    @Override
    public void deInitBridge() {

    }

    @Override
    public IPalAuthRegister getPalAuthRegister() {
        return new AuthRegister();
    }

    /**
     * Creates a single BleConnect lazily from the first caller's device info; later calls return
     * that same instance even when a different palDeviceInfo is passed.
     */
    @Override
    public IPalConnect getPalConnect(PalDeviceInfo palDeviceInfo) {
        if(mConnect == null){
            mConnect = new BleConnect(mContext,palDeviceInfo,mLpbsCloudProxy);
        }
        return mConnect;
    }

    @Override
    public IPalDiscovery getPalDiscovery() {
        return new Discovery();
    }

    @Override
    public IPalProbe getPalProbe() {
        return new com.aliyun.alink.linksdk.lpbs.lpbsble.Probe();
    }

    /**
     * Returns null for every group, so no group connector is offered by this bridge.
     */
    @Override
    public IPalGroupConnect getGroupConnect(PalGroupInfo palGroupInfo) {
        return null;
    }
}
