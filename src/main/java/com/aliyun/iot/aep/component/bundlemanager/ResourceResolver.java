/*
 * Maps a resource url to a local file. It finds a registered plugin whose urlPrefix starts the
 * url, resolves the url under that plugin's path, and returns the first resolved file that exists.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.text.TextUtils;

import com.aliyun.iot.aep.component.bundlemanager.bean.PluginEntry;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

public class ResourceResolver extends BundleResolver {

    public ResourceResolver(BundleComponents manager) {
        super(manager);
    }

    @Override
    public Result resolve(String resourceUrl) {

        // A null or empty url returns 404 before any lookup.
        if (TextUtils.isEmpty(resourceUrl)) {
            return Result.failure(404, "resourceUrl is null");
        }

        for (PluginEntry entry : PluginCacheManager.getInstance().getPluginEntries().values()) {

            // A prefix match alone is not enough. If the resolved file is missing, the search
            // moves on to other entries, and 404 follows only when none has the file.
            if (resourceUrl.startsWith(entry.getUrlPrefix())) {
                String filePath = UrlUtils.resolveResourcePath(entry.getPluginPath(), resourceUrl, entry.getUrlPrefix());
                if (BundleFileUtils.fileExists(filePath)) {

                    return Result.success(filePath);
                }
            }
        }
        return Result.failure(404, "no resource");
    }


}
