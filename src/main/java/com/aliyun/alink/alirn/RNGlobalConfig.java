/*
 * Holds process-wide React Native settings in three static holders, created once when the class
 * loads: the cache, extra business ReactPackages and the launch options factory. The static
 * setters forward to those holders and ignore null, so passing null never clears a value that was
 * set before.
 */
package com.aliyun.alink.alirn;

import com.aliyun.alink.alirn.cache.Cache;
import com.aliyun.alink.alirn.cache.CacheHolder;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;
import com.aliyun.alink.alirn.launch.LaunchOptionsFactoryHolder;
import com.aliyun.alink.alirn.rnpackage.biz.BizPackageHolder;
import com.facebook.react.ReactPackage;

public class RNGlobalConfig {
    /**
     * These fields are public and not final, so code can also replace a holder directly and skip
     * the null checks in the setters below.
     */
    public static CacheHolder cacheHolder;
    public static BizPackageHolder bizPackageHolder;
    public static LaunchOptionsFactoryHolder launchOptionsFactoryHolder;

    static {
        cacheHolder = new CacheHolder();
        bizPackageHolder = new BizPackageHolder();
        launchOptionsFactoryHolder = new LaunchOptionsFactoryHolder();
    }

    public static CacheHolder getCacheHolder() {
        return cacheHolder;
    }

    public static BizPackageHolder getBizPackageHolder() {
        return bizPackageHolder;
    }

    public static LaunchOptionsFactoryHolder getLaunchOptionsFactoryHolder() {
        return launchOptionsFactoryHolder;
    }

    public static void setCache(Cache cache) {
        if (cache == null) {
            return;
        }
        cacheHolder.setCache(cache);
    }

    public static void setLaunchOptionsFactory(LaunchOptionsFactory factory) {
        if (factory == null) {
            return;
        }
        launchOptionsFactoryHolder.setLaunchOptionsFactory(factory);
    }

    public static void addBizPackage(ReactPackage pack) {
        if (pack == null) {
            return;
        }
        bizPackageHolder.addPackage(pack);
    }
}
