/*
 * Keeps web resources in an on-disk LRU cache keyed by the MD5 of the full URL, and decides
 * whether a URL should be served from it; the built-in suffix list is "js,css,html". hitTest
 * decides whether a URL is eligible: it must not be blacklisted, must have an allowed suffix and
 * must match a pattern. saveResource writes content, and checkExistFromDisk and getResource read
 * it back, each trying getLocalResource first. The process-wide instance from getInstance owns
 * diskCache, while the suffix list, blacklist and cache size come from the container config held
 * by BHAGlobal. The two report methods send success or failure metrics to the global logger
 * handler.
 */
package com.aliyun.sdk.lighter.enhance;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.cache.disk.engine.BHADiskLruCacheManager;
import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;
import com.aliyun.sdk.lighter.utils.BHACommonUtils;
import com.aliyun.sdk.lighter.utils.BHAWorkFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BHAOfflineResourceManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes the assigned
     * reference visible to other threads.
     */
    public static volatile BHAOfflineResourceManager instance;
    
    /**
     * Stays null until initDiskCache runs; checkExistFromDisk and getResource test for null and
     * return false or null instead of touching it.
     */
    public BHADiskLruCacheManager diskCache = null;

    /**
     * 3 个静态资源
     */
    public static String urlSuffixes = "js,css,html";
    /**
     * Filled lazily by getBlackList and then kept for the life of the process; while the
     * configured value is empty it stays null and the config is read again on every call.
     */
    public static String[] blackList;

    /**
     * 资源拉取回调接口
     */
    public interface IResourceFetcher {
        String fetch(String url, Map<String, String> headers);

        String getResourceFromThirdParty(String url);
    }

    /**
     * Matches against the end of the whole URL string, so a query string hides the suffix: with
     * the default list "a.com/x.js" passes but "a.com/x.js?v=2" does not.
     */
    public static boolean hasUrlSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String suffix = getUrlSuffixConfig();
        String[] suffixArray = suffix.split(",");
        for (String s : suffixArray) {
            if (url.endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the built-in urlSuffixes when there is no container config or reading it
     * throws.
     */
    public static String getUrlSuffixConfig() {
        try {
            IBHAContainerConfig iBHAContainerConfig = BHAGlobal.instance().containerConfig();
            if (null != iBHAContainerConfig) {
                return iBHAContainerConfig.getConfig("offline_resource_url_suffix", urlSuffixes);
            }
        } catch (Throwable e) {
            ALog.e("BHAOfflineResourceManager", "Get URL suffix config failed. " + e.toString());
        }
        return urlSuffixes;
    }

    public static BHAOfflineResourceManager getInstance() {
        if (instance == null) {
            synchronized (BHAOfflineResourceManager.class) {
                if (instance == null) {
                    instance = new BHAOfflineResourceManager();
                    instance.initDiskCache();
                }
            }
        }
        return instance;
    }

    public final void initDiskCache() {
        // The size limit is applied before init() is scheduled below.
        diskCache = new BHADiskLruCacheManager(BHAGlobal.instance().context(), "offlineResources");
        diskCache.setDiskCacheSize(getDiskCacheSize());
        // init() is not called on the caller's thread but handed to a BHAWorkFlow chain set up
        // with runOnNewThread.
        BHAWorkFlow.Work.make()
                .runOnNewThread()
                .next(new BHAWorkFlow.EndAction<Void>() {
                    @Override
                    public void end(Void o) {
                        diskCache.init();
                    }
                })
                .flow();
    }

    /**
     * 检查缓存中是否存在静态资源
     */
    public boolean checkExistFromDisk(Uri uri, Map<String, String> initialHeaders, IResourceFetcher fetcher) {
        // Existence is decided by getLocalResource, which returns null, and then by the disk cache
        // under the MD5 key of the full URL, so the same path with a different query string is a
        // different entry.
        if (null == uri || diskCache == null) {
            return false;
        }
        String url = uri.toString();
        String filePath = getLocalResource(url);
        if (null != filePath) {
            return true;
        }
        String key = BHACommonUtils.getMD5CacheKey(url);
        return diskCache.checkExistFromDisk(key);
    }

    /**
     * 检查离线静态资源是否都已缓存
     */
    public boolean checkOfflineResourceCacheCompleted(ArrayList<String> offlineResourceCaches) {
        // An empty list counts as complete, and a null list throws at size(). Each entry is parsed
        // to a Uri and checked with checkExistFromDisk, stopping at the first miss.
        for (int i = 0; i < offlineResourceCaches.size(); i++) {
            String item = offlineResourceCaches.get(i);
            if (!checkExistFromDisk(Uri.parse(item), null, null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获得指定的静态资源
     */
    public String getResource(Uri uri, Map<String, String> initialHeaders, IResourceFetcher fetcher) {
        // Returns the cached content itself from getContentFromDisk, or null when the cache is
        // absent or holds nothing under the URL's MD5 key.
        if (null == uri || diskCache == null) {
            return null;
        }
        String url = uri.toString();
        String filePath = getLocalResource(url);
        if (null != filePath) {
            return filePath;
        }
        // note: 先到缓存中寻找
        String key = BHACommonUtils.getMD5CacheKey(url);
        if (diskCache.checkExistFromDisk(key)) {
            return diskCache.getContentFromDisk(key);
        }
        return null;
    }

    /**
     * Checks run in order: null URI, empty rule list, blacklist, suffix, then each non-null
     * pattern with find(), which matches anywhere in the URL. A null rules list throws at
     * isEmpty().
     */
    public boolean hitTest(Uri uri, List<Pattern> rules) {
        if (null == uri) {
            return false;
        }

        if (rules.isEmpty()) {
            return false;
        }
        String url = uri.toString();
        if (isBlacklisted(url)) {
            return false;
        }
        if (!hasUrlSuffix(url)) {
            return false;
        }
        for (int t = 0; t < rules.size(); t++) {
            Pattern rule = rules.get(t);
            if (rule != null) {
                if (rule.matcher(url).find()) {
                    Log.d("BHAOfflineResource", "Match rule " + url);
                    return true;
                }
            }
        }
        return false;
    }

    public final String getLocalResource(String url) {
        // Always null, so callers in this class go on to the disk cache.
        return null;
    }

    /**
     * Returns true once the write is handed to saveToDiskCache, even when diskCache is null and
     * nothing is stored.
     */
    public boolean saveResource(Uri uri, String content) {
        if (uri == null || content == null) {
            return false;
        }
        String key = BHACommonUtils.getMD5CacheKey(uri.toString());
        saveToDiskCache(key, content);
        return true;
    }

    /**
     * "disk_size_limit" is read in megabytes, e.g. "20" gives 20 * 1024 * 1024 = 20971520 bytes.
     * Missing, non-positive or unparsable values give 52428800 (50 MB). Values of 2048 or more
     * are capped at Integer.MAX_VALUE bytes.
     */
    public final int getDiskCacheSize() {
        try {
            IBHAContainerConfig iBHAContainerConfig = BHAGlobal.instance().containerConfig();
            if (null != iBHAContainerConfig) {
                String size = iBHAContainerConfig.getConfig("disk_size_limit", null);
                if (size != null) {
                    int s = Integer.parseInt(size);
                    if (s > 0) {
                        return (int) Math.min((long) s * 1024 * 1024, Integer.MAX_VALUE);
                    }
                }
            }
        } catch (Throwable e) {
            ALog.e("BHAOfflineResourceManager", "Can not parse orange config.");
        }
        // note: default size 50M.
        return 50 * 1024 * 1024;
    }

    public static String[] getBlackList() {
        if (blackList == null) {
            try {
                IBHAContainerConfig iBHAContainerConfig = BHAGlobal.instance().containerConfig();
                if (null != iBHAContainerConfig) {
                    String black = iBHAContainerConfig.getConfig("offline_resource_black_list", "");
                    if (!TextUtils.isEmpty(black)) {
                        // Entries are plain substrings for isBlacklisted; an empty entry, as in
                        // "a,,b", matches every URL because contains("") is true.
                        blackList = black.split(",");
                    }
                }
            } catch (Throwable e) {
                ALog.e("BHAOfflineResourceManager", "Get black list from orange fail.");
            }
        }
        return blackList;
    }

    /**
     * 将内容存到本地
     */
    public final void saveToDiskCache(String key, String content) {
        if (diskCache != null) {
            diskCache.putContentToDiskCache(key, content);
        } else {
            Log.e("BHAOfflineResource", "Cannot save web resource, for cacheDiskLru is not inited.");
        }
    }


    /**
     * 黑名单校验
     */
    public final boolean isBlacklisted(String url) {
        // Case-sensitive substring test against each blacklist entry; with no blacklist
        // configured, nothing is blocked.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String[] array = getBlackList();
        if (array != null) {
            for (String x : array) {
                if (url.contains(x)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the URL and timeCost as one JSON string under "BHA"/"offlineResource". Nothing is sent
     * when no logger handler is set, or when serialization throws or yields an empty string.
     */
    public void reportAlarmFail(String url, long timeCost, String errorCode, String errorDesc) {
        IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
        if (loggerHandler != null) {
            JSONObject paramMap = new JSONObject();
            paramMap.put("url", url);
            paramMap.put("timeCost", timeCost);
            String dimenMapResult = null;
            try {
                dimenMapResult = paramMap.toJSONString();
            } catch (Throwable t) {
                // ignore t
            }
            if (!TextUtils.isEmpty(dimenMapResult)) {
                loggerHandler.reportAlarmFail("BHA", "offlineResource", dimenMapResult, errorCode, errorDesc);
            }
        }
    }

    /**
     * Works like reportAlarmFail, but adds hitCache as "hitType" and reports success instead.
     */
    public void reportAlarmSuccess(String url, long timeCost, int hitCache) {
        IBHALoggerHandler loggerHandler = BHAGlobal.instance().loggerHandler();
        if (loggerHandler != null) {
            JSONObject paramMap = new JSONObject();
            paramMap.put("url", url);
            paramMap.put("timeCost", timeCost);
            paramMap.put("hitType", hitCache);
            String dimenMapResult = null;
            try {
                dimenMapResult = paramMap.toJSONString();
            } catch (Throwable t) {
                // ignore t
            }
            if (!TextUtils.isEmpty(dimenMapResult)) {
                loggerHandler.reportAlarmSuccess("BHA", "offlineResource", dimenMapResult);
            }
        }
    }
}
