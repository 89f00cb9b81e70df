/*
 * Application class that orders app startup. attachBaseContext sets up Sophix first. onCreate then
 * restores legacy country data, sets up logging, environment and debug flags, and starts the SDK
 * only when a stored agreement flag allows it. It then registers router pages and URL handlers,
 * applies the language, and starts the debug, test and monitoring tools, wrapping most steps in
 * InitSDKTimeUtil start/stop marks. Two nested handlers turn router URLs into Intents limited to
 * this app's package. The "ilop_sp" preferences are the state shared by doDataRecover and
 * isHistoryAgree, and AConfigure sp values switch the leak and i18n test tools on or off.
 */
package com.aliyun.iot.ilop;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;
import android.os.strictmode.Violation;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ut.AUserTrack;
import com.aliyun.alink.page.rn.BoneTrackerHandler;
import com.aliyun.alink.sdk.bone.plugins.config.BoneConfig;
import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.component.router.DefaultUrlHandler;
import com.aliyun.iot.aep.component.router.IAsyncHandlerCallback;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.EnvConfigure;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.IBundleRegister;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.appinit.AppInitHelper;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.debug.Env;
import com.aliyun.iot.debugcanary.DebugTestHelper;
import com.aliyun.iot.ilop.module.utils.AddDeviceRouterHelper;
import com.aliyun.iot.ilop.page.device.utils.DeviceRouterHelper;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionRouterHelper;
import com.aliyun.iot.ilop.page.mine.R;
import com.aliyun.iot.ilop.page.mine.setting.bean.LanguageModel;
import com.aliyun.iot.ilop.page.ota.external.OTAPageRouterHelper;
import com.aliyun.iot.ilop.page.scan.ScanPageInitHelper;
import com.aliyun.iot.ilop.uitest.JumpExec;
import com.aliyun.iot.ilop.uitest.RNHandler;
import com.aliyun.iot.ilop.utils.BoneMobileScanPlugin;
import com.aliyun.iot.ilop.utils.MemoryStatusMonitoring;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.sdk.tools.Monitor;
import com.aliyun.iot.utils.AppUtils;
import com.aliyun.iot.utils.CountryUtils;
import com.aliyun.iot.utils.CrashHandler;
import com.aliyun.iot.utils.DeviceHelper;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.LanguageUtils;
import com.aliyun.iot.utils.LogHelper;
import com.aliyun.iot.utils.RegionUtils;
import com.aliyun.iot.utils.SopHixUTCrashAPIHelper;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.ilop.language.LanguageHelper;
import com.aliyun.iot.vital.InitSDKTimeUtil;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Keeps almost no instance state; its work happens in the lifecycle callbacks and in the private
 * init helpers they call, in the fixed order that onCreate sets.
 */
public class ILOPApplication extends BaseApplication {

    public static final String TAG = "ILOPApplication\u00b7";
    public static final String ENVKEY_PRODUCT_FLAVOR = "product_flavor";

    public String CONSUMER_KEY = "com.twitter.sdk.android.CONSUMER_KEY";
    public String CONSUMER_SECRET = "com.twitter.sdk.android.CONSUMER_SECRET";


