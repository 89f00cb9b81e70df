/*
 * Builds a React Native instance wrapper from the global cache, package and launch-option holders
 * on a background thread, since the build blocks. It then reports the wrapper, or a failure code
 * and message, on the UI thread. The building flag stays set from the call until the result is
 * posted, so the pool can check it from any thread.
 */
package com.aliyun.alink.sdk.alirn;

import android.app.Application;
import android.content.Context;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.alirn.preload.wrapper.OnReactInstanceReadyListener;
import com.aliyun.alink.alirn.preload.wrapper.ReactInstanceManagerWrapper;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Builds one React Native instance at a time for the preload pool: the blocking build runs on its
 * own thread, and the listener is answered on the UI thread.
 */
public class InstanceBuilder {
    private static final String TAG = "InstanceBuilder";
    // The pool's code for a failure the build gave no code for.
    private static final int CODE_UNKNOWN = 100;

    private final Application application;
    /**
     * Volatile because it is set on the caller's thread and cleared on the UI thread while other
     * threads read it.
     */
    private volatile boolean building;

    public InstanceBuilder(Context context) {
        this.application = (Application) context.getApplicationContext();
    }

    public boolean isBuilding() {
        return building;
    }

    public void build(final String bundleName, final String bundleVersion, final OnReactInstanceReadyListener listener) {
        // Set before the thread starts, so isBuilding is true as soon as build returns.
        building = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReactInstanceManagerWrapper.WrapperBuilder builder = ReactInstanceManagerWrapper.createBuilder()
                        .setApplication(application)
                        .setPluginId(bundleName)
                        .setPluginVersion(bundleVersion)
                        .setReadyListener(listener)
                        .setCacheHolder(RNGlobalConfig.getCacheHolder())
                        .setBizPackageHolder(RNGlobalConfig.getBizPackageHolder())
                        .setLaunchOptionsFactoryHolder(RNGlobalConfig.getLaunchOptionsFactoryHolder());
                ReactInstanceManagerWrapper built = null;
                Exception failure = null;
                try {
                    built = builder.build();
                } catch (Exception e) {
                    RNLogHolder.e(TAG, "build failed: " + e.getMessage());
                    failure = e;
                }
                final ReactInstanceManagerWrapper wrapper = built;
                // A thrown exception wins over the error the builder recorded itself.
                final Exception error = failure != null ? failure : builder.error;
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the listener check, so a build without a listener still
                        // ends the building state.
                        building = false;
                        if (listener == null) {
                            return;
                        }
                        // A null wrapper without any exception still counts as a failure.
                        if (wrapper != null) {
                            listener.onReady(wrapper);
                        } else {
                            // A builder that gives no code and no status text, and threw nothing,
                            // fails with code 100 and the text build failed.
                            int code = builder.errorCode != 0 ? builder.errorCode : CODE_UNKNOWN;
                            String message = builder.statusText != null ? builder.statusText
                                    : (error != null ? error.getMessage() : "build failed");
                            listener.onFailed(code, message, error);
                        }
                    }
                });
            }
        }, TAG).start();
    }
}
