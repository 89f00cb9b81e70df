/*
 * Runs the app's one-time SDK startup and the cleanup done when a session ends. init calls
 * preInit, onInit and postInit in that order. onInit's setEnv writes the API and page environments
 * into GlobalConfig, and postInit later reads them back to set up routing and the page framework.
 * Crash reporting and user tracking start only once a region is stored, and a region-change
 * listener retries them later. In the main process, an invalid-token listener logs the user out,
 * sends a broadcast, opens the login welcome page and clears cached device, home and scene data
 * through loginoutClearCache.
 */
package com.aliyun.iot;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ailabs.tg.utils.LogUtils;
import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.page.rn.InitializationHelper;
import com.aliyun.alink.business.devicecenter.api.mesh.MeshDeviceMgr;
import com.aliyun.alink.business.devicecenter.extbone.BoneAddDeviceBiz;
import com.aliyun.alink.business.devicecenter.extbone.BoneHotspotHelper;
import com.aliyun.alink.business.devicecenter.extbone.BoneLocalDeviceMgr;
import com.aliyun.alink.linksdk.extbone.BoneRhythmFactory;
import com.aliyun.alink.linksdk.tmp.extbone.BoneSubDeviceService;
import com.aliyun.alink.linksdk.tmp.extbone.BoneThingDiscovery;
import com.aliyun.alink.linksdk.rhythm.RhythmSDK;
import com.aliyun.alink.linksdk.rhythm.RhythmService;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.device.deviceshadow.DiskLruHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;
import com.aliyun.alink.sdk.jsbridge.BonePluginRegistry;
import com.aliyun.iot.aep.component.bundlemanager.BundleManager;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.framework.region.RegionInfo2;
import com.aliyun.iot.aep.sdk.framework.region.RegionManager;
import com.aliyun.iot.aep.sdk.lighter4ilop.BHAInitializer;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.oa.OALoginAdapter;
import com.aliyun.iot.aep.sdk.shortcut.external.BoneShortcutHelper;
import com.aliyun.iot.bha.BoneEventBusFactory;
import com.aliyun.iot.bha.BoneStatusBarServiceFactory;
import com.aliyun.iot.component.find.service.ILopScanHelper;
import com.aliyun.iot.component.find.ui.DeviceFindUISDKHelper;
import com.aliyun.iot.customize.Customize;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.debug.Env;
import com.aliyun.iot.deviceadd.manager.BoneDeviceAddManagerFactory;
import com.aliyun.iot.ilop.ApplicationHelper;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.component.R;
import com.aliyun.iot.ilop.mc.router.RouterBusiness;
import com.aliyun.iot.meshscene.bone.MeshScenesBoneManagerFactory;
import com.aliyun.iot.ut.UTUserTrack;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.BroadcastHelper;
import com.aliyun.iot.utils.CacheUtils;
import com.aliyun.iot.utils.CrashHelper;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.SdkFrameworkUtils;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.aliyun.iot.ilop.language.LanguageHelper;
import com.facebook.FacebookSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SDKHelper {
    public static final String TAG = "SDKHelper";
    public static final String KEY_INIT_SDK_STATE = "keySdkInitState";

    /**
     * Assigned only after all three init phases finish, so it stays null while they run and if
     * init was given a null application.
     */
    public static Context iotContext = null;

    public static Context getIotContext() {
        return iotContext;
    }

    /**
     * A null application returns at once: no phase runs and iotContext stays null. The phase order
     * matters because postInit reads the environments that onInit's setEnv stores in GlobalConfig.
     */
    public static void init(final AApplication application) {
        if (application == null) {
            return;
        }

        preInit(application);
        onInit(application);
        postInit(application);
        iotContext = application.getApplicationContext();

    }

    /**
     * Loads AConfigure, then sets the third-party login ids before any SDK is started.
     */
    public static void preInit(AApplication application) {
        AConfigure.getInstance().init(application);
        initAuth(application);
    }

    /**
     * Starts IoTSmart first, then crash reporting and user tracking, which may do nothing until a
     * region is stored, then shortcuts, language and logging.
     */
    public static void onInit(AApplication application) {
        initCrashApi(application);
        initIoTSmart(application);
        initUT(application);

        initBoneShortcut(application);

        //配置多语言
        LanguageHelper.initLanguage();

        //iLopLogger arms 日志开关
        LogUtils.enable(true);
    }

    /**
     * The suppression covers the getString call below, which is given a color resource id.
     */
    @SuppressLint("ResourceType")
    public static void postInit(AApplication application) {
        initLinkVisual(application);
        initOAUI();
        registerLogoutHandler(application);

        /**
         * 配置 BoneUi 样式
         */
        BoneConfig.set("primaryColor", application.getResources().getString(R.color.color_custom_action));
        // Only non-customized builds get the fixed appCode; customized builds leave it as it was.
        if (!Customize.getInstance().isCustomized()) {
            BoneConfig.set("appCode", "iLopApp");
        }
        /**
         * 初始化 rhythm
         */
        initRhythm(application);

        new ApplicationHelper().onCreate(application);

        // If routing or page-framework setup throws, the stack trace is printed and the rest of
        // this block is skipped, including the later factory registrations. Steps before the try
        // stay in effect.
        try {
            /**
             * 初始化route
             */
            RouterBusiness.init(application, SdkFrameworkUtils.getAppKey());

            /*
            初始化bone frame
            */
            String env = "";
            // If no API environment is set, an empty string is passed in its place. Through init,
            // setEnv has already stored at least "release".
            if (GlobalConfig.getInstance().getApiEnv() != null) {
                env = GlobalConfig.getInstance().getApiEnv();
            }
            HashMap<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("appEnv", env);
            arguments.put("apiGateWay", "apiclient");
            arguments.put("language", IoTSmart.getLanguage());
            BHAInitializer.init((Application) application.getApplicationContext(), arguments);
            // The same API environment string and language go to both the page framework and
            // BundleManager, together with the page environment that setEnv may have set to
            // "test".
            InitializationHelper.initialize(application, GlobalConfig.getInstance().getBoneEnv(), env, IoTSmart.getLanguage());
            BundleManager.getInstance().init(application, GlobalConfig.getInstance().getBoneEnv());
            BoneServiceFactoryRegistry.register(new BoneEventBusFactory());
            BoneServiceFactoryRegistry.register(new BoneStatusBarServiceFactory());
            BoneServiceFactoryRegistry.register(new MeshScenesBoneManagerFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Push and environment settings are written into initConfig before IoTSmart.init reads it.
     */
    public static void initIoTSmart(final AApplication application) {
        IoTSmart.InitConfig initConfig = new IoTSmart.InitConfig()
                .setRegionType(0);
        setPushConfig(initConfig);
        setEnv(initConfig);

        IoTSmart.init(application, initConfig);

        // initUT and initCrashApi return early while no region is stored. Running them again on
        // each region change starts them once the user picks a region.
        RegionManager.registerRegionChangeListener(new RegionManager.IRegionChangeListener() {
            @Override
            public void onRegionChange(RegionInfo2 current) {
                initUT(application);
                initCrashApi(application);
            }
        });

        BoneServiceFactoryRegistry.register(new BoneDeviceAddManagerFactory());
        // The pages' device-center and thing plugins, under the names BonePluginRegistry groups them by.
        BonePluginRegistry.register(BoneAddDeviceBiz.API_NAME, BoneAddDeviceBiz.class);
        BonePluginRegistry.register(BoneLocalDeviceMgr.API_NAME, BoneLocalDeviceMgr.class);
        BonePluginRegistry.register(BoneHotspotHelper.API_NAME, BoneHotspotHelper.class);
        BonePluginRegistry.register("BoneThingDiscovery", BoneThingDiscovery.class);
        BonePluginRegistry.register(BoneSubDeviceService.TAG, BoneSubDeviceService.class);
    }

    /**
     * Tracking starts only when a region is stored and either the build is not customized or its
     * SWITCH_CRASH switch is on. For example, a customized build with the switch off logs true on
     * the second line and skips initUT.
     */
    public static void initUT(AApplication application) {
        ILog.e(TAG, "UTUserTrack:  isNoRegionSet:" + isNoRegionSet());
        ILog.e(TAG, "UTUserTrack:  Customize:" + (Customize.getInstance().isCustomized() && !Customize.getInstance().isEnable(Customize.SWITCH_CRASH)));
        if (!isNoRegionSet()) {
            if (!Customize.getInstance().isCustomized() || Customize.getInstance().isEnable(Customize.SWITCH_CRASH)) {
                ILog.e(TAG, "UTUserTrack:  initUT");
                UTUserTrack.initUT(application, RegionManager.isChinaRegion());
            }
        }
    }

    /**
     * True when no region has been stored or the stored region id is null or empty.
     */
    public static boolean isNoRegionSet() {
        RegionInfo2 stored = RegionManager.getStoredRegion();
        return stored == null || TextUtils.isEmpty(stored.regionId);
    }

    public static void initCrashApi(AApplication application) {
        if (isNoRegionSet()) { // no region set, no need to init crash SDK
            return;
        }
        // Same gate as initUT: customized builds skip unless SWITCH_CRASH is enabled.
        if (Customize.getInstance().isCustomized() && !Customize.getInstance().isEnable(Customize.SWITCH_CRASH)) {
            return;
        }
        ALog.d(TAG, "initCrashApi");
        // Every non-public edition reports in debug mode.
        boolean isDebug = !EditionUtil.isPublicEdition();
        boolean isChina = RegionManager.isChinaRegion();

        Bundle bundle = new Bundle();
        bundle.putBoolean("mEnableStatReport", true);
        bundle.putBoolean("mDebug", isDebug);
        bundle.putBoolean("enableUnexpLog", true);

        // The reporting key depends only on the edition: public builds use one name and all other
        // builds use the debug name. The region flag is passed separately.
        CrashHelper.init(application, EditionUtil.isPublicEdition() ? "cloudintelligen" : "cloudintelligendebug", bundle, isChina);
    }

    /**
     * Returns at once when no login adapter is set. The helper class is loaded by name, so if it
     * is absent the exception is printed and the login UI keeps its defaults.
     */
    public static void initOAUI() {
        if (LoginBusiness.getLoginAdapter() == null) {
            return;
        }
        if (LoginBusiness.getLoginAdapter() instanceof OALoginAdapter) {
            try {
                Class clazz = Class.forName("com.aliyun.iot.aep.oa.OAUIInitHelper");

                Method initConfig = clazz.getMethod("initConfig", OALoginAdapter.class, boolean.class);
                // initConfig is static, so null is passed as the receiver. The false argument is
                // passed as the boolean declared in the lookup above.
                initConfig.invoke(null, (OALoginAdapter) LoginBusiness.getLoginAdapter(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void initLinkVisual(AApplication application) {
    }

    /**
     * The SDK is initialised before its page-service factory is registered.
     */
    public static void initRhythm(AApplication application) {
        RhythmSDK.init(application);
        BoneServiceFactoryRegistry.register(new BoneRhythmFactory());
    }

    public static final void initBoneShortcut(Application application) {
        BoneShortcutHelper.getInstance().initialize(application, Customize.getInstance().isCustomized());
    }

    /**
     * If the credential manager throws or is null, no invalid-token listener is set.
     */
    public static void registerLogoutHandler(final AApplication application) {
        IoTCredentialManageImpl iotCredentialManage = null;
        try {
            iotCredentialManage = IoTCredentialManageImpl.getInstance(application);
        } catch (Exception e) {
            e.printStackTrace();
            return ;
        }

        if (iotCredentialManage == null) {
            return ;
        }

        String processName = AppUtils.getCurrentProcessName(application);
        String packageName = application.getPackageName();
        // Only the process named after the package registers the listener, so other app processes
        // never start a logout on token expiry.
        if (packageName.equals(processName)) {
            IoTCredentialManageImpl.getInstance(application).setIotTokenInvalidListener(() -> {
                ThreadTools.submitTask(() -> {
                    // Both callbacks do the same work: stop the loop scan, broadcast, open the
                    // login welcome page and clear caches. The only difference is the broadcast
                    // flag, true on success and false on failure, so receivers can tell the two
                    // apart.
                    LoginBusiness.logout(new ILogoutCallback() {

                        @Override
                        public void onLogoutSuccess() {
                            ALog.e(TAG, "logout success");
                            ILopScanHelper.getHelper().stopLoopScan();

                            BroadcastHelper.sendBroadcast(application.getApplicationContext(),
                                    "IoTCredentialManageImpl.IoTTokenInvalidListener", "logout", true);
                            Router.getInstance().toUrl(application.getApplicationContext(),
                                    "https://com.aliyun.iot.ilop/page/loginWelcome");
                            loginoutClearCache();
                        }

                        @Override
                        public void onLogoutFailed(int code, String message) {
                            ALog.e(TAG, "logout failed");
                            ILopScanHelper.getHelper().stopLoopScan();

                            BroadcastHelper.sendBroadcast(application.getApplicationContext(),
                                    "IoTCredentialManageImpl.IoTTokenInvalidListener", "logout", false);
                            Router.getInstance().toUrl(application.getApplicationContext(),
                                    "https://com.aliyun.iot.ilop/page/loginWelcome");
                            loginoutClearCache();
                        }
                    });

                    // Runs as soon as logout returns, not inside either callback, so the page
                    // cache is cleared whether or not a callback has fired yet.
                    CacheUtils.clearBoneCache();
                }, true);
            });
        }
    }

    //登录退出时清除部分数据.
    public static void loginoutClearCache() {
        // Any exception reaching the outer catch is logged and skips every step after the one that
        // failed.
        try {
            stopRhythm();
            try {
                try {
                    // The device data center is reached by class name. Each kind of reflection
                    // failure is logged at debug level and cleanup continues. Because
                    // getDeviceDataCenter is called with the class object as receiver, it works
                    // only if that method is static, since Java ignores the receiver for static
                    // methods.
                    Class deviceDataCenterClass = Class.forName("com.aliyun.iot.ilop.page.device.device.DeviceDataCenter");
                    Method deviceDataCenterMethod = deviceDataCenterClass.getMethod("getDeviceDataCenter");
                    Object deviceDataCenter = deviceDataCenterMethod.invoke(deviceDataCenterClass);

                    Method deviceDataCenterMethod2 = deviceDataCenter.getClass().getMethod("clearAllDevice");
                    deviceDataCenterMethod2.invoke(deviceDataCenter);
                } catch (InvocationTargetException e) {
                    ALog.d("SDKHelper", "InvocationTargetException e=" + e);
                } catch (NoSuchMethodException e) {
                    ALog.d("SDKHelper", "NoSuchMethodException e=" + e);
                } catch (IllegalAccessException e) {
                    ALog.d("SDKHelper", "IllegalAccessException e=" + e);
                } catch (ClassNotFoundException e) {
                    ALog.d("SDKHelper", "ClassNotFoundException e=" + e);
                } catch (Exception e) {
                    ALog.d("SDKHelper", "Exception e=" + e);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }

            // Both disk caches are opened by name with version 1 and emptied, so the next account
            // does not see the previous one's scenes or device models.
            new DiskLruHelper("scene_list_cache", 1).clearCache();
            new DiskLruHelper("mydevicemodel_cache", 1).clearCache();

            DeviceManager.getInstance().clearBasicDataList();
            // The home id becomes an empty string rather than null.
            UserHomeCachHelper.homeID = "";
            ApplicationHelper.globalProductList.clear();
            DataManager.clear();
            // Customized builds stop here, skipping the log upload, the tracking account reset,
            // the find-cache cleanup and the mesh uninit.
            if (Customize.getInstance().isCustomized()) {
                return;
            }
            UTUserTrack.saveAndUploadLogs(AApplication.getInstance());

            UTUserTrack.updateUserAccount("", "");
            DeviceFindUISDKHelper.getInstance().cleanShowCachMacs();
            MeshDeviceMgr.getInstance().unInit();
        } catch (Exception e) {
            ILog.e(TAG, "" + e.toString());
        }
    }

    /**
     * Stops the rhythm service with an explicit intent. A failure is logged and is not passed on,
     * so loginoutClearCache continues.
     */
    public static void stopRhythm() {
        try {
            ALog.w(TAG, "force to stop rhythm service");
            Intent innerRhythmServiceIntent = new Intent(AApplication.getInstance().getApplicationContext(), RhythmService.class);
            AApplication.getInstance().getApplicationContext().stopService(innerRhythmServiceIntent);
        } catch (Exception e) {
            ALog.e(TAG, "stop failed\n" + e.getMessage());
        }
    }

    /**
     * Returns an empty string when the lookup throws, for example before the application instance
     * exists. Callers such as setPushConfig then store empty values.
     */
    public static String getString(int id) {
        try {
            return AApplication.getInstance().getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The key is the resource string with a fixed suffix appended, so an empty resource still
     * yields the suffix alone.
     */
    public static String getApiKey() {
        return getString(R.string.push_fcm_api_key) + "YOUR_FCM_API_KEY_SUFFIX";
    }


    /**
     * Every push field is read through getString, so a failed lookup leaves that field empty
     * instead of throwing.
     */
    public static void setPushConfig(IoTSmart.InitConfig config) {
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        pushConfig.fcmApplicationId = getString(R.string.push_fcm_application_id);
        pushConfig.fcmSendId = getString(R.string.push_fcm_send_id);
        pushConfig.fcmProjectId = getString(R.string.push_fcm_project_id);
        pushConfig.fcmApiKey = getApiKey();
        pushConfig.xiaomiAppId = getString(R.string.push_xiaomi_app_id);
        pushConfig.xiaomiAppkey = getString(R.string.push_xiaomi_app_key);
        pushConfig.oppoAppKey = getString(R.string.push_oppo_appkey);
        pushConfig.oppoAppSecret = getString(R.string.push_oppo_app_secret);
        config.setPushConfig(pushConfig);
        ILog.d("SDKHelper", "initConfig1");
    }

    /**
     * Trace: a public edition with no switched Env gives API "release", product "production", auth
     * "online_production" and debug false. A non-public edition also sets the page environment to
     * "test" and gives product "develop", auth "online_develop" and debug true. A switched Env
     * with API "test" then gives "test_develop".
     */
    public static void setEnv(IoTSmart.InitConfig config) {
        GlobalConfig.getInstance().setApiEnv("release");
        config.setProductEnv("develop");
        if (EditionUtil.isPublicEdition()) {
            config.setProductEnv("production");
        } else {
            GlobalConfig.getInstance().setBoneEnv("test");// 非正式版本使用
        }
        Env env = Env.getInstance();
        // Only non-empty overrides replace the values set above, so a switched Env can change a
        // single environment.
        if (env != null && env.isSwitched()) {
            if (!TextUtils.isEmpty(env.getApiEnv())) {
                GlobalConfig.getInstance().setApiEnv(env.getApiEnv());
            }
            if (!TextUtils.isEmpty(env.getBoneEnv())) {
                GlobalConfig.getInstance().setBoneEnv(env.getBoneEnv());
            }
            if (!TextUtils.isEmpty(env.getProductEnv())) {
                config.setProductEnv(env.getProductEnv());
            }
        }
        // The auth code is "test" or "online", then an underscore, then the product environment,
        // which by now includes any Env override.
        String authCode = ("test".equals(GlobalConfig.getInstance().getApiEnv()) ? "test" : "online") + "_" + config.getProductEnv();
        GlobalConfig.getInstance().setAuthCode(authCode);
        ILog.e("SDKHelper", "Customize:" + Customize.getInstance().isCustomized());
        // Customized builds always use "china_production", whatever the environment computed
        // above.
        if (Customize.getInstance().isCustomized()) {
            GlobalConfig.getInstance().setAuthCode("china_production");
        }

        if (!EditionUtil.isPublicEdition()) {
            config.setDebug(true);
        } else {
            config.setDebug(false);
        }
        // The debug flag is decided in three steps, and the last one wins: edition first, then a
        // customized build's debug-log setting, then a debug edition, which forces it true.
        if (Customize.getInstance().isCustomized()) {
            config.setDebug(Customize.getInstance().isEnableDebugLog());
        }
        if (EditionUtil.isDebugEdtion()) {
            config.setDebug(true);
        }
        ILog.d("SDKHelper", "initConfig2:" + config.getProductEnv());
    }

    /**
     * The Facebook app id is set in two places, the Facebook SDK and ConfigManager, and both must
     * hold the same value.
     */
    public static void initAuth(AApplication application) {
        //twitter 相关配置
        ConfigManager.getInstance().setTwitterConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        //google plus client id
        ConfigManager.getInstance().setGoogleClientId(application.getResources().getString(R.string.google_id));

        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        ConfigManager.getInstance().setFacebookId("YOUR_FACEBOOK_APP_ID");
        EditionUtil.isPublish();
    }

}
