/*
 * Tracks one manifest load for a URI and hands the parsed BHAContainerModel to a caller. The
 * five-argument constructor or setup schedules a ManifestLoadTask on a thread pool, and its result
 * comes back through ParseEndTask on this handler to onManifestCallback. A caller registers with
 * setManifestCallback, and deliverCallback covers both orders: if the model is already loaded it
 * is handed over at once, otherwise the callback is parked in manifestCallback until
 * onManifestCallback fires it. The loaded flag, the model, package resources, timings and error
 * fields are written by the load tasks and read by callers.
 */
package com.aliyun.sdk.lighter.runtime;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;
import com.aliyun.sdk.lighter.utils.BHAThreadPoolExecutorFactory;

public class BHAManifest {

    public BHAContainerModel containerModel;
    public final Handler handler;
    public final Uri uri;
    /**
     * Becomes true once onManifestCallback has run, even when the model is null, so
     * deliverCallback stops parking callbacks after that point.
     */
    public boolean loaded;
    public boolean keepModel;
    /**
     * Uptime timestamps set by ManifestLoadTask and ParseEndTask; manifestFinishedLoad and
     * manifestParseStart always get the same value.
     */
    public long manifestStartLoad, manifestFinishedLoad, manifestParseStart, manifestParseEnd;
    public IManifestDataCallback manifestCallback;
    public JSONObject packageResources;
    /**
     * Stays -1 unless loading fails: ManifestLoadTask sets 2 when the text is not JSON and 5 when
     * turning it into a model throws.
     */
    public int errorCode = -1;
    public String errorMSG;
    public boolean isOfflineResource = false;
    public int manifestCacheType = 0; // 0 is default, 2 is prefer

    public static String TAG = "BHAManifest";

    public final String containerType = "miniapp";

    /**
     * Starts no load; a manifest built this way needs setup before any callback can fire.
     */
    public BHAManifest(Handler handler, Uri uri) {
        this.handler = handler;
        this.uri = uri;
    }

    public BHAContainerModel getContainerModel() {
        return containerModel;
    }

    public String getContainerType(){
        return containerType;
    }

    @Nullable
    public String getMatchedPackageResourceValue(String key) {
        // Null when the manifest had no package_resources object or the key is absent; otherwise
        // the entry comes back as a string.
        if (packageResources == null) {
            return null;
        }
        if (packageResources.containsKey(key)) {
            return packageResources.getString(key);
        }

        return null;
    }


    public Uri getUri() {
        return uri;
    }

    public boolean isDataPrefetchEnabled() {
        IBHAContainerConfig config = BHAGlobal.instance().containerConfig();
        // With no container config registered, prefetch is off; with one, a missing key defaults
        // to "true", so only an explicit other value disables it, and since the match is
        // case-sensitive, "TRUE" also disables it.
        return (config != null && "true".equals(config.getConfig("enable_data_prefetches", "true")));
    }



    /**
     * @description Called when the manifest is destroyed.
     */
    public void onDestroy() {

        ALog.d(TAG, "manifest destroy");
    }

    /**
     * Loading starts right here, so setManifestCallback may be called before or after the model
     * arrives; deliverCallback handles either order.
     */
    public BHAManifest(Uri uri, String appId, boolean keepModel, Handler handler, boolean preferCache) {
        this.handler = handler;
        this.keepModel = keepModel;
        this.uri = uri;
        if (preferCache) {
            manifestCacheType = 2;
        }
        loadManifest(uri, null, appId, keepModel);
    }

    /***
     * @description:Receives the parsed manifest model and notifies the callback.
     *
     * @param uri
     */
    public void onManifestCallback(@NonNull Uri uri, @Nullable BHAContainerModel model) {
        // 1.Keep the manifest model when requested.
        long now = SystemClock.uptimeMillis();
        // Only with keepModel is the config's manifestExpireTime called, and only when a config is
        // registered.
        if (keepModel) {
            this.containerModel = model;
            this.loaded = true;
            IBHAContainerConfig config = BHAGlobal.instance().containerConfig();
            if (config != null) {
                config.manifestExpireTime();
            }
        }

        // 2.Call back the listener.
        this.containerModel = model;
        this.loaded = true;
        // A callback parked by deliverCallback is fired here, receiving null when loading or
        // parsing failed.
        if (this.manifestCallback != null) {
            this.manifestCallback.onManifestDataCallback(model);
        } else {
            this.containerModel = model;
            this.loaded = true;
        }

        // 3.Obtain packageResources
        if (model != null) {
            // packageResources is only replaced for a non-null model that carries a JSON object,
            // so a failed load keeps any earlier value.
            JSONObject packageResources = model.packageResources;
            if (packageResources instanceof JSONObject) {
                this.packageResources = packageResources;
            }
        }
    }

    /**
     * @description: Sets the manifest data callback.
     *
     * @param callback
     */
    public void setManifestCallback(final IManifestDataCallback callback) {
        // The callback is always delivered on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliverCallback(callback);
        } else {
            // Posting to the handler puts delivery after any ParseEndTask already queued on it, so
            // the loaded check sees that result.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliverCallback(callback);
                }
            });
        }
    }

    /**
     * @description: Loads the manifest for the given uri.
     *
     * @param uri
     * @param appId
     */
    public void setup(Uri uri, String appId) {
        ALog.i(TAG, "[Performance] Manifest.setup for: " + uri + "\nCurrent time: " + System.currentTimeMillis());
        loadManifest(uri, appId, null, false);
    }

    /**
     * @description:Schedules the manifest load task.
     *
     * @param uri
     */
    public final void loadManifest(final Uri uri, final String cache, final String appId, final boolean keepModel) {

        // With a null uri nothing is scheduled, loaded stays false and a parked callback is never
        // called.
        if (uri == null) {
            return;
        }

        BHAThreadPoolExecutorFactory.submitScheduledTask(new ManifestLoadTask(this, uri));
    }

    /**
     * @description: Delivers the loaded model to the callback, or stores the callback until the model arrives.
     *
     * @param callback
     */
    public final void deliverCallback(IManifestDataCallback callback) {
        // If the model was already handed out with keepModel false, containerModel is null but
        // loaded is still true, so a later callback gets null instead of being parked.
        if (loaded || containerModel != null) {
            if (callback != null) {
                callback.onManifestDataCallback(containerModel);
                if (!keepModel) {
                    containerModel = null;
                }
            }
        } else {
            // A second call before the load ends replaces the first callback, so only the latest
            // one is notified.
            this.manifestCallback = callback;
        }
    }

    /**
     * @description: Callback used for manifest data.
     *
     */
    public static interface IManifestDataCallback {
        public void onManifestDataCallback(BHAContainerModel model);
    }
}