    /**
     * Runs before onCreate, so Sophix is set up before any other init in this class.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Comes from the package manager's ApplicationInfo flags; if the package lookup fails, it
        // stays false.
        boolean isDebug = isDebuggable(base);
        SopHixUTCrashAPIHelper.initSophix(this, isDebug);
    }

    @Override
    public void onCreate() {
        // Taken before super.onCreate, so the appInit span recorded at the end also covers base
        // class setup.
        long beginTime = System.currentTimeMillis();
        ILog.i(TAG, "buildDate: aar build   versionCode: -1");
        super.onCreate();
        // Called right after base setup and before any SDK work, so a subclass that overrides this
        // hook runs its flavor setup first.
        doFlavorsInitHere();
        //OpenAccountSDK 配置初始化
        ConfigManager.getInstance().setBundleName("com.aliyun.iot.living");

        // Runs before EnvConfigure, SDKHelper and language init, so any region and language it
        // restores are stored before those steps run.
        doDataRecover();

        // The package name equals the process name only in the main process, so secondary
        // processes skip these startup timing marks.
        if (getPackageName().equals(AppUtils.getCurrentProcessName(this))) {
            InitSDKTimeUtil.getInstance().markTime("AppCreate");
            // 开始时间
            InitSDKTimeUtil.getInstance().markTime("Welcome");
            InitSDKTimeUtil.getInstance().markTime("HomePage");
        }
        ALog.d("vital", "ILog MainThreadID: " + Looper.getMainLooper().getThread().getId() + "ThreadID: " + Thread.currentThread().getId());

        HandlerThread handlerThread = new HandlerThread("init handler thread");
        handlerThread.start();
        new Handler(handlerThread.getLooper());
        handlerThread.quit();
        // 配置工程模式
        AppInitHelper.getProjectBuilder();

        InitSDKTimeUtil.getInstance().markTime("ILog");
        ILog.initLog(AApplication.getInstance());
        InitSDKTimeUtil.getInstance().markTime("ILogStop");
        Set<String> whiteList = new HashSet<>();
        whiteList.add("language");
        whiteList.add("MINE_LANGUAGE");
        InitSDKTimeUtil.getInstance().markTime("EnvConfigure");
        EnvConfigure.init(AApplication.getInstance(), whiteList);
        InitSDKTimeUtil.getInstance().markTime("EnvConfigureStop");

        InitSDKTimeUtil.getInstance().markTime("LanguageHelper");
        InitSDKTimeUtil.getInstance().markTime("LanguageHelperStop");

        // Only release and debug editions get LogHelper and the crash handler; setting the default
        // handler replaces whatever default handler was installed before this point.
        if ("release".equals(EditionUtil.getEditionDetermine()) || "debug".equals(EditionUtil.getEditionDetermine())) {
            InitSDKTimeUtil.getInstance().markTime("LogHelper");
            LogHelper.init(AApplication.getInstance());
            InitSDKTimeUtil.getInstance().markTime("LogHelperStop");
            InitSDKTimeUtil.getInstance().markTime("CrashHandler");
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            InitSDKTimeUtil.getInstance().markTime("CrashHandlerStop");
        }

        // debugTest editions are pointed at the "pre" API environment, marked as switched, and the
        // choice is persisted through storeEnv.
        if ("debugTest".equals(EditionUtil.getEditionDetermine())) {
            Env.getInstance().setApiEnv("pre");
            Env.getInstance().setSwitched(true);
            Env.getInstance().storeEnv();
        }

        // 开启 Breeze 与 BLE 调试日志
        Config.DEBUG_SCAN = false;
        Config.DEBUG_SCAN_VERBOSE = false;
        Config.DEBUG = true;
        Config.DEBUG_PACKET = true;
        Config.DEBUG_BREEZE_PROTOCOL = true;
        com.aliyun.iot.ble.Config.DEBUG = true;
        InitSDKTimeUtil.getInstance().markTime("initEnvArgs");

        // The checks short-circuit: isHistoryAgree, which can write agreement flags, runs only
        // when all three stored flags are false. On a fresh install with no agreement stored,
        // SDKHelper.init is skipped here.
        if (SpUtil.getBoolean(getApplicationContext(), "commit_china_mainland_agreement", false)
                || SpUtil.getBoolean(getApplicationContext(), "commit_overseas_agreement", false)
                || SpUtil.getBoolean(getApplicationContext(), "is_init_sdk", false)
                || isHistoryAgree()) {
            SDKHelper.init(this);
        }
        // Runs whether or not the SDK was initialized above, so pages and URL handlers are always
        // registered.
        initBundleManager();
        InitSDKTimeUtil.getInstance().markTime("initEnvArgsStop");

        // Must come before initLeakCanary and initAutomaticTestEnvironment, because both read
        // their switches through AConfigure.getSpConfig.
        AConfigure.getInstance().init(this);
        LanguageHelper.initLanguage();

        InitSDKTimeUtil.getInstance().markTime("IPCConfigManager");
        InitSDKTimeUtil.getInstance().markTime("initLeakCanary");
        initLeakCanary();
        InitSDKTimeUtil.getInstance().markTime("initLeakCanaryStop");

        AppInitHelper.start(this);
        InitSDKTimeUtil.getInstance().markTime("AppCreateStop");

        initAutomaticTestEnvironment(this);

        long currentTime = System.currentTimeMillis();
        // The span runs from beginTime to now; for example, begin 1000 and now 1850 record an 850
        // ms appInit.
        AUserTrack.record("appInit", beginTime, currentTime);

        DeviceHelper.init();

        //沙盒模式下自动cp打印coap２日志
        if (EditionUtil.isDebugEdtion()) {
            AlcsCoAP coap = new AlcsCoAP();
            coap.setLogLevel(4);
        }

        IPCConfigManager.getInstance().init(this, "2.0.0", false);

        // The app looks up its own package; if that fails, the exception is only printed and
        // startup goes on.
        try {
            ALog.d(TAG, "versionName: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            ALog.d(TAG, "versionName: ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The memory monitor is left off in publish editions.
        if (!EditionUtil.isPublish()) {
            memoryMonitor();
        }

        // The primary color passed to BoneConfig is the app's color_custom_action resource, read
        // as a string.
        BoneConfig.set("primaryColor", getResources().getString(com.aliyun.iot.ilop.main.R.color.color_custom_action));


        ModuleManager.getInstance().init();

        Monitor.registerHandler(new BoneTrackerHandler());

    }

    /**
     * Language is applied again on every configuration change, for example when the system locale
     * changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper.handleLanguageChanged();
    }

    /**
     * One-time migration. A non-empty legacy "domainAbreviation" in ilop_sp is saved as the
     * selected country with an empty code, then overwritten with "" so the isEmpty check skips
     * recovery on later launches. After that, the stored region is pushed to GlobalConfig, and the
     * stored app language is applied if there is one.
     */
    private void doDataRecover() {
        SharedPreferences sharedPreferences = getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
        String oldDoaminAbreviation = sharedPreferences.getString("domainAbreviation", "");
        if (!TextUtils.isEmpty(oldDoaminAbreviation)) {
            // 执行恢复
            CountryUtils.saveSelectCountryCode(this, "", oldDoaminAbreviation);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writing "" instead of removing the key is enough, because TextUtils.isEmpty treats
            // "" as absent.
            editor.putString("domainAbreviation", "").apply();
            editor.apply();

            GlobalConfig.getInstance().setRegionInfo(RegionUtils.getStoredRegion());

            // 恢复 语言
            String region = RegionUtils.loadAppLanguage();
            if (!TextUtils.isEmpty(region)) {
                IoTSmart.setLanguage(region);
            }
            ALog.d(TAG, "do recovery country and region");
        }
    }

