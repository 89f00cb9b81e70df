/*
 * Two-level string cache: an Android LruCache in memory in front of an okhttp DiskLruCache under
 * the app cache directory. Every key is turned into its MD5 hex before touching either level. put
 * writes both levels, and get checks memory and then disk, copying disk hits back into memory. The
 * object helpers store values as fastjson JSON and delete an entry whose JSON fails to parse. The
 * disk cache is opened with the app versionCode, so DiskLruCache discards stored entries after an
 * app version change.
 */
package com.aliyun.alink.page.rn.router;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.internal.Util;
import okhttp3.internal.cache.DiskLruCache;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * 一个简单的键值存储类
 */
public class SimpleCache {
    /**
     * Holds a single value (index 0) per entry.
     */
    public DiskLruCache diskCache = null;

    /**
     * Uses LruCache's default size of 1 per entry, so its limit counts entries, not bytes.
     */
    public LruCache<String, String> memoryCache = null;

    /**
     * Bit flags combined with '|'; get tests each bit with '&', so a flag of 0 reads neither level
     * and returns null.
     */
    public static final int CACHE_MODEL_MEMORY = 1 << 0;
    public static final int CACHE_MODEL_FILE = 1 << 1;

    public static final int CACHE_MODEL_MEMORY_AND_FILE = CACHE_MODEL_MEMORY | CACHE_MODEL_FILE;

    public static final int CACHE_MODEL_DEFAULT = CACHE_MODEL_MEMORY_AND_FILE;

    public SimpleCache(Context context, String diskDirectoryName, long maxSize) {
        // Memory gets a quarter of maxSize as an entry count, and disk gets the full maxSize in
        // bytes. For example, maxSize 400 allows 100 memory entries and 400 disk bytes.
        this(context, diskDirectoryName, maxSize / 4, maxSize);
    }

    /**
     * 获取 缓存项
     * <p> 等效于 {@link #get(String, int)} 传入参数模式为 {@link #CACHE_MODEL_DEFAULT}</p>
     *
     * @param key 键
     * @return 缓存值
     */
    public String get(String key) {
        return get(key, CACHE_MODEL_DEFAULT);
    }

    /**
     * 获取 缓存项
     *
     * @param key             键
     * @param accessCacheFlag 访问缓存的模式
     *                        <ul>
     *                        <li>{@link #CACHE_MODEL_MEMORY}</li>
     *                        <li>{@link #CACHE_MODEL_FILE}</li>
     *                        <li>{@link #CACHE_MODEL_DEFAULT}</li>
     *                        </ul>
     * @return 缓存值
     */
    public String get(String key, int accessCacheFlag) {
        // 1.校验 key
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty");
        }

        // 对 key 进行md5操作
        key = ByteString.encodeUtf8(key).md5().hex();

        // 2.memory

        String response = null;

        // 2.1.没有内存缓存标识，则不从内存缓存中取，跳过
        boolean memoryCacheFlag = (accessCacheFlag & CACHE_MODEL_MEMORY) > 0;

        // 2.2 有内存缓存标识，则先从内存取
        if (memoryCacheFlag) {
            // 2.2.1 取到了，则直接返回
            if (!TextUtils.isEmpty(memoryCache.get(key))) {
                // An empty string in memory counts as a miss, so the disk level is tried next.
                return memoryCache.get(key);
            }

            // 2.2.2 没取到，则跳过
        }

        // 3.file
        boolean fileCacheFlag = (accessCacheFlag & CACHE_MODEL_FILE) > 0;

        if (fileCacheFlag) {
            DiskLruCache.Snapshot snapshot = null;

            try {
                snapshot = diskCache.get(key);

                if (snapshot != null) {
                    Source source = snapshot.getSource(0);

                    response = readSource(source);

                    if (response != null) {
                        // Copies a disk hit into memory so the next read is served without file
                        // access.
                        memoryCache.put(key, response);
                    }
                }
            } catch (IOException e) {
                if (snapshot != null) {
                    Util.closeQuietly(snapshot);
                }

                // Any IOException turns the whole read into null, even though the memory level was
                // already checked.
                return null;
            } finally {
                if (snapshot != null) {
                    Util.closeQuietly(snapshot);
                }
            }
        }

