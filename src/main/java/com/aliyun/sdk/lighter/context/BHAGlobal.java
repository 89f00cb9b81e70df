package com.aliyun.sdk.lighter.context;

import android.content.Context;
import android.os.Handler;

import com.aliyun.sdk.lighter.bridge.BHAPluginManager;
import com.aliyun.sdk.lighter.bridge.caller.BHAJSBridgeCall;
import com.aliyun.sdk.lighter.context.adaptor.BHAAdaptor;
import com.aliyun.sdk.lighter.context.adaptor.BHAContainerAdaptor;
import com.aliyun.sdk.lighter.context.adaptor.BHAContainerConfigAdaptor;
import com.aliyun.sdk.lighter.context.adaptor.BHAPrefetchDataAdaptor;
import com.aliyun.sdk.lighter.protocol.IBHAAssetsHandler;
import com.aliyun.sdk.lighter.protocol.IBHAConfig;
import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;
import com.aliyun.sdk.lighter.protocol.IBHAImageLoader;
import com.aliyun.sdk.lighter.protocol.IBHALogHandler;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;
import com.aliyun.sdk.lighter.protocol.IBHAMonitor;
import com.aliyun.sdk.lighter.protocol.IBHAMonitorHandler;
import com.aliyun.sdk.lighter.protocol.IBHANetworkHandler;
import com.aliyun.sdk.lighter.protocol.IBHAToastUtils;
import com.aliyun.sdk.lighter.runtime.IBHAContainerHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The type Bha global.
 */
public class BHAGlobal {

    /**
     * The constant BUILD_VERSION.
     */
    public static final String BUILD_VERSION = "1.0.0";

    /**
     * AtomicBoolean makes a flag set on one thread visible to reads on any other thread.
     */
    public AtomicBoolean inited = new AtomicBoolean(false);

    public Context context;

    public BHAAdaptor adapter;

    public IBHAMonitor monitor;

    public Handler handler;

    /**
     * Instance bha global.
     *
     * @return the bha global
     */
    public static BHAGlobal instance() {
        // The instance is created when InstanceHolder is first initialized. JVM class
        // initialization runs once and is thread-safe, so every caller gets the same object
        // without locking.
        return BHAGlobal.InstanceHolder.getInstance();
    }

    /**
     * Setup.
     */
    public static void setup() {
        // This is static and works on a registry, not on this instance, so it can run before any
        // adapter or context is set.
        BHAPluginManager.registerPlugin("BHAWebViewBridgeCall", BHAJSBridgeCall.class);
    }

    /**
     * Adapter bha adaptor.
     *
     * @return the bha adaptor
     */
    public BHAAdaptor adapter() {
        return adapter;
    }

    /**
     * Assets handler class.
     *
     * @return the class
     */
    public Class<IBHAAssetsHandler> assetsHandlerClazz() {
        // Every adapter-backed accessor here returns null until setAdapter has been called, so
        // callers must handle null even when inited() is true.
        if (adapter != null) {
            return adapter.getAssetsHandlerClazz();
        }
        return null;
    }

    /**
     * Config handler.
     *
     * @return the bha configuration
     */
    public IBHAConfig configHandler() {
        if (adapter != null) {
            return adapter.getConfigHanlder();
        }
        return null;
    }

    /**
     * Container adapter.
     *
     * @return the bha container adaptor
     */
    public BHAContainerAdaptor containerAdapter() {
        if (adapter != null) {
            return adapter.getContainerAdaptor();
        }
        return null;
    }

    /**
     * Container config.
     *
     * @return the bha container configuration
     */
    public IBHAContainerConfig containerConfig() {
        // The config is reached in two steps, and either step may yield null.
        if (containerConfigAdaptor() != null) {
            return containerConfigAdaptor().getConfig();
        }
        return null;
    }

    /**
     * Container config adaptor.
     *
     * @return the bha container config adaptor
     */
    public BHAContainerConfigAdaptor containerConfigAdaptor() {
        if (adapter != null) {
            return adapter.getContainerConfigAdaptor();
        }
        return null;
    }


    /**
     * Container handler.
     *
     * @return the bha container handler
     */
    public IBHAContainerHandler containerHandler() {
        if (adapter != null) {
            return adapter.getContainerHandler();
        }
        return null;
    }

    /**
     * Context.
     *
     * @return the context
     */
    public Context context() {
        return context;
    }


    /**
     * Handler handler.
     *
     * @return the handler
     */
    public Handler handler() {
        return handler;
    }

    /**
     * Image loader.
     *
     * @return the bha image loader
     */
    public IBHAImageLoader imageLoader() {
        if (adapter != null) {
            return adapter.getImageLoader();
        }
        return null;
    }

    /**
     * Inited boolean.
     *
     * @return the boolean
     */
    public boolean inited() {
        // This reflects only what setInited last stored. Nothing in this class sets it on its own.
        return inited.get();
    }

    /**
     * Log handler.
     *
     * @return the bha log handler
     */
    public IBHALogHandler logHandler() {
        if (adapter != null) {
            return adapter.getLogHandler();
        }
        return null;
    }

    /**
     * Logger handler.
     *
     * @return the bha logger handler
     */
    public IBHALoggerHandler loggerHandler() {
        if (adapter != null) {
            return adapter.getLoggerHandler();
        }
        return null;
    }

    /**
     * Monitor.
     *
     * @return the bha monitor
     */
    public IBHAMonitor monitor() {
        // A monitor from the adapter takes precedence, and the monitor field is used only when the
        // adapter is absent or provides none.
        return  adapter != null && adapter.getMonitor() != null ? adapter.getMonitor() : monitor;
    }

    /**
     * Network handler.
     *
     * @return the bha network handler
     */
    public IBHANetworkHandler networkHandler() {
        if (adapter != null) {
            return adapter.getNetworkHandler();
        }
        return null;
    }

    /**
     * Prefetch data adapter.
     *
     * @return the bha prefetch data adaptor
     */
    public BHAPrefetchDataAdaptor prefetchDataAdapter() {
        if (adapter != null) {
            return adapter.getPrefetchDataAdapter();
        }
        return null;
    }

    /**
     * Prefetch data monitor.
     *
     * @return the prefetch data monitor handler
     */
    public IBHAMonitorHandler prefetchDataMonitor() {
        // This goes through monitor(), so it follows the same adapter-first fallback.
        if (monitor() != null) {
            return monitor().getPrefetchDataMonitor();
        }
        return null;
    }

    /**
     * Res cache monitor.
     *
     * @return the bha res cache monitor
     */
    public IBHAMonitorHandler resCacheMonitor() {
        if (monitor() != null) {
            return monitor().getResCacheMonitor();
        }
        return null;
    }

    /**
     * Sets adapter.
     *
     * @param adapter the adapter
     */
    public void setAdapter(BHAAdaptor adapter) {
        this.adapter = adapter;
    }

    /**
     * Sets context.
     *
     * @param context the context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets inited.
     *
     * @param inited the inited
     */
    public void setInited(boolean inited) {
        this.inited.set(inited);
    }

    public IBHAToastUtils toastUtils() {
        if (adapter != null) {
            return adapter.getToastUtils();
        }
        return null;
    }


    /**
     * This class is public and so is its field, which means BHAGlobal.InstanceHolder.instance is
     * also a valid path to the same singleton.
     */
    public static final class InstanceHolder {
        public static final BHAGlobal instance = new BHAGlobal();

        public static BHAGlobal getInstance() {
            return InstanceHolder.instance;
        }
    }
}
