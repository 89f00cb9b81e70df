/*
 * Preloads a React Native instance for one plugin bundle and wraps it with the exception handler
 * holder it was built with. The builder looks up the plugin's cached bundle file through an async
 * cache call with a 30-second wait. It then builds a ReactInstanceManager that loads that file,
 * starts context creation on the UI thread, blocks up to 10 seconds for the context or a load
 * failure, and finally waits for the BoneBootStrap SDK-ready signal. On failure build returns null
 * and leaves errorCode and error on the builder. The wrapper then drives host pause and destroy,
 * and swaps the exception handler on the instance it owns.
 */
package com.aliyun.alink.alirn.preload.wrapper;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheCallback;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactoryHolder;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.alink.alirn.rnpackage.alinkcore.ALinkCorePackage;
import com.aliyun.alink.alirn.rnpackage.alinkcore.nativemodules.bone.BoneBootStrap;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.aliyun.alink.sdk.alirn.FutureExceptionHandler;
import com.aliyun.alink.sdk.alirn.ExceptionHandlerHolder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class ReactInstanceManagerWrapper {
    public String baseJs;
    public OnReactInstanceReadyListener readyListener;
    public ReactInstanceManager instanceManager;
    public ExceptionHandlerHolder exceptionHandlerHolder;

    public ReactInstanceManagerWrapper(String baseJs, OnReactInstanceReadyListener readyListener, ReactInstanceManager instanceManager, ExceptionHandlerHolder exceptionHandlerHolder) {
        this.baseJs = baseJs;
        this.readyListener = readyListener;
        this.instanceManager = instanceManager;
        this.exceptionHandlerHolder = exceptionHandlerHolder;
    }

    public static ReactInstanceManagerWrapper.WrapperBuilder createBuilder() {
        return new ReactInstanceManagerWrapper.WrapperBuilder();
    }

    /**
     * True only while the manager exists and its current context still has an active catalyst
     * instance; after onDestroy nulls the manager this is always false.
     */
    public boolean available() {
        if (instanceManager == null) {
            return false;
        }
        ReactContext currentReactContext = instanceManager.getCurrentReactContext();
        if (currentReactContext != null && currentReactContext.hasActiveCatalystInstance()) {
            return true;
        }
        return false;
    }

    /**
     * Detaches any handler set through setNativeModuleCallExceptionHandler first, then leaves the
     * host alone if there is no context or no attached activity.
     */
    public final void pauseAndDestroyHost() {
        exceptionHandlerHolder.setHandler(null);

        if (instanceManager != null) {
            ReactContext currentReactContext = instanceManager.getCurrentReactContext();
            if (currentReactContext == null) {
                return;
            }
            Activity currentActivity = currentReactContext.getCurrentActivity();
            if (currentActivity == null) {
                return;
            }
            // onHostPause moves a resumed manager to BEFORE_RESUME, so the second check then also
            // fires and destroys the host; a manager already in BEFORE_RESUME is only destroyed.
            if (LifecycleState.RESUMED == instanceManager.getLifecycleState()) {
                instanceManager.onHostPause(currentActivity);
            }
            if (LifecycleState.BEFORE_RESUME == instanceManager.getLifecycleState()) {
                instanceManager.onHostDestroy(currentActivity);
            }
        }
    }

    public String getBaseJs() {
        return baseJs;
    }

    public ReactInstanceManager getInstanceManager() {
        return instanceManager;
    }

    /**
     * baseJs is the plugin id given to the builder; TextUtils.equals treats two nulls as equal.
     */
    public boolean matchBaseJs(String otherBaseJs) {
        return TextUtils.equals(otherBaseJs, baseJs);
    }

    /**
     * Host lifecycle teardown runs before destroy(), and the manager is nulled afterwards so
     * available() reports false from then on.
     */
    public void onDestroy() {
        pauseAndDestroyHost();

        if (instanceManager != null) {
            instanceManager.destroy();
            instanceManager = null;
        }
        exceptionHandlerHolder.setHandler(null);
        exceptionHandlerHolder = null;
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler exceptionHandler) {
        this.exceptionHandlerHolder.setHandler(exceptionHandler);
    }

    /**
     * Builds a wrapper by blocking the calling thread across up to three waits (30 s cache lookup,
     * 10 s instance load, SDK-ready); errorCode and error are written only on failure paths.
     */
    public static class WrapperBuilder {
        static String TAG = "ReactInstanceManagerWrapper.Builder";
        public Application application;
        public String pluginId;
        public String pluginVersion;
        public OnReactInstanceReadyListener readyListener;
        public CacheHolder cacheHolder;
        public BizPackageHolder bizPackageHolder;

        /**
         * Values set here: 2 when the bundle file is missing or unreadable, 3 when waiting for the
         * instance or the SDK fails, 4 when the context has lost its active catalyst instance.
         */
        public int errorCode;
        public Exception error;
        public String statusText;

        public static boolean isCachedFileAvailable(String localBundleFileUri) {
            return isFileAvailable(localBundleFileUri);
        }

        public static boolean isFileAvailable(String localBundleFileUri) {

            if (TextUtils.isEmpty(localBundleFileUri)) {
                return false;
            }

            try {
                File file = new File(localBundleFileUri);
                RNLogHolder.d(TAG, "checkFileAcailable");
                // Accepts only a regular, readable, non-empty file; an empty or null path returns
                // false before touching the file system, and any exception is printed and also
                // yields false.
                if (file.isFile() && file.canRead() && file.exists() && file.length() > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        public WrapperBuilder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public WrapperBuilder setPluginVersion(String pluginVersion) {
            this.pluginVersion = pluginVersion;
            return this;
        }

        public WrapperBuilder setPluginId(String pluginId) {
            this.pluginId = pluginId;
            return this;
        }

        public WrapperBuilder setReadyListener(OnReactInstanceReadyListener readyListener) {
            this.readyListener = readyListener;
            return this;
        }

        public WrapperBuilder setLaunchOptionsFactoryHolder(LaunchOptionsFactoryHolder holder) {
            return this;
        }

        public WrapperBuilder setBizPackageHolder(BizPackageHolder holder) {
            bizPackageHolder = holder;
            return this;
        }

        public WrapperBuilder setCacheHolder(CacheHolder holder) {
            cacheHolder = holder;
            return this;
        }

        /**
         * Asks the cache for the plugin spec JSON, reads its "entryUrl" and maps that URL to a
         * local cache file through the global cache holder. Returns null when the spec is empty,
         * and also when the wait times out or the JSON fails to parse, because the catch leaves
         * bundleFile unset.
         */
        public final String getDownloadedBundleFile(String pluginId, String pluginVersion) {
            RNLogHolder.d(TAG, "getDownloadedBundleFile Start:" + pluginId);
            String bundleFile = null;
            Cache cache = cacheHolder.getCache();
            final SimpleSettableFuture<String> future = new SimpleSettableFuture<>();
            cache.getPluginSpecAsync(application, pluginId, new CacheCallback() {
                @Override
                public void onFileReady(String pluginSpec) {
                    future.set(pluginSpec);
                }
            });
            try {
                // If the cache callback never fires, this throws after 30 seconds and the catch
                // below turns it into a null result.
                String pluginDetail = future.getOrThrow(30, TimeUnit.SECONDS);
                if (TextUtils.isEmpty(pluginDetail)) {
                    RNLogHolder.e(TAG, "failed to get plugin detail");
                    return null;
                }
                JSONObject jo = new JSONObject(pluginDetail);

                String entryUrl = jo.optString("entryUrl");
                bundleFile = RNGlobalConfig.getCacheHolder().getCache().getCacheFile(application, entryUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RNLogHolder.d(TAG, "getDownloadedBundleFile End:" + bundleFile);
            return bundleFile;
        }

        /**
         * In build, bundleUrl is the plugin id, used as the loader's source URL while the code is
         * read from localBundleFileUri. The instance starts in BEFORE_RESUME with developer
         * support off. A null bizPackageHolder falls back to a fresh default holder.
         */
        public final ReactInstanceManager createReactInstanceManager(String bundleUrl, final String localBundleFileUri, BizPackageHolder bizPackageHolder, ExceptionHandlerHolder handlerHolder) {
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setUseDeveloperSupport(false)
                    .setJSBundleLoader(JSBundleLoader.createCachedBundleFromNetworkLoader(bundleUrl, localBundleFileUri))
                    .setNativeModuleCallExceptionHandler(handlerHolder)
                    .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                    .addPackage(new MainReactPackage())
                    .addPackage(new ALinkCorePackage())
                    .addPackage(
                            (bizPackageHolder == null ? new BizPackageHolder() : bizPackageHolder).getBizPackage());
            RNLogHolder.d(TAG, "create ReactInstanceManager");
            final ReactInstanceManager manager = builder.build();

            // Completed by context initialization with the manager, by the failure handler
            // installed below, or by the missing-file check on the UI thread.
            final SimpleSettableFuture<ReactInstanceManager> future = new SimpleSettableFuture<>();
            DevSupportManager devSupportManager = manager.getDevSupportManager();
            Class managerReflectClass = devSupportManager.getClass();
            // Route dev support's default exception handler into the future so a load failure ends the wait
            try {
                Field exceptionHandlerField = managerReflectClass.getDeclaredField("mDefaultNativeModuleCallExceptionHandler");
                exceptionHandlerField.setAccessible(true);
                exceptionHandlerField.set(devSupportManager, new FutureExceptionHandler(handlerHolder, future));
            } catch (Exception e) {
                e.printStackTrace();
            }

            manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                @Override
                public void onReactContextInitialized(ReactContext reactContext) {
                    future.set(manager);
                }
            });

            // Re-checks the file just before loading, so a file removed since build's check fails
            // the future at once instead of after the 10-second timeout.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StateTracker.getPreloadStateTracker().track("load");
                    if (isCachedFileAvailable(localBundleFileUri)) {
                        RNLogHolder.d(TAG, "createReactContextInBackground Start");
                        manager.createReactContextInBackground();
                    } else {
                        RNLogHolder.e(TAG, "file has been deleted! file:" + localBundleFileUri);
                        future.setException(new Exception("file has been deleted! "));
                    }
                }
            });

            ReactInstanceManager readyReactInstanceManger = null;
            RNLogHolder.d(TAG, "get ReactInstanceManager Start");
            try {
                // Any timeout or failure records errorCode 3, destroys the half-built manager and
                // returns null.
                readyReactInstanceManger = future.getOrThrow(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = 3;
                error = e;
                // ReactInstanceManager.destroy must run on the UI thread, hence the post.
                destroyOnUiThread(manager);
            }
            RNLogHolder.d(TAG, "get ReactInstanceManager End: readyReactInstanceManger = " + readyReactInstanceManger);
            return readyReactInstanceManger;

        }

        /**
         * False if the BoneBootStrap module is absent or the wait fails. A failed, interrupted or
         * timed-out wait records errorCode 3 and the error.
         */
        public final boolean waitForSdkLoad(ReactContext reactContext) {
            RNLogHolder.d(TAG, "wait onSDKLoadCompleted Start");
            boolean result = false;
            // Null when the module is not registered; ALinkCorePackage is what registers it, and a
            // null module leaves the result false without setting errorCode.
            BoneBootStrap bootStrap = reactContext.getNativeModule(BoneBootStrap.class);
            if (bootStrap != null) {
                try {
                    bootStrap.waitSDKLoadCompletedReady();
                    result = true;
                    RNLogHolder.d(TAG, "received onSDKLoadCompleted");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // callers further up can still see it.
                    Thread.currentThread().interrupt();
                    errorCode = 3;
                    error = e;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    errorCode = 3;
                    error = e;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    errorCode = 3;
                    error = e;
                }
            }
            RNLogHolder.d(TAG, "wait onSDKLoadCompleted End:" + result);
            return result;
        }

        /**
         * Fire-and-forget: returns before destroy has run.
         */
        private static void destroyOnUiThread(final ReactInstanceManager manager) {
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.destroy();
                }
            });
        }

        public ReactInstanceManagerWrapper build() {
            RNLogHolder.d(TAG, "build Start");
            StateTracker preloadStateTracker = StateTracker.getPreloadStateTracker();
            // Reset so the tracked stages describe only this build.
            preloadStateTracker.reset();

            preloadStateTracker.track("begin");

            // The plugin id doubles as the bundle URL for the loader and as the key matchBaseJs
            // compares against.
            final String baseJs = pluginId;

            String localBundleFileUri = getDownloadedBundleFile(pluginId, pluginVersion);

            RNLogHolder.d(TAG, "checkFileAvailable start:" + localBundleFileUri);

            // Also covers a null path from getDownloadedBundleFile, which is reported as errorCode
            // 2 with no error set.
            if (!isFileAvailable(localBundleFileUri)) {
                errorCode = 2;
                return null;
            }
            RNLogHolder.d(TAG, "checkFileAvailable, file exists.");

            StateTracker.getPreloadStateTracker().track("waitingUIThreadToLoad");

            ExceptionHandlerHolder exceptionHandlerHolder = new ExceptionHandlerHolder();

            ReactInstanceManager readyReactInstanceManger = createReactInstanceManager(baseJs, localBundleFileUri, bizPackageHolder, exceptionHandlerHolder);
            // errorCode 3 and the destroy were already handled inside createReactInstanceManager.
            if (readyReactInstanceManger == null) {
                RNLogHolder.e(TAG, "readyReactInstanceManger = null");
                return null;
            }
            ReactContext currentReactContext = readyReactInstanceManger.getCurrentReactContext();

            // The context can finish initializing and still have lost its catalyst instance; error
            // then takes whatever the holder recorded.
            if (currentReactContext == null
                    || !currentReactContext.hasActiveCatalystInstance()) {
                RNLogHolder.e(TAG, "readyReactInstanceManger has been destroyed" + readyReactInstanceManger);
                errorCode = 4;
                error = exceptionHandlerHolder.getException();
                destroyOnUiThread(readyReactInstanceManger);
                return null;
            }

            StateTracker.getPreloadStateTracker().track("waitingSDKReady");

            boolean result = waitForSdkLoad(currentReactContext);

            if (!result) {
                RNLogHolder.e(TAG, "failed to receive onSDKLoadCompleted");
                // If the catalyst instance is still active, the failure came from the SDK wait
                // itself and errorCode stays as waitForSdkLoad left it.
                if (!currentReactContext.hasActiveCatalystInstance()) {
                    RNLogHolder.e(TAG,
                            "readyReactInstanceManger has been destroyed" + readyReactInstanceManger);
                    errorCode = 4;
                    error = exceptionHandlerHolder.getException();
                }
                destroyOnUiThread(readyReactInstanceManger);
                return null;
            }

            StateTracker.getPreloadStateTracker().track("end");

            RNLogHolder.d(TAG, "build End");
            // The wrapper takes ownership of the manager and the holder, and callers must release
            // them through onDestroy.
            return new ReactInstanceManagerWrapper(baseJs, readyListener, readyReactInstanceManger,
                    exceptionHandlerHolder);
        }
    }
}
