/*
 * Runs a plugin bundle that is already in the cache inside a live React Native instance, on a
 * background thread. The cached file path is looked up first, then the instance's catalyst
 * instance loads it. Each outcome is posted to the UI thread, so the listener hears onDownload,
 * then onLoad and onSuccess, or else a single onFailure with a short reason string.
 */
package com.aliyun.alink.sdk.alirn;

import android.text.TextUtils;

import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.File;

/**
 * Loads a plugin's business bundle into a running React Native instance (whose base JS SDK is
 * already loaded): the bundle file comes from the cache, then runs in the instance.
 */
public class BundleDownloader {
    private static final String TAG = "BundleDownloader";

    private final ReactContext reactContext;
    private final CacheHolder cacheHolder;

    public BundleDownloader(ReactContext reactContext, CacheHolder cacheHolder) {
        this.reactContext = reactContext;
        this.cacheHolder = cacheHolder;
    }

    /**
     * Nothing is downloaded here: a bundle missing from the cache fails as download_failed, so the
     * cache must be filled before load is called.
     */
    public void load(final String url, final String bundleName, final HotLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = cacheHolder.getCache().getCacheFile(reactContext, url);
                if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                    RNLogHolder.e(TAG, "bundle not in cache: " + url);
                    notifyFailure(listener, url, "download_failed", null);
                    return;
                }
                // This is posted before the instance is touched, and UI posts run in order, so
                // onDownload reaches the listener before the later callbacks of this load.
                notifyStep(listener, url, path, false);

                // The instance may have been torn down while the page waited; without an active
                // one the load ends as instance_destroyed.
                CatalystInstance catalystInstance = reactContext.hasActiveCatalystInstance() ? reactContext.getCatalystInstance() : null;
                if (catalystInstance == null) {
                    notifyFailure(listener, url, "instance_destroyed", null);
                    return;
                }
                try {
                    catalystInstance.loadScriptFromFile(path, url, false);
                } catch (RuntimeException e) {
                    RNLogHolder.e(TAG, "bundle failed to load: " + bundleName);
                    notifyFailure(listener, url, "runtime_exception", e);
                    return;
                }
                notifyStep(listener, url, path, true);
            }
        }, TAG).start();
    }

    private void notifyStep(final HotLoadListener listener, final String url, final String path, final boolean loaded) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    listener.onLoad(url, path);
                    listener.onSuccess(url);
                } else {
                    listener.onDownload(url);
                }
            }
        });
    }

    private void notifyFailure(final HotLoadListener listener, final String url, final String message, final Exception e) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(url, message, e);
            }
        });
    }
}