        return response;
    }

    public void put(String key, String value) {
        // 1.校验 key
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty");
        }

        // A null value is not stored; an earlier entry for the key stays.
        if (value == null) {
            // A null value is skipped before the key is hashed, so neither level changes.
            return;
        }

        // 对 key 进行md5操作
        key = ByteString.encodeUtf8(key).md5().hex();

        // 2.put memory
        this.memoryCache.put(key, value);

        DiskLruCache.Editor editor = null;
        BufferedSink bufferedSink = null;
        try {
            editor = diskCache.edit(key);
            Sink sink = editor.newSink(0);
            bufferedSink = Okio.buffer(sink);

            // Written with the platform default charset, the same one readSource decodes with.
            bufferedSink.writeString(value, Charset.defaultCharset());
            bufferedSink.flush();

            editor.commit();
        } catch (IOException e) {
            ALog.e("SimpleCache", "exception happens when call put:");
            e.printStackTrace();

            // Aborting drops the partial disk entry. The memory level was written first and keeps
            // the new value.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException ex) {
                    ALog.e("SimpleCache", "exception happens when call DiskLruCache.Editor.abort:");
                    ex.printStackTrace();
                }
            }
        } finally {
            Util.closeQuietly(bufferedSink);
        }
    }

    public void putWithObject(String key, Object value) {
        String message = null;

        if (value != null) {
            // A null object stays null, and put then stores nothing.
            message = JSON.toJSONString(value);
        }

        put(key, message);
    }

    public void delete(String key) {
        // 1.校验 key
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not be empty");
        }

        // 对 key 进行md5操作
        key = ByteString.encodeUtf8(key).md5().hex();

        this.memoryCache.remove(key);

        try {
            // Removes from both levels; a disk IOException is printed, and the memory removal
            // still stands.
            diskCache.remove(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        memoryCache.evictAll();

        try {
            diskCache.evictAll();
        } catch (IOException e) {
            ALog.e("SimpleCache", "exception happens when call diskLruCache.evictAll()");
            e.printStackTrace();
        }
    }

    public SimpleCache(Context context, String diskDirectoryName, long maximumMemorySize, long maximumDiskSize) {
        // 1.判断 maximumMemorySize 是不是超过了 int 的范围
        if (maximumMemorySize > Integer.MAX_VALUE) {
            // LruCache takes an int size, so larger limits are rejected before the cast below.
            throw new IllegalArgumentException("invalid maxMemorySize : " + maximumDiskSize);
        }

        // Fallback version 1 is used if the app's own package info cannot be read.
        int versionCode = 1;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.memoryCache = new LruCache<String, String>((int) maximumMemorySize);

        // The trailing 1 is the value count per entry, matching index 0 in getSource and newSink.
        this.diskCache = DiskLruCache.create(FileSystem.SYSTEM, new File(context.getCacheDir(), diskDirectoryName), versionCode, 1, maximumDiskSize);
    }

    /**
     * Reads the whole source as a string and always closes it. Any read error yields null instead
     * of throwing.
     */
    public final String readSource(Source source) {
        String response = null;

        BufferedSource bufferedSource = null;

        try {
            bufferedSource = Okio.buffer(source);
            response = bufferedSource.readString(Charset.defaultCharset());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            Util.closeQuietly(bufferedSource);
        }

        return response;
    }

    /**
     * 获取缓存项并解析为指定类型，解析失败时删除该缓存项
     */
    public <T> T get(String key, Class<T> tClass) {
        String json = get(key);

        T object = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                object = JSON.parseObject(json, tClass);
            } catch (Exception ex) {
                // Deleting a value that fails to parse makes later reads of this key return null
                // rather than fail again.
                delete(key);
            }
        }

        return object;
    }

    /**
     * Like get(String, Class) but limited to the given cache levels. A parse failure still deletes
     * the key from both levels.
     */
    public <T> T get(String key, int flag, Class<T> tClass) {
        String json = get(key, flag);

        T object = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                object = JSON.parseObject(json, tClass);
            } catch (Exception ex) {
                delete(key);
            }
        }

        return object;
    }
}
