/*
 * Sets up the React Native page runtime on the first call to initialize. It configures routing,
 * image loading, bone service factories, environment keys in BoneConfig, the bundled RN packages,
 * log output, URL handlers and preset plugin installs, then starts the React instance pool. The
 * pool's listener writes each preload result to the preload StateTracker. Two static fields hold
 * state that callers set: a debug flag and the plugin version map.
 */
package com.aliyun.alink.page.rn;

import android.app.Application;
import android.content.Context;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.alink.alirn.preload.BuildCompletionListener;
import com.aliyun.alink.alirn.preload.ReactInstanceManagerPool;
import com.aliyun.alink.page.rn.preset.BonePluginPresettingManager;
import com.aliyun.alink.page.rn.router.DSLManager;
import com.aliyun.alink.page.rn.router.RouterManager;
import com.aliyun.alink.page.rn.router.RouterUrlHandler;
import com.aliyun.alink.sdk.bone.plugins.BaseBoneServiceFactory;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;
import com.aliyun.alink.sdk.h5.external.BoneH5Package;
import com.aliyun.alink.sdk.rn.external.ALinkExternalPackage;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.page.rn.PageBoneServiceFactory;
import com.aliyun.iot.aep.page.rn.ReactLogAdapter;
import com.aliyun.iot.aep.page.rn.PreloadTracker;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.rn.external.jsbridge.BonePackage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.horcrux.svg.SvgPackage;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so its state is shared across the whole process.
 */
public class InitializationHelper {
    /**
     * Set through isShowDebugInfo.
     */
    public static boolean showDebugInfo;
    //存的是PluginID和Version
    public  static Map<String,String> mPluginVersions = new HashMap<>();


    /**
     * Throws on a null application. Returns at once if the pool is already enabled, so repeated
     * calls do not initialize it again or replace its listener.
     */
    public static void initReactInstancePool(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (ReactInstanceManagerPool.getInstance().isEnable()) {
            return;
        }
        // Reads "pluginEnv" from BoneConfig, so the value stored by initialize must already be
        // there; 3 is passed as the pool's last argument.
        ReactInstanceManagerPool.getInstance().initialize(application, BoneConfig.get("pluginEnv"), 3);
        // Both callbacks record the bundle, plugin environment and a fixed apiLevel of "7" before
        // reporting.
        ReactInstanceManagerPool.getInstance().setBuildCompletionListener(new BuildCompletionListener() {
            @Override
            public void onSuccess(ReactInstanceManager manager, String jsBundle, String jsVersion) {
                StateTracker preloadStateTracker = StateTracker.getPreloadStateTracker();
                preloadStateTracker.trackUserData("jsBundle", jsBundle);
                preloadStateTracker.trackUserData("pluginEnv", BoneConfig.get("pluginEnv"));
                preloadStateTracker.trackUserData("apiLevel", String.valueOf(7));
                PreloadTracker.onPreloadSuccess();
            }

            @Override
            public void onFailed(String jsBundle, String jsVersion, int code, String message, Exception e) {
                StateTracker preloadStateTracker = StateTracker.getPreloadStateTracker();
                preloadStateTracker.trackUserData("jsBundle", jsBundle);
                preloadStateTracker.trackUserData("pluginEnv", BoneConfig.get("pluginEnv"));
                preloadStateTracker.trackUserData("apiLevel", String.valueOf(7));

                // only these error codes are reported, all others are ignored
                switch (code) {
                    // Codes 4, 3 and 100 share one path; for example, code 3 reaches
                    // onPreloadFailed.
                    case 4:
                    case 3:
                    case 100:
                        PreloadTracker.onPreloadFailed(StateTracker.getPreloadStateTracker());
                        break;
                    // Code 2 is reported as an internal error instead.
                    case 2:
                        PreloadTracker.onPreloadInternalError(StateTracker.getPreloadStateTracker());
                        break;
                }
            }
        });
    }

    public static void initialize(Context context, String pluginEnv, String serverEnv, String lang) {

        // The cast fails with a ClassCastException if the application context is not an
        // Application.
        Application application = (Application) context.getApplicationContext();
        RouterManager.getInstance().init(context);
        DSLManager.getInstance().init(context);
        Fresco.initialize(context);
        BoneServiceFactoryRegistry.register(new BaseBoneServiceFactory());
        BoneServiceFactoryRegistry.register(new PageBoneServiceFactory());


        //init server env
        BoneConfig.set("serverEnv", serverEnv);
        //init plugin env
        BoneConfig.set("pluginEnv", pluginEnv);
        //init language env
        BoneConfig.set("language", lang);

        //add ALibrary RN External add Package!
        RNGlobalConfig.addBizPackage(new BoneH5Package());
        RNGlobalConfig.addBizPackage(new BonePackage());
        RNGlobalConfig.addBizPackage(new ALinkExternalPackage());
        RNGlobalConfig.addBizPackage(new SvgPackage());
        RNLogHolder.setAdapter(new ReactLogAdapter());

        // Matches http or https plugin URLs of the form /pluginid/<word> with an optional /<word>
        // after it.
        Router.getInstance().registerRegexUrlHandler("https?://plugin(\\.daily)?\\.vapp\\.cloudhost\\.link/pluginid/\\w+(/\\w+)?", new ReactUrlHandler());
        Router.getInstance().registerRegexUrlHandler("https?://((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?):808\\d/.+", new ReactUrlHandler());

        Router.getInstance().registerRegexUrlHandler("link://(router|plugin){1}/\\w+$", new RouterUrlHandler());
        Router.getInstance().registerRegexUrlHandler("intent://.*", new SystemUrlHandler());

        //加载预设安装的包
        BonePluginPresettingManager.getInstance(context).installPackage();

        // Runs last, after "pluginEnv" has been stored, which the pool setup reads.
        initReactInstancePool(application);

    }

    /**
     * Despite its name, this sets the flag and returns nothing.
     */
    public static void isShowDebugInfo(boolean value) {
        showDebugInfo = value;
    }

    public static void setPluginVersion(String pluginId,String version) {
        // A later call with the same pluginId replaces the stored version.
        mPluginVersions.put(pluginId,version);
    }
}
