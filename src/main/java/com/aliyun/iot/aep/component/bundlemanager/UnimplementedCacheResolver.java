/*
 * A placeholder resolver whose resolve fails with code 404 for any url it is given.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

/**
 * 无实现的cache处理器
 */
public class UnimplementedCacheResolver extends BundleResolver {
    public UnimplementedCacheResolver(BundleComponents manager) {
        super(manager);
    }

    @Override
    public Result resolve(String bundleName) {
        return Result.failure(404, "CacheProvider not Implementation");
    }
}
