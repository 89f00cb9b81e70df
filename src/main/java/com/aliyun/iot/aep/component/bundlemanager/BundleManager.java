/*
 * Process-wide facade for plugin bundles that forwards its plugin operations to the
 * PluginCacheManager singleton. init hands the context to the cache manager, which starts cache
 * initialization, and sets BundleConfig.Env. Methods without the Async suffix return the current
 * local cache result, while the Async variants deliver their result to a listener.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import android.content.Context;

import com.aliyun.iot.aep.component.bundlemanager.bean.BundleConfig;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;
import com.aliyun.iot.aep.component.bundlemanager.installer.BundleLocalInstaller;

public class BundleManager {

    public PluginCacheManager cacheManager;


    private BundleManager() {
        cacheManager = PluginCacheManager.getInstance();
    }



    /**
     * 初始化
     */
    public void init(Context context,String env){
        // 初始化插件缓存管理器
        cacheManager.init(context);
        //初始化环境
        BundleConfig.Env = env;

    }


    /**
     * 添加/下载 插件
     */
    public Result<String> addPlugin(String url) {
        return cacheManager.addPlugin(url);
    }

    public void addPluginAsync(String url, final OnResultListener<String> listener) {
        cacheManager.addPluginAsync(url, listener);
    }

    /**
     * 删除插件
     */
    public void removePlugin(String url) {
        cacheManager.removePlugin(url);
    }


    /**
     * 获取插件对应的描述表述信息
     */
    public Result<String> getPluginDescription(String url) {
        return cacheManager.getPluginDescription(url);
    }

    public void getPluginDescriptionAsync(String url, final OnResultListener listener) {
        cacheManager.getPluginDescriptionAsync(url, listener);
    }


    /**
     * 获取插件对应的资源信息
     */
    public Result<String> getResource(String resourceUrl) {
        return cacheManager.getResource(resourceUrl);
    }

    public void getResourceAsync(String resourceUrl, final OnResultListener<String> listener) {
        cacheManager.getResourceAsync(resourceUrl, listener);
    }

    /**
     * Only two services are known. Each call builds a new BundleLocalInstaller over the shared
     * components, while CacheInitService is the shared instance; any other class returns null.
     */
    public <T> T getService(Class<T> clazz) {
        if (clazz == BundleLocalInstaller.class) {
            return (T) new BundleLocalInstaller(cacheManager.getComponents());
        } else if (clazz == CacheInitService.class) {
            return (T) cacheManager.getComponents().getCacheInitService();
        } else {
            return null;
        }
    }

    public void clearAll() {
        cacheManager.clearAll();
    }

    public static BundleManager getInstance() {
        return InstanceHolder.getHolderInstance();
    }

    /**
     * Holder class: the singleton is created when this class is first loaded, such as on the first
     * getInstance call, and class initialization makes that creation thread-safe.
     */
    public static class InstanceHolder {

        public static final BundleManager INSTANCE = new BundleManager();

        public static BundleManager getHolderInstance() {
            return INSTANCE;
        }

    }
}
