/*
 * Assembles the plugin's bridge parts: initBridge creates the Discovery and AuthRegister, wiring
 * the configured auth provider into the register, and the getters hand them out or build new
 * connectors on demand. initBridge must run first, since until then getPalDiscovery and
 * getPalAuthRegister return null and getPalConnect passes a null register.
 */
package com.aliyun.iot.breeze.lpbs;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalAuthRegister;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalBridge;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalDiscovery;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalGroupConnect;
import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalProbe;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalInitData;
import com.aliyun.alink.linksdk.alcs.lpbs.data.group.PalGroupInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.plugin.PluginConfig;

public class Bridge implements IPalBridge {
    public static final String TAG = "Bridge";

    public Discovery mDiscovery;
    public AuthRegister mAuthRegister;
    public PluginConfig mPluginConfig;



    public Bridge(PluginConfig pluginConfig) {
        this.mPluginConfig = pluginConfig;
    }


    /**
     * Builds a new Connector per call from the register held at that moment; the first constructor
     * argument is always null.
     */
    @Override
    public IPalConnect getPalConnect(PalDeviceInfo palDeviceInfo) {
        return new Connector(null, mAuthRegister, palDeviceInfo);
    }



    @Override
    public void deInitBridge() {
        Plugin.logd(TAG, "deInitBridge");
    }

    @Override
    public IPalDiscovery getPalDiscovery() {
        return mDiscovery;
    }

    /**
     * A new Probe is created on every call; none is kept.
     */
    @Override
    public IPalProbe getPalProbe() {
        return new Probe();
    }

    @Override
    public IPalAuthRegister getPalAuthRegister() {
        return mAuthRegister;
    }

    /**
     * Calling this again replaces both the Discovery and the AuthRegister; a null config leads to
     * a null provider, which setAuthProvider accepts.
     */
    @Override
    public void initBridge(PalInitData palInitData) {
        Plugin.logd(TAG, "initBridge mPluginConfig:" + mPluginConfig);
        mDiscovery = new Discovery();

        mAuthRegister = new AuthRegister();
        mAuthRegister.setAuthProvider(mPluginConfig == null ? null : mPluginConfig.authProvider);

    }




    /**
     * Passes this bridge itself along with the group info; a new GroupConnector is made on each
     * call.
     */
    @Override
    public IPalGroupConnect getGroupConnect(PalGroupInfo palGroupInfo) {
        return new GroupConnector(this, palGroupInfo);
    }
}
