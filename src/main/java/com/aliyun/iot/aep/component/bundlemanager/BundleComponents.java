/*
 * Holds the shared collaborators of the bundle manager, creating each one lazily on first request
 * and then returning the same instance. Every created object receives this holder, so the
 * collaborators can reach each other through it. Resolvers are cached per class in a map, and
 * syncLatch is the readiness signal the cache manager waits on before serving queries.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BundleComponents {

    public Map<Class<? extends BundleResolver>, BundleResolver> components;
    public volatile BundleInstaller loader;
    public BundleExtractor store;
    public BundleInstaller2 installer;
    public CacheInitService initService;
    public FutureResult syncLatch = new FutureResult<>();

    public BundleComponents() {
        components = new ConcurrentHashMap<Class<? extends BundleResolver>, BundleResolver>(4);
    }

    /**
     * Uses double-checked creation. getLoader, getInstaller and getStore all lock on
     * BundleInstaller.class, so they serialize with each other, while getCacheInitService uses its
     * own lock.
     */
    public BundleInstaller getLoader() {
        if (loader == null) {
            synchronized (BundleInstaller.class) {
                if (loader == null) {
                    loader = new PluginInstaller(this);
                }
            }
        }
        return loader;
    }

    public BundleInstaller2 getInstaller() {
        if (installer == null) {
            synchronized (BundleInstaller.class) {
                if (installer == null) {
                    installer = new DefaultBundleValidator(this);
                }
            }
        }
        return installer;
    }

    public BundleExtractor getStore() {
        if (store == null) {
            synchronized (BundleInstaller.class) {
                if (store == null) {
                    store = new ZipBundleExtractor(this);
                }
            }
        }
        return store;
    }

    public CacheInitService getCacheInitService() {
        if (initService == null) {
            synchronized (CacheInitService.class) {
                if (initService == null) {
                    initService = new CacheInitService(this);
                }
            }
        }
        return initService;
    }

    public FutureResult getSyncLatch() {
        return this.syncLatch;
    }

    /**
     * Locks on the class object, so two threads asking for the same class get a single instance.
     * Any class other than the three known resolvers gets an UnimplementedCacheResolver, which is
     * then cached under that class too.
     */
    public BundleResolver getComponent(Class<? extends BundleResolver> clazz) {
        BundleResolver component = null;
        synchronized (clazz) {
            component = components.get(clazz);
            if (component == null) {
                if (clazz == CacheResolver.class) {
                    component = new CacheResolver(this);
                } else if (clazz == DescriptionResolver.class) {
                    component = new DescriptionResolver(this);
                } else if (clazz == ResourceResolver.class) {
                    component = new ResourceResolver(this);
                } else {
                    component = new UnimplementedCacheResolver(this);
                }
                components.put(clazz, component);
            }
            return component;
        }
    }
}
