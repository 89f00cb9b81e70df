/*
 * Keeps a process-wide registry of loaded manifests keyed by each manifest's hash code, and turns
 * offline app resource URLs into the address of that app's manifest.json. loadManifest stores a
 * manifest and returns its hash; callers later pass that hash to getManifest and onDestroy.
 * fetchManifest reports the request to the logger when one is set, then makes a synchronous
 * network request for the derived manifest address.
 */
package com.aliyun.sdk.lighter.runtime;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.UiThread;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;

import java.util.HashMap;
import java.util.Map;

public class BHAManifestManager {

    public final Map<Integer, BHAManifest> manifests = new HashMap<>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read and written in getInstance with double-checked locking; volatile makes sure other
     * threads see a fully built instance.
     */
    public static volatile BHAManifestManager sInstance;

    public static BHAManifestManager getInstance() {
        if (sInstance == null) {
            synchronized (BHAManifestManager.class) {
                if (sInstance == null) {
                    sInstance = new BHAManifestManager();
                }
            }
        }
        return sInstance;
    }

    public static String fetchManifest(Uri manifestUrl) {
        if (manifestUrl == null) {
            return null;
        }
        String url = manifestUrl.toString();

        if (BHAGlobal.instance() != null) {
            IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
            if (loggerHandler != null) {
                JSONObject extra = new JSONObject();
                extra.put("url", url);
                loggerHandler.reportAlarmSuccess("BHA", "manifestRequest", extra.toJSONString());
            }
        }

        Uri uri = parseManifestUri(manifestUrl);
        JSONObject request = new JSONObject();
        // The request url is null when the path does not match the offline app pattern.
        request.put("url", uri != null ? uri.toString() : null);
        return BHAGlobal.instance().networkHandler().syncRequest(request);
    }

    public static Uri parseManifestUri(Uri manifestUrl) {
        String url = manifestUrl.toString();
        String path = manifestUrl.getPath();
        String manifestUrlStr = null;
        // Example: a URL whose path is /offlineapp/k/v/source/a.js gives the appKey k and becomes
        // the same URL cut after k, plus /manifest.json. The appKey is the first path segment
        // after offlineapp.
        if (path.contains("offlineapp") && path.contains("source")) {
            String pathS1 = path.replaceFirst("offlineapp", "#############");
            String pathS2 = pathS1.replaceFirst("source", "#############");
            String[] splits = pathS2.split("#############");
            // Three pieces means one marker was found for each word.
            if (splits.length == 3) {
                String[] pathSplits = splits[1].split("\\/");
                if (pathSplits.length > 1) {
                    String appKey = pathSplits[1];
                    // The cut is made in the raw URL string so its scheme, host and encoding stay
                    // as they are. The search starts at the path so a match in the host is not
                    // used.
                    int pathStart = url.indexOf(manifestUrl.getEncodedPath());
                    int keyStart = url.indexOf(appKey, url.indexOf("offlineapp", pathStart));
                    String mainfestUrlS1 = url.substring(0, keyStart + appKey.length());
                    manifestUrlStr = mainfestUrlS1.concat("/manifest.json");
                }
            }
        }

        if (manifestUrlStr != null) {
            return Uri.parse(manifestUrlStr);
        }
        return null;
    }

    public BHAManifest getManifest(int manifestHash) {
        return manifests.get(manifestHash);
    }

    /**
     * Loads the manifest for the given uri.
     *
     * @param manifestUrl the uri for the manifest.
     * @return a hash identifying the manifest, or 0 when the uri is null.
     */
    @UiThread
    public int loadManifest(Uri manifestUrl, String openType) {
        return loadManifest(manifestUrl, openType, false);
    }

    public int loadManifest(Uri manifestUrl, String openType, boolean isForceLoad) {
        if (manifestUrl != null) {
            BHAManifestCacheManager mm = BHAManifestCacheManager.getInstance();
            if (mm != null) {
                // The cache is looked up by the derived manifest address, not by the given URL.
                String content = mm.getValidCachedContent(parseManifestUri(manifestUrl));
                if (content != null) {
                    // Cached content is given to setup directly, so no manifest request is made
                    // here.
                    BHAManifest m = new BHAManifest(mainHandler, manifestUrl);
                    m.setup(manifestUrl, content);
                    int hash = m.hashCode();
                    manifests.put(hash, m);

                    return hash;
                }
            }

            // Used when there is no cache manager or no valid cached content.
            BHAManifest m = new BHAManifest(manifestUrl, openType, false,
                            mainHandler, false);
            int hash = m.hashCode();
            manifests.put(hash, m);

            return hash;
        }
        // Zero is returned only for a null uri.
        return 0;
    }

    public void onDestroy(int hash) {
        // Removing first means a second call with the same hash does nothing.
        BHAManifest manifest = manifests.remove(hash);
        if (manifest != null) {
            manifest.onDestroy();
        }
    }

}
