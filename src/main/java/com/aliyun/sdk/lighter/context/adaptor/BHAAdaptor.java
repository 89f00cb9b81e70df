/*
 * Holds the host-supplied services the SDK reads through getters: monitor, network, two kinds of
 * log handler, toast, config, image loader, container adaptors, prefetch adaptor, environment
 * options and an assets handler class. The nested Builder writes straight into one instance and
 * build() returns that same object. The config handler, container config adaptor, package resource
 * handler and container handler also have setters on the built object. Any field never set stays
 * null, so readers have to null-check what they fetch.
 */
package com.aliyun.sdk.lighter.context.adaptor;

import com.aliyun.sdk.lighter.protocol.IBHAConfig;
import com.aliyun.sdk.lighter.protocol.IBHAImageLoader;
import com.aliyun.sdk.lighter.protocol.IBHALogHandler;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;
import com.aliyun.sdk.lighter.protocol.IBHAMonitor;
import com.aliyun.sdk.lighter.protocol.IBHANetworkHandler;
import com.aliyun.sdk.lighter.protocol.IBHAPackageResourceHandler;
import com.aliyun.sdk.lighter.protocol.IBHAToastUtils;
import com.aliyun.sdk.lighter.runtime.IBHAContainerHandler;

import java.util.Map;

public class BHAAdaptor {
    private IBHAMonitor monitor;

    public IBHALoggerHandler getLoggerHandler() {
        return loggerHandler;
    }

    /**
     * Distinct from logHandler: this IBHALoggerHandler is only written by
     * Builder.setBHALoggerHandler, while logHandler comes from Builder.setLogHandler.
     */
    private IBHALoggerHandler loggerHandler;
    private IBHANetworkHandler networkHandler;
    private IBHAContainerHandler containerHandler;
    private IBHALogHandler logHandler;
    private IBHAToastUtils toastUtils;
    private IBHAConfig configHandler;

    private IBHAPackageResourceHandler packageResourceHandler;
    /**
     * Stored by reference as passed to setBHAEnvironmentOptions, so later changes to the caller's
     * map are visible here.
     */
    private Map<String, String> envOptions;
    private IBHAImageLoader imageLoader;
    private BHAContainerAdaptor containerAdaptor;
    private BHAContainerConfigAdaptor containerConfigAdaptor;
    /**
     * A Class rather than an instance, so whoever uses it must create the handler object itself.
     */
    private Class assetsHandlerClazz;
    private BHAPrefetchDataAdaptor prefetchDataAdapter;

    public IBHAConfig getConfigHanlder() {
        return configHandler;
    }

    /**
     * Overwrites whatever Builder.setConfigHandler stored; both write the same field.
     */
    public void setConfigHanlder(IBHAConfig configHandler) {
        this.configHandler = configHandler;
    }

    public BHAContainerConfigAdaptor getContainerConfigAdaptor() {
        return containerConfigAdaptor;
    }

    /**
     * The Builder has no setter for this field, so it stays null until this is called on the built
     * object.
     */
    public void setContainerConfigAdaptor(BHAContainerConfigAdaptor containerConfigAdaptor) {
        this.containerConfigAdaptor = containerConfigAdaptor;
    }

    public IBHAPackageResourceHandler getPackageResourceHandler() {
        return packageResourceHandler;
    }

    /**
     * Like the container config adaptor, this can only be set after build().
     */
    public void setPackageResourceHandler(IBHAPackageResourceHandler packageResourceHandler) {
        this.packageResourceHandler = packageResourceHandler;
    }

    public IBHAContainerHandler getContainerHandler() {
        return containerHandler;
    }

    /**
     * The only writer of containerHandler; the Builder cannot set it.
     */
    public void setTabContainerHandler(IBHAContainerHandler containerHandler) {
        this.containerHandler = containerHandler;
    }

    public IBHANetworkHandler getNetworkHandler() {
        return networkHandler;
    }

    public IBHAToastUtils getToastUtils() {
        return toastUtils;
    }

    public void setToastUtils(IBHAToastUtils toastUtils) {
        this.toastUtils = toastUtils;
    }

    public BHAContainerAdaptor getContainerAdaptor() {
        return containerAdaptor;
    }

    public IBHALogHandler getLogHandler() {
        return logHandler;
    }

    public Map<String, String> getEnvOptions() {
        return envOptions;
    }

    public IBHAImageLoader getImageLoader() {
        return imageLoader;
    }

    public Class getAssetsHandlerClazz() {
        return assetsHandlerClazz;
    }


    public IBHAMonitor getMonitor() {
        return monitor;
    }

    public BHAPrefetchDataAdaptor getPrefetchDataAdapter() {
        return prefetchDataAdapter;
    }

    public static class Builder {
        /**
         * Created once in the constructor and mutated by every setter, so calling a setter after
         * build() still changes the adaptor already returned.
         */
        private BHAAdaptor adaptor;

        public Builder() {
            adaptor = new BHAAdaptor();
        }

        public Builder setMonitorHandler(IBHAMonitor monitor) {
            adaptor.monitor = monitor;
            return this;
        }

        public Builder setAssetsHandler(Class assetsHandlerClazz) {
            adaptor.assetsHandlerClazz = assetsHandlerClazz;
            return this;
        }

        public Builder setNetworkHandler(IBHANetworkHandler networkHandler) {
            adaptor.networkHandler = networkHandler;
            return this;
        }


        public Builder setBHALoggerHandler(IBHALoggerHandler logHandler) {
            adaptor.loggerHandler = logHandler;
            return this;
        }

        public Builder setPrefetchDataAdapter(BHAPrefetchDataAdaptor adapter) {
            adaptor.prefetchDataAdapter = adapter;
            return this;
        }

        public Builder setLogHandler(IBHALogHandler logHandler) {
            adaptor.logHandler = logHandler;
            return this;
        }

        public Builder setImageLoader(IBHAImageLoader imageLoader) {
            adaptor.imageLoader = imageLoader;
            return this;
        }

        public Builder setToastUtils(IBHAToastUtils toastUtils) {
            adaptor.toastUtils = toastUtils;
            return this;
        }

        public Builder setConfigHandler(IBHAConfig configHandler) {
            adaptor.configHandler = configHandler;
            return this;
        }

        public Builder setContainerAdapter(BHAContainerAdaptor containerAdapter) {
            adaptor.containerAdaptor = containerAdapter;
            return this;
        }

        public Builder setBHAEnvironmentOptions(Map<String, String> options) {
            adaptor.envOptions = options;
            return this;
        }

        /**
         * No validation or copy: repeated calls return the same instance, with unset fields left
         * null.
         */
        public BHAAdaptor build() {
            return adaptor;
        }
    }
}
