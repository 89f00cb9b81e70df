package com.aliyun.iot.aep.component.bundlemanager;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks the URLs of plugin bundles.
 */
public class UrlUtils {

    /**
     * An http(s) or file URL with a host or path.
     */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return !TextUtils.isEmpty(uri.getHost());
        }
        return "file".equalsIgnoreCase(scheme) && !TextUtils.isEmpty(uri.getPath());
    }

    /**
     * One key per plugin: the URL without its query and fragment, without a trailing slash.
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String normalized = url.trim();
        int cut = normalized.indexOf('#');
        if (cut >= 0) {
            normalized = normalized.substring(0, cut);
        }
        cut = normalized.indexOf('?');
        if (cut >= 0) {
            normalized = normalized.substring(0, cut);
        }
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * The file of a plugin's resource: its URL past the plugin's URL prefix (without query or
     * fragment), under the folder the plugin was unpacked into.
     */
    public static String resolveResourcePath(String pluginPath, String resourceUrl, String urlPrefix) {
        String relative = normalizeUrl(resourceUrl);
        if (!TextUtils.isEmpty(urlPrefix) && relative.startsWith(urlPrefix)) {
            relative = relative.substring(urlPrefix.length());
        }
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return new java.io.File(pluginPath, relative).getAbsolutePath();
    }
}
