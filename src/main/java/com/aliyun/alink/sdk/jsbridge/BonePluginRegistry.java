/*
 * Registers plugin classes by name with the shared service-factory registry, each wrapped in a
 * BonePluginServiceFactory at version "1.0.0". The factory is filed under an SDK name that
 * getSdkName derives from the plugin name, and unregister uses the same mapping to find it again.
 */
package com.aliyun.alink.sdk.jsbridge;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.adapter.BonePluginServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;

@Deprecated
public class BonePluginRegistry {

    /**
     * 将插件注册到框架
     *
     * @param pluginName  插件名
     * @param plugin      插件实现类
     */
    public static void register(String pluginName, Class<? extends IBonePlugin> plugin) {
        // An empty name or a null class is ignored without logging.
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }
        if (plugin == null) {
            return;
        }

        ALog.i("APluginRegistry", "BonePluginRegistry " + " register plugin :" + pluginName);
        BoneServiceFactoryRegistry.register(new BonePluginServiceFactory(getSdkName(pluginName), "1.0.0", pluginName,
                plugin));
    }

    /**
     * Matching ignores case, so "bonething" gives "BoneThingSDK"; any name not listed gives
     * "BoneSDK".
     */
    public static String getSdkName(String pluginName) {
        if ("BoneUserAccount".equalsIgnoreCase(pluginName)) {
            return "BoneAccountSDK";
        }
        if ("BoneChannel".equalsIgnoreCase(pluginName)) {
            return "BoneChannelSDK";
        }
        if ("BoneThing".equalsIgnoreCase(pluginName) ||
                "BoneSubDeviceService".equalsIgnoreCase(pluginName)
                || "BoneThingDiscovery".equalsIgnoreCase(pluginName)) {
            return "BoneThingSDK";
        }
        if ("BoneHotspotHelper".equalsIgnoreCase(pluginName)
                || "BoneAddDeviceBiz".equalsIgnoreCase(pluginName) ||
                "BoneLocalDeviceMgr".equalsIgnoreCase(pluginName)) {
            return "BoneDeviceCenterSDK";
        }

        if ("BonePlugin".equalsIgnoreCase(pluginName)) {
            return "BoneBundleManagerSDK";
        }
        if ("BoneRouter".equalsIgnoreCase(pluginName)) {
            return "BoneRouter";
        }
        return "BoneSDK";
    }

    /**
     * 将插件移除出框架
     *
     * @param pluginName  插件名
     */
    public static void unregister(String pluginName) {
        if (TextUtils.isEmpty(pluginName)) {
            return;
        }

        // Must receive the same plugin name used in register, since both the SDK group and the key
        // come from it.
        BoneServiceFactoryRegistry.unregister(getSdkName(pluginName), pluginName);
    }

}