    /**
     * Installs DefaultILopHander as the router's default handler before registering per-URL
     * handlers. It then runs the page helpers and the scan plugin registration in a fixed order,
     * each wrapped in timing marks.
     */
    private void initBundleManager() {
        Router.getInstance().setDefaultUrlHandler(new DefaultILopHander());
        InitSDKTimeUtil.getInstance().markTime("BundleManager");
        // The callback turns each page configuration it receives into native routes.
        BundleManager.init(AApplication.getInstance(), new IBundleRegister() {
            @Override
            public void registerPage(Application application, PageConfigure configure) {
                if (configure != null && configure.navigationConfigures != null) {
                    ALog.d("vital", "BundleManager MainThreadID: " + Looper.getMainLooper().getThread().getId() + "ThreadID: " + Thread.currentThread().getId());
                    PageConfigure.NavigationConfigure config = null;
                    ArrayList<String> urlList = new ArrayList<String>();
                    List<PageConfigure.NavigationConfigure> nativeConfigures = new ArrayList<PageConfigure.NavigationConfigure>();
                    // Entries with a null or empty navigationCode or navigationIntentUrl are
                    // skipped. Each kept entry is copied into a new NavigationConfigure that its
                    // NativeUrlHandler holds.
                    for (PageConfigure.NavigationConfigure item : configure.navigationConfigures) {
                        if (item.navigationCode != null && !item.navigationCode.isEmpty()) {
                            if (item.navigationIntentUrl != null && !item.navigationIntentUrl.isEmpty()) {
                                config = new PageConfigure.NavigationConfigure();
                                config.navigationCode = item.navigationCode;
                                config.navigationIntentUrl = item.navigationIntentUrl;
                                config.navigationIntentAction = item.navigationIntentAction;
                                config.navigationIntentCategory = item.navigationIntentCategory;

                                nativeConfigures.add(config);
                                urlList.add(config.navigationIntentUrl);
                                Router.getInstance().registerModuleUrlHandler(config.navigationIntentUrl, new NativeUrlHandler(config));
                                ILog.d("BundleManager", "register-native-page: " + item.navigationCode + ", " + item.navigationIntentUrl);

                                // The code-to-URL pair is also registered with RouterExternal, so
                                // a page can be reached by its navigation code as well as by its
                                // URL.
                                RouterExternal.getInstance().registerNativeCodeUrl(config.navigationCode, config.navigationIntentUrl);
                            }
                        }
                    }
                    // Each collected url is registered above with a handler carrying the action
                    // and category of its own entry.
                }
            }
        });
        InitSDKTimeUtil.getInstance().markTime("BundleManagerStop");

        InitSDKTimeUtil.getInstance().markTime("AddDeviceRouterHelper");
        AddDeviceRouterHelper.registerPage();
        InitSDKTimeUtil.getInstance().markTime("AddDeviceRouterHelperStop");
        InitSDKTimeUtil.getInstance().markTime("OTAPageRouterHelper");
        OTAPageRouterHelper.registerPage();
        InitSDKTimeUtil.getInstance().markTime("OTAPageRouterHelperStop");
        InitSDKTimeUtil.getInstance().markTime("ProvisionRouterHelper");
        ProvisionRouterHelper.registerPage();
        InitSDKTimeUtil.getInstance().markTime("ProvisionRouterHelperStop");
        InitSDKTimeUtil.getInstance().markTime("DeviceRouterHelper");
        DeviceRouterHelper.registerPage();
        InitSDKTimeUtil.getInstance().markTime("DeviceRouterHelperStop");
        InitSDKTimeUtil.getInstance().markTime("ScanPageInitHelper");
        ScanPageInitHelper.initPageScanRouterConfig();
        InitSDKTimeUtil.getInstance().markTime("ScanPageInitHelperStop");

        InitSDKTimeUtil.getInstance().markTime("ScanManager");
        // Registers BoneMobileScanPlugin with ScanManager under the key "boneMobile".
        ScanManager.getInstance().registerPlugin("boneMobile", new BoneMobileScanPlugin());
        InitSDKTimeUtil.getInstance().markTime("ScanManagerStop");

    }

