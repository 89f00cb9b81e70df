/*
 * Hosts a React Native page inside a FrameLayout and drives it from settings to a mounted
 * ReactRootView. loadBundle stores the launch settings and calls renderBundle, which takes one of
 * two paths. With dev support, DevServerLoader builds a fresh ReactInstanceManager against a
 * packager. Otherwise BundleLoader resolves the plugin through the cache, loads a matching base JS
 * SDK, takes a preloaded instance from ReactInstanceManagerPool and hot-loads the business bundle
 * into it. Both paths end in InstanceCallback.onReady, which on the UI thread installs the
 * instance, flushes queued screen-size events, sets the icon font and calls startApplication; the
 * host activity must forward its lifecycle, back and key calls so the manager tracks host state.
 */
package com.aliyun.alink.alirn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactoryHolder;
import com.aliyun.alink.alirn.launch.LoadingStatus;
import com.aliyun.alink.alirn.launch.OnLoadingStatusChangedListener;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.alink.alirn.preload.JSSDKManager;
import com.aliyun.alink.alirn.preload.OnGetBaseJSListener;
import com.aliyun.alink.alirn.preload.ReactInstanceManagerPool;
import com.aliyun.alink.alirn.preload.wrapper.OnReactInstanceReadyListener;
import com.aliyun.alink.alirn.preload.wrapper.ReactInstanceManagerWrapper;
import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.alink.sdk.alirn.BundleDownloader;
import com.aliyun.alink.sdk.alirn.DownloadListener;
import com.aliyun.alink.sdk.alirn.DownloadStatus;
import com.aliyun.alink.sdk.alirn.FileDownloader;
import com.aliyun.alink.sdk.alirn.FontRegistrar;
import com.aliyun.alink.sdk.alirn.HotLoadListener;
import com.aliyun.alink.sdk.alirn.StackTraceUtil;
import com.aliyun.alink.sdk.rn.external.viewmanagers.icon.BoneIconViewManager;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.sdk.tools.Monitor;
import com.aliyun.iot.sdk.tools.tracker.Trackers;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RNContainer extends FrameLayout {

    private static final String TAG = "RNContainer";

    /**
     * Set by setRNConfig; defaultBackHandler calls it when React Native passes a back press back
     * to the native side.
     */
    public DefaultHardwareBackBtnHandler backButtonHandler;
    /**
     * The instance currently shown; null before a load finishes and after destroyInstance.
     */
    public ReactInstanceManager instanceManager;
    /**
     * Non-null only on the preload path (DevServerLoader hands over null); when present,
     * destroyInstance releases the instance through the wrapper instead of destroying the manager
     * directly.
     */
    public ReactInstanceManagerWrapper instanceWrapper;
    /**
     * Set once by onDestroy; loadBundle then throws and InstanceCallback discards any instance
     * that arrives later.
     */
    public boolean destroyed = false;

    public ReactRootView rootView;

    public Bundle params;
    public boolean devSupport;
    public String host;
    public int port;
    public String jsMainModule;
    public String pluginUrl;
    public String configId; // config id
    public String moduleName; // 业务模块名
    /**
     * Written by BundleLoader as the entry URL plus any "?#" suffix of the bundle name, and sent
     * as the "url" launch option when dev support is off.
     */
    public String fallbackUrl; // 入口文件 url

    /**
     * Captured from the link tracker in loadBundle and passed to JS as "utid" inside params.
     */
    public String trackId;

    public boolean immersed; // immersed 沉浸式模式

    public boolean started = false;
    /**
     * startApplication reads this to resume a manager that arrives after the host activity has
     * already resumed.
     */
    public boolean resumed = false;
    public boolean paused = false;
    public boolean backPressedInvoked = false;
    /**
     * onBackPressed forwards to React Native only once this reaches Done.
     */
    public LoadingStatus loadingStatus = LoadingStatus.Init;
    /**
     * Icon font URLs from the bundle: DevServerLoader downloads only the first, BundleLoader
     * treats each as a path relative to the entry file's folder.
     */
    public List<String> iconFontList;
    /**
     * Random UUID family names registered with FontRegistrar; the first becomes the BoneIcon
     * default and onDestroy unregisters them when dev support is off.
     */
    public List<String> iconFontFamilies;

    /**
     * Snapshot taken by renderBundle when it builds RunErrorHandler, so setRNConfig must run
     * before loadBundle for the handler to apply.
     */
    public NativeModuleCallExceptionHandler exceptionHandler = null;

    /**
     * Every listener is called by notifyLoadingStatusChanged; setRNConfig appends, so repeated
     * configs accumulate listeners.
     */
    public List<OnLoadingStatusChangedListener> loadingStatusListeners = new ArrayList<>(3);

    /**
     * The three holders are read from RNGlobalConfig when the view is constructed, not when a
     * bundle loads.
     */
    public CacheHolder cacheHolder = RNGlobalConfig.getCacheHolder();

    public BizPackageHolder bizPackageHolder = RNGlobalConfig.getBizPackageHolder();

    public LaunchOptionsFactoryHolder launchOptionsFactoryHolder = RNGlobalConfig.getLaunchOptionsFactoryHolder();

    /**
     * Events emitted before a React context exists, keyed by event name, so a later event replaces
     * a queued one with the same name.
     */
    public Map<String, Bundle> pendingDeviceEvents = new ConcurrentHashMap<>();

    public RNContainer(Context context) {
        this(context, null);
    }

    public RNContainer(Context context, AttributeSet attrs) {
        // Both shorter constructors end in the three-argument one with defStyleAttr -1.
        this(context, attrs, -1);
    }

    public RNContainer(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Entry point for a first load: validates the bundle, logs its settings, stores them on the
     * container and starts renderBundle; use reload for later loads.
     */
    public void loadBundle(RNBundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle can not be null");
        }

        this.immersed = bundle.isImmersed();
        boolean devSupport = bundle.isDevSupport();
        String host = bundle.getHost();
        int port = bundle.getPort();
        String jsMainModule = bundle.getJsMainModule();
        String pluginUrl = bundle.getPluginUrl();
        String moduleName = bundle.getModuleName();
        Bundle params = bundle.getParams();
        String configId = bundle.getConfigId();
        List<String> iconFontList = bundle.getIconFontList();

        // Falls back to a "configId" entry in params and removes it from params so JS does not
        // receive it twice; params must be non-null here.
        if (TextUtils.isEmpty(configId) && !TextUtils.isEmpty(params.getString("configId"))) {
            configId = params.getString("configId");
            params.remove("configId");
        }

        // The track id is taken at load time and reused by every later buildLaunchOptions call,
        // including after reload.
        String trackId = Trackers.getBoneLinkTracker().getTrackId();

        StringBuilder debugInfo = new StringBuilder();
        {
            debugInfo.append("loadBundle:").append("\r\n");
            debugInfo.append("devSupport:").append(devSupport).append("\r\n");
            debugInfo.append("pluginUrl:").append(pluginUrl).append("\r\n");
            debugInfo.append("host:").append(host).append("\r\n");
            debugInfo.append("port:").append(port).append("\r\n");
            debugInfo.append("jsMainModule:").append(jsMainModule).append("\r\n");
            debugInfo.append("moduleName:").append(moduleName).append("\r\n");
            debugInfo.append("configId:").append(configId).append("\r\n");
            debugInfo.append("trackId:").append(trackId).append("\r\n");
            // The bundle's icon font list must be non-null, since both the log and the copy below
            // read it.
            debugInfo.append("iconFontList[0]:").append(iconFontList.isEmpty() ? "" : iconFontList.get(0)).append("\r\n");
            debugInfo.append("params:").append("\r\n");
            for (String key : params.keySet()) {
                debugInfo.append("    ").append(key).append(":").append(params.get(key)).append("\r\n");
            }
        }
        RNLogHolder.d(TAG, debugInfo.toString());

        // Without a context the call returns after logging and stores nothing.
        if (null == getContext()) {
            return;
        }
        // A non-empty pluginUrl or host means a previous loadBundle already stored settings, so a
        // second call throws rather than loading over the running page.
        if (!TextUtils.isEmpty(this.pluginUrl) || !TextUtils.isEmpty(this.host)) {
            throw new RuntimeException("page has loaded, if need reload, please call reload");
        } else if (destroyed) {
            throw new RuntimeException("RNContainer has been destroyed, can not invoke loadBundle");
        }

        this.devSupport = devSupport;
        this.host = host;
        this.port = port;
        this.pluginUrl = pluginUrl;
        this.moduleName = moduleName;
        this.jsMainModule = jsMainModule;
        this.params = params;
        this.configId = configId;
        this.trackId = trackId;
        // Copied so later changes to the caller's list do not reach the loaders.
        this.iconFontList = new ArrayList<>(iconFontList);

        renderBundle();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        {
            Rect rect = new Rect();
            this.getWindowVisibleDisplayFrame(rect);
            Bundle bundle = new Bundle();
            // The new width and height are reported as screen size, and the measured size as
            // window size.
            bundle.putInt("screenWidth", w);
            bundle.putInt("screenHeight", h);
            bundle.putInt("windowWidth", this.getMeasuredWidth());
            bundle.putInt("windowHeight", this.getMeasuredHeight());
            this.emitDeviceEvent("onBoneScreenSizeChanged", bundle);
            RNLogHolder.d(TAG, "onBoneScreenSizeChanged:" + bundle.toString());
        }
    }

    public void onStart() {
        started = true;
    }

    public void onResume() {
        if (null != instanceManager) {
            // Passes defaultBackHandler so a back press JS does not handle returns to the native
            // side; the context must be an Activity for this cast.
            instanceManager.onHostResume((Activity) getContext(), defaultBackHandler);
        }
        resumed = true;
        paused = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != instanceManager) {
            // Lets native modules receive activity results; ignored while no instance is
            // installed.
            instanceManager.onActivityResult((Activity) getContext(), requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        // Marked first so instance callbacks still in flight see the flag and drop their result.
        destroyed = true;
        destroyInstance();
        // Fonts registered under iconFontFamilies are unregistered only when dev support is off.
        if (!devSupport) {
            // 卸载 icon ttf
            if (null != iconFontFamilies) {
                FontRegistrar fontRegistrar = new FontRegistrar();
                for (String fontFamily : iconFontFamilies) {
                    fontRegistrar.unregister(fontFamily);
                }
            }
        }
    }

    public void onPause() {
        // onHostPause is skipped unless the React context has a current activity.
        if (null != instanceManager
                && null != instanceManager.getCurrentReactContext()
                && null != instanceManager.getCurrentReactContext().getCurrentActivity()) {
            instanceManager.onHostPause((Activity) getContext());
        }
        resumed = false;
        paused = true;
    }

    public void onStop() {
        started = false;
    }

    /**
     * Does nothing until loadBundle has stored both pluginUrl and moduleName.
     */
    public void reload() {
        if (TextUtils.isEmpty(pluginUrl) || TextUtils.isEmpty(moduleName)) {
            return;
        }

        if (devSupport) {
            // In dev mode the dev support manager refetches the JS and keeps the same manager;
            // this needs a manager that has started creating its context.
            if (null != instanceManager && instanceManager.hasStartedCreatingInitialContext()) {
                if (instanceManager.getDevSupportManager() != null) {
                    instanceManager.getDevSupportManager().handleReloadJS();
                }
            }
        } else {
            // Without dev support the whole pipeline runs again: the old instance is released and
            // renderBundle fetches the plugin, SDK and bundle anew.
            destroyInstance();
            renderBundle();
        }
    }

    public void onTrimMemory(int level) {
        // Trimming applies to the shared instance pool, not only to this container.
        ReactInstanceManagerPool.getInstance().trimMemory(level);
    }

    public boolean onBackPressed() {
        // Returns false, so the caller handles back itself, until the page has rendered and its
        // Catalyst instance is active; a true result means React Native took the press and calls
        // defaultBackHandler if JS does not handle it.
        if (LoadingStatus.Done != loadingStatus) {
            return false;
        } else if (null == instanceManager) {
            return false;
        } else if (null == instanceManager.getCurrentReactContext()) {
            return false;
        } else if (!instanceManager.getCurrentReactContext().hasActiveCatalystInstance()) {
            return false;
        }

        instanceManager.onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (this.devSupport) {
            // In dev mode the menu key opens the React Native developer menu; all other keys fall
            // through with false.
            if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_MENU == keyCode) {
                if (null != instanceManager) {
                    instanceManager.showDevOptionsDialog();
                    return true;
                }
            }
        }
        return false;
    }

    public void renderBundle() {
        // Status returns to Init and the loading tracker restarts on every render, including
        // reloads.
        notifyLoadingStatusChanged(LoadingStatus.Init);
        StateTracker.getLoadingStateTracker().reset();
        StateTracker.getLoadingStateTracker().track("begin");

        // Wraps the handler as it is at this moment; a later setRNConfig does not affect this
        // load.
        RunErrorHandler runErrorHandler = new RunErrorHandler(this.exceptionHandler);
        if (!devSupport) {
            RNLogHolder.d(TAG, "renderByPreload");
            StateTracker.getLoadingStateTracker().track("getReactInstance");
            // On the preload path pluginUrl serves as the bundle name for cache lookup.
            new BundleLoader(this.getContext(), pluginUrl, runErrorHandler, iconFontList, new InstanceCallback()).start();
        } else {
            // 更新 debug host
            {
                // The React Native dev support manager reads the packager address from
                // "debug_http_host", so host "localhost" and port 8081 are written as
                // "localhost:8081".
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putString("debug_http_host", host + ":" + port);
                editor.putBoolean("js_bundle_deltas", false);
                editor.apply();
            }

            // Packages registered with the dev-mode instance: the stock React Native package, the
            // core package and the business package from the holder.
            List<ReactPackage> packages = Arrays.asList(
                    new MainReactPackage(),
                    new ALinkCorePackage(),
                    bizPackageHolder.getBizPackage()
            );
            RNLogHolder.d(TAG, "renderByDevSupport");
            StateTracker.getLoadingStateTracker().track("getReactInstance");
            new DevServerLoader(this.getContext(), jsMainModule, runErrorHandler, packages, iconFontList, new InstanceCallback()).start();
        }
    }

    public DefaultHardwareBackBtnHandler defaultBackHandler = new DefaultHardwareBackBtnHandler() {
        // Forwards to the configured handler when one is set and records in backPressedInvoked
        // that React Native handed the press back.
        @Override
        public void invokeDefaultOnBackPressed() {
            if (null != backButtonHandler) {
                backButtonHandler.invokeDefaultOnBackPressed();
            }
            backPressedInvoked = true;
        }
    };

    /**
     * Tears down the current page; each step is null-guarded, so it can run repeatedly and before
     * any load.
     */
    public void destroyInstance() {
        // Views go first, then the root is unmounted, so no view still refers to the instance
        // being released.
        this.removeAllViews();
        {
            if (null != rootView) {
                rootView.unmountReactApplication();
            }
            rootView = null;
        }
        {
            // A pooled instance is released through its wrapper; instanceManager is cleared so the
            // block below does not destroy it a second time.
            if (null != instanceWrapper) {
                instanceWrapper.onDestroy();
                instanceManager = null;
                instanceWrapper = null;
            }
        }
        {
            if (null != instanceManager) {
                // The second check runs after the first, so a manager left in BEFORE_RESUME by the
                // pause also gets onHostDestroy before destroy.
                if (LifecycleState.RESUMED == instanceManager.getLifecycleState()) {
                    instanceManager.onHostPause((Activity) RNContainer.this.getContext());
                }
                if (LifecycleState.BEFORE_RESUME == instanceManager.getLifecycleState()) {
                    instanceManager.onHostDestroy((Activity) RNContainer.this.getContext());
                }
                instanceManager.destroy();
            }
            instanceManager = null;
        }
    }

    public void startApplication() {
        // Needs an installed manager that has begun creating its context; otherwise nothing is
        // mounted.
        if (null == instanceManager || !instanceManager.hasStartedCreatingInitialContext()) {
            return;
        }

        // onResume may have run before the instance existed, so the host resume is replayed here.
        if (resumed) {
            instanceManager.onHostResume((Activity) this.getContext(), defaultBackHandler);
        }

        Context context = RNContainer.this.getContext();
        final ReactRootView newRootView = new ReactRootView(context);
        // Inserted at index 0 so the root view sits beneath any other children of the container.
        RNContainer.this.addView(newRootView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        this.rootView = newRootView;

        ReactInstanceManager reactInstanceManager = this.instanceManager;
        String appModuleName = moduleName;
        // Built after the root view is added, so the measured sizes in the options reflect the
        // laid-out container.
        Bundle launchOptions = buildLaunchOptions();
        RNLogHolder.d(TAG, "startReactApplication");
        StateTracker.getLoadingStateTracker().track("render");
        notifyLoadingStatusChanged(LoadingStatus.Render);
        Map<String, String> runMsgMap = new HashMap<>();
        runMsgMap.put("message", String.format(Locale.US, "run application"));
        Monitor.d("BoneAppRunStart", runMsgMap);
        newRootView.startReactApplication(reactInstanceManager, appModuleName, launchOptions);

        // In dev mode Done is reported right after starting; otherwise it waits for
        // BoneBootStrap's render-completed callback.
        if (this.devSupport) {
            notifyLoadingStatusChanged(LoadingStatus.Done);
            StateTracker.getLoadingStateTracker().track("end");
        } else {
            ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
            // If the context or the BoneBootStrap module is missing, the status stays at Render.
            if (null == reactContext) {
                return;
            }
            BoneBootStrap bootStrap = reactContext.getNativeModule(BoneBootStrap.class);
            if (null == bootStrap) {
                return;
            }
            bootStrap.setRenderCompletedListener(new BoneBootStrap.RenderCompletedListener() {
                @Override
                public void onRenderCompleted() {
                    StateTracker.getLoadingStateTracker().track("end");
                    notifyLoadingStatusChanged(LoadingStatus.Done);
                    Map<String, String> msgMap = new HashMap<>();
                    msgMap.put("message", String.format(Locale.US, "render done !"));
                    Monitor.d("BoneAppRenderCompleted", msgMap);
                }
            });
        }
    }

    public void setRNConfig(RNContainerConfig config) {
        // The back handler is always replaced, even by null; the exception handler and listener
        // are only set when the config provides them.
        this.backButtonHandler = config.getDefaultHardwareBackBtnHandler();
        if (null != config.getNativeModuleCallExceptionHandler()) {
            this.exceptionHandler = config.getNativeModuleCallExceptionHandler();
        }
        if (null != config.getOnLoadingStatusChangedListener()) {
            this.loadingStatusListeners.add(config.getOnLoadingStatusChangedListener());
        }
    }

    /**
     * 切换到指定的 loadingStatus
     */
    public void notifyLoadingStatusChanged(LoadingStatus loadingStatus) {
        // Stores the status before calling listeners, so a listener that reads loadingStatus sees
        // the new value.
        RNLogHolder.d(TAG, "notifyLoadingStatusChanged:" + loadingStatus);
        this.loadingStatus = loadingStatus;
        for (OnLoadingStatusChangedListener listener : loadingStatusListeners) {
            // Each listener's exception is caught and logged, so one failing listener cannot stop
            // the others or the loading path.
            try {
                listener.onLoadingStatusChanged(loadingStatus);
            } catch (Exception e) {
                RNLogHolder.e(TAG, "exception happens when call OnLoadingStatusChangedListener.onLoadingStatusChanged");
                e.printStackTrace();
            }
        }
    }

    /**
     * 构造 ReactRootView 的启动参数
     */
    public Bundle buildLaunchOptions() {
        // Starts from the factory's bundle, or an empty one if it returns null, and adds url, cid,
        // params and sizes on top.
        Bundle bundle = launchOptionsFactoryHolder.getLaunchOptionsFactory().create();
        if (null == bundle) {
            bundle = new Bundle();
        }

        // Dev mode sends the plugin URL; otherwise the fallbackUrl that BundleLoader built from
        // the entry URL.
        bundle.putString("url", this.devSupport ? this.pluginUrl : this.fallbackUrl);
        if (!TextUtils.isEmpty(this.configId)) {
            bundle.putString("cid", this.configId);
            // cid and utid are also written into params, which is the same object passed to JS, so
            // the values stay there across reloads.
            params.putString("cid", this.configId);
        }

        if (!TextUtils.isEmpty(this.trackId)) {
            params.putString("utid", this.trackId);
        }

        if (null != params) {
            bundle.putBundle("params", this.params);
        }

        // 窗口的 size
        Rect rect = new Rect();
        // The visible display frame excludes the status bar, so its size is the space the window
        // can use.
        this.getWindowVisibleDisplayFrame(rect);
        Bundle boneScreenSizeParam = new Bundle();
        boneScreenSizeParam.putInt("windowWidth", rect.width());
        if (this.immersed) {
            // 沉浸式全屏状态下 height 需要加上通知栏的高度
            boneScreenSizeParam.putInt("windowHeight", rect.height() + getStatusBarHeight(getContext()));
        } else {
            // 非沉浸式状态下 height 不带通知栏的高度
            boneScreenSizeParam.putInt("windowHeight", rect.height());
        }

        // ReactRootView 的 size
        boneScreenSizeParam.putInt("screenWidth", this.getMeasuredWidth());
        boneScreenSizeParam.putInt("screenHeight", this.getMeasuredHeight());
        bundle.putBundle("boneScreenSize", boneScreenSizeParam);

        return bundle;
    }

    /**
     * 通知所有 js 侧 listener
     */
    @Deprecated
    public void emitDeviceEvent(String eventName, Bundle bundle) {
        // With no context the event is queued rather than dropped; queued screen-size events are
        // sent later by sendPendingScreenSize.
        if (null == this.instanceManager
                || null == this.instanceManager.getCurrentReactContext()) {
            this.pendingDeviceEvents.put(eventName, bundle);
            RNLogHolder.d(TAG, "emitDeviceEvent: reactInstanceManager==null");
            return;
        }

        DeviceEventManagerModule.RCTDeviceEventEmitter jsModule = this.instanceManager.getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (null == jsModule) {
            return;
        }

        if (null == bundle) {
            // A null bundle is replaced with an empty one before conversion to a JS map.
            bundle = new Bundle(0); // emit 不支持 bundle==null
        }
        jsModule.emit(eventName, Arguments.fromBundle(bundle));
        RNLogHolder.d(TAG, "emitDeviceEvent:" + bundle.toString());
    }

    /**
     * Called each time an instance becomes ready (setupInstance, onReactContextInitialized and
     * InstanceCallback), so the last size reaches JS once a context exists.
     */
    public final void sendPendingScreenSize() {
        // Taken off the queue before emitting; if no context exists yet, emitDeviceEvent queues it again.
        Bundle pending = this.pendingDeviceEvents.remove("onBoneScreenSizeChanged");
        if (null != pending) {
            this.emitDeviceEvent("onBoneScreenSizeChanged", pending);
        }
    }

    /**
     * Installed as the native module exception handler for a load: it tears the page down, records
     * the error and then forwards it to the configured handler.
     */
    public class RunErrorHandler implements NativeModuleCallExceptionHandler {

        /**
         * Held weakly so this handler does not keep the configured one alive; if it has been
         * collected, forwarding is skipped.
         */
        public WeakReference<NativeModuleCallExceptionHandler> handlerRef;

        public RunErrorHandler(NativeModuleCallExceptionHandler exceptionHandler) {
            handlerRef = new WeakReference<>(exceptionHandler);
        }

        @Override
        public void handleException(final Exception e) {
            // 在异常产生后立即销毁 react context
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the view and instance can be torn down at once.
                RNContainer.this.destroyInstance();
            } else {
                // Off the main thread the React queues are stopped first, then destroyInstance is
                // posted to the main thread, where view changes must happen.
                if (null != instanceManager
                        && null != instanceManager.getCurrentReactContext()
                        && null != instanceManager.getCurrentReactContext().getCatalystInstance()
                        && null != instanceManager.getCurrentReactContext().getCatalystInstance().getReactQueueConfiguration()) {
                    instanceManager.getCurrentReactContext().getCatalystInstance().getReactQueueConfiguration().destroy();
                }

                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        RNContainer.this.destroyInstance();
                    }
                });
            }

            Map<String, String> stateTrackerMsgMap = new HashMap<String, String>(2);
            // A null exception is recorded with an empty message.
            stateTrackerMsgMap.put("message", e == null ? "" : e.getMessage());
            stateTrackerMsgMap.put("stack", StackTraceUtil.getStackTraceString(e));
            StateTracker.getLoadingStateTracker().trackError(stateTrackerMsgMap);

            {
                Map<String, String> errorMap = new HashMap<>();
                errorMap.put("msg", StackTraceUtil.getStackTraceString(e));
                Monitor.e("BoneAppRunError", errorMap);
            }

            {
                com.alibaba.fastjson.JSONObject extraData = new com.alibaba.fastjson.JSONObject();
                for (String key : params.keySet()) {
                    extraData.put(key, params.get(key));
                }
            }

            // The configured handler runs last, and any exception it throws is logged and
            // swallowed so error handling itself cannot fail.
            if (null != handlerRef.get()) {
                try {
                    handlerRef.get().handleException(e);
                } catch (Exception ex) {
                    RNLogHolder.d(TAG, "exception happen when call nativeModuleCallExceptionHandler.handleException(e)");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * May be null before a load finishes or after destroyInstance.
     */
    public ReactInstanceManager getReactInstanceManager() {
        return this.instanceManager;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
     * when the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Both loaders report through this; on the dev path onReady receives a null wrapper.
     */
    public interface LoadCallback {
        void onReady(ReactInstanceManager instanceManager, ReactInstanceManagerWrapper instanceWrapper);

        void onFailure(int code, String message);
    }

    /**
     * 加载 DevServer js bundle
     * 1. [异步]下载 ttf 图标资源
     * 2. [异步]更新 instanceManager
     */
    public class DevServerLoader {
        /**
         * Makes sure only the first context initialization of the manager reaches the callback;
         * later ones are ignored.
         */
        public AtomicBoolean initialized = new AtomicBoolean(false);
        public List<String> iconFontUrls;
        public Context context;
        public String jsMainModulePath;
        public List<ReactPackage> packages;
        public LoadCallback callback;

        public DevServerLoader(Context context, String jsMainModulePath, NativeModuleCallExceptionHandler nativeModuleCallExceptionHandler, List<ReactPackage> packages, List<String> iconFontList, LoadCallback callback) {
            this.context = context;
            this.jsMainModulePath = jsMainModulePath;
            // A null package list becomes an empty list so the builder loop below always runs.
            this.packages = null == packages ? Collections.<ReactPackage>emptyList() : packages;
            this.iconFontUrls = iconFontList;
            this.callback = callback;
        }

        /**
         * Control goes start, downloadIconFont, loadFromDevServer, then the callback once the
         * context is initialized.
         */
        public void start() {
            downloadIconFont();
        }

        public void downloadIconFont() {
            RNLogHolder.d(TAG, "downloadTTFFile:");

            // With no icon fonts the download is skipped and the instance is built straight away.
            if (iconFontUrls.isEmpty()) {
                RNLogHolder.d(TAG, "skip download ttf");
                loadFromDevServer();
                return;
            }

            final String ttfUrl = iconFontUrls.get(0);
            // Only the first URL is fetched, always to the same iconfont.ttf in the cache folder,
            // so each load overwrites the previous file.
            final String ttfPath = this.context.getCacheDir().getPath() + "/iconfont.ttf";
            RNLogHolder.d(TAG, "download ttf:" + ttfPath);
            FileDownloader.getInstance().download(this.context, ttfUrl, ttfPath, new DownloadListener() {
                @Override
                public void onDownload(DownloadStatus status) {
                    // A failed download shows a toast and does not go on to loadFromDevServer, so
                    // no instance is created for this load.
                    if (DownloadStatus.Failed == status) {
                        {
                            RNLogHolder.d(TAG, "download ttf failed");
                            Toast.makeText(DevServerLoader.this.context, "can not download ttf file from: " + ttfUrl, Toast.LENGTH_LONG).show();
                        }
                    } else if (DownloadStatus.Success == status) {
                        // 加载字体文件
                        {
                            // A random family name keeps each registration distinct;
                            // iconFontFamilies is replaced with a new list holding only this
                            // family.
                            String fontFamilyName = UUID.randomUUID().toString();
                            Typeface typeface = Typeface.createFromFile(ttfPath);
                            iconFontFamilies = new LinkedList<>();
                            iconFontFamilies.add(fontFamilyName);
                            new FontRegistrar().register(fontFamilyName, typeface);

                            RNLogHolder.d(TAG, "load ttf with " + fontFamilyName);
                        }

                        loadFromDevServer();
                    }
                }
            });
        }

        public void loadFromDevServer() {
            RNLogHolder.d(TAG, "loadFromDevServer:");

            final Context context = this.context;
            final String jsMainModulePath = this.jsMainModulePath;
            final Application application = (Application) context.getApplicationContext();
            // Starts in BEFORE_RESUME so startApplication's onHostResume moves the manager to
            // resumed once the host is active.
            ReactInstanceManagerBuilder builder =
                    ReactInstanceManager.builder()
                            .setApplication(application)
                            .setUseDeveloperSupport(true)
                            .setJSMainModulePath(jsMainModulePath)
                            .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
            for (ReactPackage rnPackage : this.packages) {
                builder.addPackage(rnPackage);
            }

            final ReactInstanceManager instanceManager = builder.build();
            // Context creation runs in the background; the listener below receives the result.
            instanceManager.createReactContextInBackground();
            instanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    if (initialized.get()) {
                        return;
                    }
                    initialized.getAndSet(true);

                    // Queued screen-size events are flushed before the callback installs the
                    // instance.
                    sendPendingScreenSize();
                    if (null != callback) {
                        callback.onReady(instanceManager, null);
                    }
                }
            });
        }
    }

    /**
     * 从 BundleLoader 到拿到 ReactInstanceManagerWrapper(预加载) 之后，渲染 js bundle
     * 1. [异步]加载业务 bundle
     * 2. [同步]加载 ttf 图标资源
     * 3. [同步]通知到调用层
     */
    public class BundleLoader {

        /**
         * Full font URLs built in fetchPluginDetail from the entry file's folder and resourceUrls.
         */
        public List<String> iconFontUrls;
        public Context context;
        public String bundleName;
        public NativeModuleCallExceptionHandler exceptionHandler;
        /**
         * Font paths relative to the plugin entry folder, taken from the bundle's icon font list.
         */
        public List<String> resourceUrls;
        public ReactInstanceManager instanceManager;
        public ReactInstanceManagerWrapper instanceWrapper;
        public LoadCallback loadCallback;
        /**
         * Entry URL from the plugin spec without any "?#" suffix; used to download the bundle and
         * as the context's source URL.
         */
        public String pluginEntryUrl;

        public BundleLoader(Context context, String bundleName, NativeModuleCallExceptionHandler exceptionHandler, List<String> iconFontList, LoadCallback loadCallback) {
            this.context = context;
            this.bundleName = bundleName;
            this.exceptionHandler = exceptionHandler;
            this.resourceUrls = iconFontList;
            this.loadCallback = loadCallback;
        }

        public void start() {
            fetchPluginDetail();
        }

        /**
         * Resolves the plugin through the cache, checks its spec and then requests the base SDK;
         * each failure sets a specific status and calls onFailure, which InstanceCallback leaves
         * empty, so status listeners are the only signal.
         */
        public void fetchPluginDetail() {
            RNLogHolder.d(TAG, "fetchPluginDetail:");
            final String bundleName = this.bundleName;
            final Cache cache = RNGlobalConfig.getCacheHolder().getCache();

            Map<String, String> msgMap = new HashMap<>();
            msgMap.put("message", String.format(Locale.US, "load business package"));
            Monitor.d("BoneBundleQuery", msgMap);

            cache.addPluginAsync(this.context, bundleName, new CacheCallback() {
                @Override
                public void onFileReady(String path) {
                    // An empty path means the plugin could not be cached, reported as
                    // DownloadBundleError.
                    if (TextUtils.isEmpty(path)) {
                        RNLogHolder.e(TAG, "cache plugin failed");
                        notifyLoadingStatusChanged(LoadingStatus.DownloadBundleError);
                        loadCallback.onFailure(400, "添加插件缓存失败");
                        return;
                    }

                    final String pluginSpec = cache.getPluginSpec(context, bundleName);
                    if (TextUtils.isEmpty(pluginSpec)) {
                        RNLogHolder.e(TAG, "can not get plugin detail");
                        notifyLoadingStatusChanged(LoadingStatus.DownloadBundleError);
                        loadCallback.onFailure(400, "未能取得插件描述");
                        return;
                    }

                    Map<String, String> msgMap = new HashMap<>();
                    msgMap.put("message", String.format(Locale.US, "load business package success"));
                    Monitor.d("BoneBundleQueryEnd", msgMap);

                    RNLogHolder.d(TAG, "got plugin detail:" + pluginSpec);

                    String entryUrl = null;
                    String runtime = null;
                    String sdkVer = null;
                    try {
                        // A spec that does not parse leaves runtime null, which the runtime check
                        // below reports as BundleFormatError.
                        JSONObject specJson = JSON.parseObject(pluginSpec);
                        entryUrl = specJson.getString("entryUrl");
                        runtime = specJson.getString("runtime");
                        sdkVer = specJson.getString("sdkVer");
                    } catch (Exception e) {
                        RNLogHolder.e(TAG, "exception happens when JSON.parseObject");
                        e.printStackTrace();
                    }

                    // Only specs whose runtime is exactly "bone-aep-rn" are accepted.
                    if (!"bone-aep-rn".equals(runtime)) {
                        notifyLoadingStatusChanged(LoadingStatus.BundleFormatError);
                        loadCallback.onFailure(400, "无效的插件，当前容器仅支持 RN 插件");
                        return;
                    }
                    if (TextUtils.isEmpty(entryUrl)) {
                        notifyLoadingStatusChanged(LoadingStatus.BundleFormatError);
                        loadCallback.onFailure(400, "无效的插件，缺少插件入口文件");
                        return;
                    }

                    pluginEntryUrl = entryUrl;
                    // A "?#" suffix on the bundle name is carried into fallbackUrl only; for
                    // example bundle "plugin?#/home" with entry "cdn/a/index.js" gives fallbackUrl
                    // "cdn/a/index.js?#/home".
                    if (bundleName.contains("?#")) {
                        entryUrl += bundleName.substring(bundleName.indexOf("?#"));
                    }
                    fallbackUrl = entryUrl;

                    // 获取 icon font 地址
                    int i = pluginEntryUrl.lastIndexOf("/");
                    String rootPath = pluginEntryUrl.substring(0, i);
                    iconFontUrls = new LinkedList<>();
                    for (String fontUrl : resourceUrls) {
                        iconFontUrls.add(rootPath + fontUrl);
                    }
                    // The base JS SDK is chosen by the spec's sdkVer; when none matches, status
                    // becomes NotMatchBaseBundleError.
                    JSSDKManager.getInstance(BundleLoader.this.context).loadBaseAsync(BundleLoader.this.context, sdkVer, new OnGetBaseJSListener() {
                        @Override
                        public void onSuccess(String path) {
                            onBaseJsLoaded(path);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            notifyLoadingStatusChanged(LoadingStatus.NotMatchBaseBundleError);
                            loadCallback.onFailure(400, "找不到匹配的 JS SDK");
                        }
                    });
                }
            });
        }

        /**
         * Asks the pool for a preloaded instance built on the base SDK file; on failure only the
         * status (GetInstanceError) and the monitor are updated.
         */
        public void onBaseJsLoaded(String baseJsPath) {
            RNLogHolder.d(TAG, "getReactInstanceManagerWrapperAsync:" + baseJsPath);

            final ReactInstanceManagerPool instanceManagerPool = ReactInstanceManagerPool.getInstance();
            Map<String, String> msgMap = new HashMap<>();
            msgMap.put("message", String.format(Locale.US, "get preloading base  instance"));
            Monitor.d("BoneBaseQueryStart", msgMap);
            instanceManagerPool.getReactInstanceManagerWrapperAsync(baseJsPath, null, new OnReactInstanceReadyListener() {
                @Override
                public void onReady(final ReactInstanceManagerWrapper reactInstanceManagerWrapper) {
                    setupInstance(reactInstanceManagerWrapper);

                    Map<String, String> msgMap = new HashMap<>();
                    msgMap.put("message", String.format(Locale.US, "get preloading base  instance"));
                    Monitor.d("BoneBaseQueryEnd", msgMap);
                }

                @Override
                public void onFailed(int status, String message, Exception ext) {
                    RNLogHolder.e(TAG, "can not get reactInstanceManagerWrapper:code=" + status + ";message=" + message);
                    notifyLoadingStatusChanged(LoadingStatus.GetInstanceError);

                    Map<String, String> msgMap = new HashMap<>();
                    msgMap.put("message", String.format(Locale.US, "get preloading base  instance failure"));
                    Monitor.e("BoneBaseQueryError", msgMap);
                }
            });
        }

        public void setupInstance(ReactInstanceManagerWrapper reactInstanceManagerWrapper) {
            // A missing or unavailable wrapper stops the load with GetInstanceError.
            if (null == reactInstanceManagerWrapper || !reactInstanceManagerWrapper.available()) {
                RNLogHolder.e(TAG, "invalid reactInstanceManagerWrapper");
                notifyLoadingStatusChanged(LoadingStatus.GetInstanceError);
                return;
            }

            RNLogHolder.d(TAG, "setupReactInstanceManager:");
            ReactInstanceManager reactInstanceManager = reactInstanceManagerWrapper.getInstanceManager();
            // Routes native module exceptions of this pooled instance to this load's
            // RunErrorHandler.
            reactInstanceManagerWrapper.setNativeModuleCallExceptionHandler(exceptionHandler);
            if (null != reactInstanceManager.getCurrentReactContext()) {
                ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
                if (null != reactContext.getCatalystInstance()) {
                    CatalystInstance catalystInstance = reactContext.getCatalystInstance();
                    try {
                        // The pooled context was started from the base SDK, so its private source
                        // URL is rewritten through reflection to the business entry URL; if that
                        // fails, it is only logged and loading goes on.
                        Field mSourceUrlField = catalystInstance.getClass().getDeclaredField("mSourceURL");
                        if (null != mSourceUrlField) {
                            mSourceUrlField.setAccessible(true);
                            mSourceUrlField.set(catalystInstance, this.pluginEntryUrl);
                        }
                    } catch (Exception e) {
                        RNLogHolder.w(TAG, "exception happens when fix value of mSourceUrl");
                        e.printStackTrace();
                    }
                }
            }
            // Stored on the loader, not on the container; the container receives them only through
            // loadCallback.onReady.
            this.instanceManager = reactInstanceManager;
            this.instanceWrapper = reactInstanceManagerWrapper;
            notifyLoadingStatusChanged(LoadingStatus.InstanceReady);

            sendPendingScreenSize();
            loadBizBundle();
        }

        public void loadBizBundle() {
            RNLogHolder.d(TAG, "renderBizBundle");

            // Without a current context there is nothing to load into and the method returns with
            // no status change.
            ReactContext reactContextSnapshot = this.instanceManager.getCurrentReactContext();
            if (null == reactContextSnapshot) {
                return;
            }

            notifyLoadingStatusChanged(LoadingStatus.LoadingBundle);
            StateTracker.getLoadingStateTracker().track("waitingBackgroundThreadToDownload");
            // Downloads the business bundle and runs it inside the already running base context.
            BundleDownloader downloader = new BundleDownloader(reactContextSnapshot, cacheHolder);
            final String bundleUrl = this.pluginEntryUrl;
            RNLogHolder.d(TAG, "loadBundleAsync:" + bundleUrl);
            downloader.load(bundleUrl, bundleName, new HotLoadListener() {
                @Override
                public void onDownload(String url) {
                    RNLogHolder.d(TAG, "HotLoadListener.onDownload");
                    StateTracker.getLoadingStateTracker().track("download");
                }

                @Override
                public void onSuccess(String url) {
                    RNLogHolder.d(TAG, "HotLoadListener.onSuccess");
                    loadIconFont();
                    loadCallback.onReady(instanceManager, instanceWrapper);
                }

                @Override
                public void onLoad(String url, String bundleUrl) {
                    RNLogHolder.d(TAG, "HotLoadListener.onLoad");
                    StateTracker.getLoadingStateTracker().track("load");
                }

                @Override
                public void onFailure(String url, String message, Exception e) {
                    RNLogHolder.e(TAG, "HotLoadListener.onFailure");
                    // Only runtime_exception and timeout failures are added to the loading
                    // tracker; every failure sets DownloadBundleError and reports to the monitor.
                    if ("runtime_exception".equalsIgnoreCase(message) || "timeout".equalsIgnoreCase(message)) {
                        Map<String, String> stateTrackerMsgMap = new HashMap<String, String>(2);
                        stateTrackerMsgMap.put("message", e == null ? "" : e.getMessage());
                        stateTrackerMsgMap.put("stack", StackTraceUtil.getStackTraceString(e));
                        StateTracker.getLoadingStateTracker().trackError(stateTrackerMsgMap);
                    }
                    notifyLoadingStatusChanged(LoadingStatus.DownloadBundleError);

                    {
                        Map<String, String> errorMap = new HashMap<>();
                        errorMap.put("msg", StackTraceUtil.getStackTraceString(e));
                        Monitor.e("BundleDetailQueryError", errorMap);
                    }
                }
            });
        }

        /**
         * Registers each cached font file under a fresh UUID family; URLs missing from the cache,
         * or files Typeface cannot read, are skipped.
         */
        public void loadIconFont() {
            RNLogHolder.d(TAG, "loadTTFForIconFont:");

            // Fonts are looked up by URL in the shared cache.
            Cache cache = RNGlobalConfig.getCacheHolder().getCache();

            // The list is rebuilt on every call, so only fonts of the current load are later
            // unregistered.
            iconFontFamilies = new LinkedList<>();
            for (String fontUrl : iconFontUrls) {
                String fontFilePath = cache.getCacheFile(RNContainer.this.getContext(), fontUrl);
                if (TextUtils.isEmpty(fontFilePath)) {
                    continue;
                }
                try {
                    String fontFamily = UUID.randomUUID().toString();
                    Typeface ttf = Typeface.createFromFile(fontFilePath);
                    iconFontFamilies.add(fontFamily);
                    new FontRegistrar().register(fontFamily, ttf);
                    RNLogHolder.d(TAG, "loadTTFFile=" + fontFilePath + ";fontfamily=" + fontFamily);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Final step for both loaders: swaps the new instance into the container on the UI thread and
     * starts the page.
     */
    public class InstanceCallback implements LoadCallback {
        @Override
        public void onReady(final ReactInstanceManager instanceManager, final ReactInstanceManagerWrapper instanceWrapper) {
            // A container destroyed while loading ignores the result.
            if (destroyed) {
                return;
            }

            ThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any previous page is torn down before the new instance is installed.
                    destroyInstance();
                    RNContainer.this.instanceManager = instanceManager;
                    RNContainer.this.instanceWrapper = instanceWrapper;
                    // Checked again because onDestroy may run between posting and running; the
                    // just-installed instance is then released.
                    if (destroyed) {
                        destroyInstance();
                        return;
                    }
                    // On the preload path InstanceReady is announced a second time here, after
                    // setupInstance already did so.
                    notifyLoadingStatusChanged(LoadingStatus.InstanceReady);
                    sendPendingScreenSize();
                    setupIconFont();
                    startApplication();
                }
            });
        }

        @Override
        public void onFailure(int code, String message) {

        }
    }

    /**
     * Makes the first registered icon family the default font of the BoneIcon view manager; each
     * missing piece ends the method quietly.
     */
    public void setupIconFont() {
        try {
            // Skipped when the BoneIcon view manager class is not on the classpath.
            Class.forName("com.aliyun.alink.sdk.rn.external.viewmanagers.icon.BoneIconViewManager");
        } catch (ClassNotFoundException e) {
            RNLogHolder.w(TAG, "can not found BoneIconViewManager, skip setup icon font");
            return;
        }

        // support icon font
        if (null == iconFontFamilies || iconFontFamilies.isEmpty()) {
            return;
        }
        String defaultFontFamily = iconFontFamilies.get(0);
        // Needs a manager that has begun creating its context and a live context with a UI
        // manager.
        if (null != instanceManager && instanceManager.hasStartedCreatingInitialContext()) {
            ReactContext reactContext = instanceManager.getCurrentReactContext();
            if (null == reactContext) {
                return;
            }
            // 设置 icon 字体
            final UIManagerModule uiManagerModule = reactContext.getNativeModule(UIManagerModule.class);
            if (null == uiManagerModule) {
                return;
            }
            UIImplementation uiImplementation = uiManagerModule.getUIImplementation();
            if (null == uiImplementation) {
                return;
            }
            BoneIconViewManager iconViewManager = null;
            try {
                // The view manager named "BoneIcon" is fetched through UIImplementation's private
                // resolveViewManager by reflection; any failure leaves the default font unset.
                Method resolveViewManager = UIImplementation.class.getDeclaredMethod("resolveViewManager", String.class);
                if (null == resolveViewManager) {
                    return;
                }
                resolveViewManager.setAccessible(true);
                iconViewManager = (BoneIconViewManager) resolveViewManager.invoke(uiImplementation, "BoneIcon");
            } catch (Exception e) {
                RNLogHolder.e(TAG, "exception happens when get BoneIconViewManager by reject");
                e.printStackTrace();
            }
            if (null == iconViewManager) {
                return;
            }
            iconViewManager.setDefaultFontFamily(defaultFontFamily);
        }
    }
}