    /**
     * The private constructor means only this application class creates it, in initBundleManager.
     */
    public static final class DefaultILopHander extends DefaultUrlHandler {

        private DefaultILopHander() {
        }

        /**
         * Delegates with a null callback, so no success or failure is reported back.
         */
        @Override
        public void onUrlHandle(Context ctx, String url, Bundle bundle, boolean startActForResult, int reqCode) {
            onUrlHandle(ctx, url, bundle, startActForResult, reqCode, null);
        }

        @Override
        public void onUrlHandle(Context ctx, String url, Bundle bundle, boolean startActForResult, int reqCode, IAsyncHandlerCallback callback) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                intent.setPackage(ctx.getPackageName());
                if (startActForResult && ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, reqCode);
                } else {
                    ctx.startActivity(intent);
                }

                if (callback != null) {
                    callback.asyncHandle(true);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.asyncHandle(false);
                }
            }
        }
    }

    /**
     * One instance is made per registered URL. It carries the intent action and category from that
     * URL's page configuration.
     */
    public static final class NativeUrlHandler implements IUrlHandler {
        public final String TAG = "ApplicationHelper$NativeUrlHandler";
        public final PageConfigure.NavigationConfigure navigationConfigure;

        public NativeUrlHandler(PageConfigure.NavigationConfigure navigationConfigure) {
            this.navigationConfigure = navigationConfigure;
        }

        @Override
        public void onUrlHandle(Context context, String s, Bundle bundle, boolean b, int i) {
            ILog.d(TAG, "onUrlHandle: url: " + s);
            if (context != null && s != null && !s.isEmpty()) {
                Intent startIntent = new Intent();
                startIntent.setData(Uri.parse(s));
                if (navigationConfigure.navigationIntentAction != null) {
                    startIntent.setAction(navigationConfigure.navigationIntentAction);
                }

                if (navigationConfigure.navigationIntentCategory != null) {
                    startIntent.addCategory(navigationConfigure.navigationIntentCategory);
                }
                // For the home URL, the configured action is replaced by the navigation action.
                // With no bundle, the task is also cleared, so home becomes the root of a new
                // task.
                if ("https://com.aliyun.iot.ilop/page/home".equals(s)) {
                    if (null == bundle) {
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    startIntent.setAction("com.aliyun.iot.aep.action.navigation");
                }
                ILog.d(TAG, "startActivity(): url: "+navigationConfigure.navigationIntentUrl + ", startActForResult: " + b + ", reqCode: " + i);
                startActivity(context, startIntent, bundle, b, i);

            }
        }

        /**
         * If a result is wanted but the context is not an Activity, it returns without starting
         * anything. An Application context gets FLAG_ACTIVITY_NEW_TASK, which Android requires for
         * starts from outside an Activity. Activities and Services start as they are, and any
         * other Context type starts nothing.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle, boolean b, int i) {
            if (context != null && intent != null) {
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                intent.setPackage(context.getPackageName());
                if (b) {
                    if (!(context instanceof Activity)) {
                        return;
                    }
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, i);
                    return;
                }

                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity || context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Device discovery is stopped when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DeviceHelper.stopDiscoverDevices();
        ILog.d(TAG, "onLowMemory: ");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DeviceHelper.stopDiscoverDevices();
        ILog.d(TAG, "onTerminate: ");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Starts the MemoryStatusMonitoring singleton and attaches a listener that logs the share as a
     * percentage; for example, per 0.85 logs 85.0%.
     */
    private void memoryMonitor() {
        WeakReference<MemoryStatusMonitoring> memoryMonitor = MemoryStatusMonitoring.getInstance();
        memoryMonitor.get().init(1000L);
        memoryMonitor.get().start();
        memoryMonitor.get().setMemoryListener(new MemoryStatusMonitoring.OnMemoryWarn() {
            @Override
            public void onMemoryTooHigh(float per) {
                ALog.e(TAG, "内存警告：当前内存占用" + per * 100 + "%");
            }
        });
    }

    /**
     * Leak and block detection are turned on only when the "memory_leak" sp config is exactly "1";
     * any other value, including null, leaves them off.
     */
    private void initLeakCanary() {

        final String s = AConfigure.getInstance().getSpConfig("memory_leak");
        ILog.d(TAG, "initLeakCanary  " + s);
        if ("1".equals(s)) {
            DebugTestHelper.getInstance().initLeak(this);
            DebugTestHelper.getInstance().initBlock(this, 200);
        }
    }

    /**
     * The i18n automation hooks are set up only when the "language_switch" sp config is exactly
     * "1".
     */
    private void initAutomaticTestEnvironment(Context context) {
        final String switchOpen = "1";
        final String language_switch="language_switch";
        String isAutomationEnvironment = AConfigure.getInstance().getSpConfig(language_switch);
        boolean success = switchOpen.equals(isAutomationEnvironment);
        if (!success) {
            return;
        }

        DebugTestHelper.getInstance().initi18nAutoTest(context, new DebugTestHelper.I18NCallback() {
            @Override
            public void onJumpByUrl(String url) {
                ALog.d(TAG, "JumpHandler called:" + url);

                JumpExec exec = null;

                // 特殊机制
                if (url.startsWith("rnDevicePanel")) {
                    exec = new RNHandler();
                }

                if (null != exec) {
                    // Expects at least one activity in BaseApplication.mActivities; the handler
                    // runs against the last one in the list.
                    Activity activity = BaseApplication.mActivities.get(BaseApplication.mActivities.size() - 1);
                    exec.exec(activity, url);
                }

            }

            @Override
            public void onSwitchLanguage(String language) {
                switchLanguage(language);
            }
        });
    }

    /**
     * The position of code in languageCode must match the order of mLanguageList. For example,
     * "fr" gives index 2, so Locale.FRANCE is applied and AUTO_LANGUAGE is set to "". "pt" gives
     * -1, so AUTO_LANGUAGE is set to "no" and the method returns before switching.
     */
    private void switchLanguage(String code) {
        final String[] languageCode = {"zh", "en", "fr", "de", "ja", "ko", "es", "ru"};
        List<String> list = Arrays.asList(languageCode);
        int index = list.indexOf(code);
        if (index == -1) {
            code = "no";
        } else {
            code = "";
        }

        AConfigure.getInstance().updateSpConfig("AUTO_LANGUAGE", code);
        List<LanguageModel> mLanguageList = new ArrayList<>();

        // This order must stay in step with the languageCode array, because the locale is picked
        // by the same index.
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_simplified_chinese), Locale.SIMPLIFIED_CHINESE));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_english), Locale.US));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_simplified_french), Locale.FRANCE));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_simplified_German), Locale.GERMANY));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_japanese), Locale.JAPAN));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_korean), Locale.KOREA));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_spain), new Locale("es", "ES")));
        mLanguageList.add(new LanguageModel(getString(R.string.mine_language_russian), new Locale("ru", "RU")));

        if (index == -1) {
            return;
        }
        Locale locale=mLanguageList.get(index).getLocale();
        LanguageUtils.switchLanguage(getResources(),LanguageUtils.MakeLanguageString( locale));
    }

    /**
     * Reads the debuggable flag from this context's own ApplicationInfo; any exception leaves the
     * result false.
     */
    public static boolean isApkInDebug(Context context) {
        boolean debuggable = false;
        try {
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }
        return debuggable;
    }

    private boolean isDebuggable(Context context) {
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {

        }
        return debuggable;
    }

    /**
     * Empty here; it is the point where flavor-specific setup goes in a subclass.
     */
    public void doFlavorsInitHere() {
    }

    /**
     * Does nothing in publish editions. Otherwise it sets a thread policy that logs disk and
     * network access on the calling thread, and a VM policy that logs leaked SQLite and closable
     * objects.
     */
    private void enableStrictMode() {

        if(EditionUtil.isPublish())
            return;

        //监测严格模式报错
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog();

        // detectNonSdkApiUsage and penaltyListener exist only from API 28, hence the version
        // check; each violation is logged on its own single-thread executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            builder.detectNonSdkApiUsage();
            builder.penaltyListener(Executors.newSingleThreadExecutor(), new StrictMode.OnVmViolationListener() {
                @Override
                public void onVmViolation(Violation v) {
                    ALog.e("StrictMode", "detectNonSdkApiUsage()", v.getMessage());
                    v.printStackTrace();
                }
            });
        }

        StrictMode.setVmPolicy(builder.build());
    }

    /**
     * Scans every key in ilop_sp for one containing "privacy" whose string value is "agree", then
     * stops at the first match. A key containing "privacy_overseas" also contains "privacy", so
     * both agreement flags are set for it; a key like "privacy_cn" sets only the mainland flag.
     */
    private boolean isHistoryAgree() {
        boolean agree = false;
        SharedPreferences preferences = AApplication.getInstance().getSharedPreferences("ilop_sp", Context.MODE_PRIVATE);
        Map<String, ?> all = preferences.getAll();
        Set<String> keySet = all.keySet();
        for (String key : keySet) {
            if (key.contains("privacy") || key.contains("privacy_overseas")) {
                if (preferences.getString(key, "disagree").equals("agree")) {
                    agree = true;
                    if (key.contains("privacy")) {
                        SpUtil.putBoolean(getApplicationContext(), "commit_china_mainland_agreement", true);
                    }
                    if (key.contains("privacy_overseas")) {
                        SpUtil.putBoolean(getApplicationContext(), "commit_overseas_agreement", true);
                    }
                    break;
                }
            }
        }
        return agree;
    }

}
