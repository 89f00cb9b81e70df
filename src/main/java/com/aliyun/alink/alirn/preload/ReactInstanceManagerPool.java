/*
 * Keeps a small pool of preloaded React instance managers built on the default JS SDK, so a page
 * can take a ready instance instead of waiting for a build. initialize stores the settings and,
 * after a one-second delay on the main thread, queries the SDK list, and a successful query starts
 * the first preload build. All builds go through one InstanceBuilder, and each result reaches a
 * BuildRequestListener, which hands the instance to a waiting caller or parks it in readyWrappers.
 * It then starts the next queued request or tops the pool back up to instanceNumber. readyWrappers
 * and waitingRequests are plain lists shared by the request methods and the build callbacks, and
 * trimMemory pauses automatic refills for 30 seconds.
 */
package com.aliyun.alink.alirn.preload;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.aliyun.alink.alirn.RNGlobalConfig;
import com.aliyun.alink.alirn.log.RNLogHolder;
import com.aliyun.alink.alirn.performancetrack.StateTracker;
import com.aliyun.alink.alirn.preload.wrapper.OnReactInstanceReadyListener;
import com.aliyun.alink.alirn.preload.wrapper.ReactInstanceManagerWrapper;
import com.aliyun.alink.sdk.alirn.InstanceBuilder;
import com.aliyun.alink.sdk.alirn.StackTraceUtil;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.sdk.tools.Monitor;
import com.facebook.react.bridge.UiThreadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 预加载{@link com.facebook.react.ReactInstanceManager}
 */
public class ReactInstanceManagerPool {

    /**
     * Result codes for build callbacks; of these, only CODE_UNKNOWN is compared here, and a
     * failure carrying it has its message and stack sent to the preload state tracker.
     */
    public static final int CODE_SUCCESS = 0,
            CODE_ERROR_NO_NETWORK = 1,
            CODE_ERROR_DOWNLOAD = 2,
            CODE_ERROR_TIMEOUT = 3,
            CODE_ERROR_JS = 4,
            CODE_UNKNOWN = 100;

    /**
     * Set once by a successful initialize; a second initialize is ignored, and the request methods
     * and trimMemory return early until it is set.
     */
    private volatile boolean initialized = false;

    private Application application;
    private String pluginEnv;
    /**
     * Target size of the ready pool, from 0 to 3; every automatic build requires
     * readyWrappers.size() < instanceNumber, so 0 turns preloading off.
     */
    private volatile int instanceNumber;

    /**
     * Uptime of the last trimMemory call, read by isRecentlyTrimmed to hold back refills.
     */
    private volatile long lastTrimTime = 0;

    /**
     * Single builder; its isBuilding state decides whether a new request builds now or waits in
     * waitingRequests.
     */
    private InstanceBuilder instanceBuilder;

    /**
     * Optional observer, called from BuildRequestListener after a build; on success it is skipped
     * when a queued request was started instead.
     */
    private BuildCompletionListener buildCompletionListener;

    private JSSDKManager.QueryCallback sdkListCallback = new JSSDKManager.QueryCallback() {
        @Override
        public void onQuerySucceeded() {

            // The default SDK is looked up only once the list query succeeds, so nothing is
            // preloaded if instanceNumber is 0 or no default SDK exists.
            String jssdk = JSSDKManager.getInstance(application).findDefaultSDK();
            //1.预加载实例
            if (0 < instanceNumber && !TextUtils.isEmpty(jssdk)) {

                // A listener with no userListener marks this as a preload, so its result goes into
                // readyWrappers and starts the refill chain.
                instanceBuilder.build(jssdk, null, new BuildRequestListener());

                Map<String, String> detail = new HashMap<>();
                detail.put("message", String.format(Locale.US, "load base package"));
                Monitor.d("BoneBaseDetailCreate", detail);
            }
        }

        // Query failures are only logged and not retried, so no preload happens until a caller's
        // request starts a build.
        @Override
        public void onQueryFailed(int errorCode, String errorMessage, String detail) {
            RNLogHolder.e("ReactInstanceManagerPool", "failed to request sdk list, code=" + errorCode + ", message=" + errorMessage);
        }

        @Override
        public void onQueryError(Exception e) {
            RNLogHolder.e("ReactInstanceManagerPool", "exception happen when request sdk list");
            e.printStackTrace();
        }
    };

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static ReactInstanceManagerPool instance;

    /**
     * Built instances waiting for a taker; each is checked for availability and base JS match when
     * taken.
     */
    private List<ReactInstanceManagerWrapper> readyWrappers = new LinkedList<>();
    /**
     * Caller requests that arrived while the builder was busy; they are started first in, first
     * out, one per finished BuildRequestListener build.
     */
    private List<BuildRequestListener> waitingRequests = new LinkedList<>();

    public static ReactInstanceManagerPool getInstance() {
        if (null == instance) {
            instance = new ReactInstanceManagerPool();
        }

        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public String getPluginEnv() {
        return pluginEnv;
    }

    /**
     * 初始化预加载环境
     *
     * @param context               需要是Application实例
     * @param env                   alirn的运行环境
     * @param activeInstanceNumbers 激活的实例数量，范围是0到3
     */
    public void initialize(final Application context, String env, final int activeInstanceNumbers) {
        if (initialized) {
            RNLogHolder.e("ReactInstanceManagerPool", "has initialized react instance pool");
            return;
        }

        if (null == context) {
            RNLogHolder.e("ReactInstanceManagerPool", "initialize without context");
            return;
        }

        // The range 0 to 3 is inclusive; an out-of-range value returns before initialized is set,
        // so initialize can be called again.
        if (0 > activeInstanceNumbers || 3 < activeInstanceNumbers) {
            RNLogHolder.e("ReactInstanceManagerPool", "initialize with invalid active instance number");
            return;
        }

        if (TextUtils.isEmpty(env))
            env = "release";

        RNLogHolder.d("ReactInstanceManagerPool", "initialize with pluginEnv =" + env + ", instanceNumber=" + activeInstanceNumbers);

        initialized = true;

        application = context;
        pluginEnv = env;
        instanceNumber = activeInstanceNumbers;

        // Called only for its effect; the returned cache is discarded.
        RNGlobalConfig.getCacheHolder().getCache();

        instanceBuilder = new InstanceBuilder(context);

        // The SDK query runs 1000 ms later on the main thread handler, so the query callback and
        // the first build start from there.
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JSSDKManager.getInstance(context).queryJSSDKList(context, sdkListCallback);
            }
        }, 1000);
    }

    public boolean isEnable() {
        return initialized;
    }

    public void setBuildCompletionListener(BuildCompletionListener listener) {
        this.buildCompletionListener = listener;
    }

    /**
     * 用默认的JS SDK创建一个实例并放入就绪队列，正在创建或就绪队列已满时回调失败
     *
     * @param bundleName 为空时不创建
     * @param uuid       未使用
     * @param listener   回调，可以为null
     */
    public void createReactInstanceManagerAsync(String bundleName, String uuid, final OnReactInstanceReadyListener listener) {
        if (!initialized) {
            if (null != listener) {
                listener.onFailed(400, "not initialize", new IllegalStateException("initialize first"));
            }
            RNLogHolder.e("ReactInstanceManagerPool", "getReactInstanceManagerWrapperAsync can not be invoke, initialize first");
            return;
        }

        // The build needs a non-empty bundleName, a pool below instanceNumber and an idle builder;
        // any unmet condition, including an empty name or a full pool, reports code 400 with the
        // "instance is building" message.
        if (!TextUtils.isEmpty(bundleName) && readyWrappers.size() < instanceNumber && !instanceBuilder.isBuilding()) {
            // The build uses the default SDK; bundleName only decides whether to build at all.
            instanceBuilder.build(JSSDKManager.getInstance(application).findDefaultSDK(), null, new OnReactInstanceReadyListener() {
                @Override
                public void onFailed(int errorCode, String errorMsg, Exception e) {
                    if (null != listener) {
                        listener.onFailed(errorCode, errorMsg, e);
                    }
                }

                @Override
                public void onReady(ReactInstanceManagerWrapper wrapper) {
                    // The new wrapper is added to the pool and also handed to the listener; this
                    // listener neither starts waitingRequests nor notifies
                    // buildCompletionListener.
                    readyWrappers.add(wrapper);
                    if (null != listener) {
                        listener.onReady(wrapper);
                    }
                }
            });
        } else if (null != listener) {
            listener.onFailed(400, "instance is building", new IllegalStateException("is building"));
        }
    }

    /**
     * 申请一个预加载实例
     * <p>
     * 注意：必须在UI线程调用，否则会抛出异常
     *
     * @param baseJs 需要匹配的base js
     * @param uuid   未使用
     * @return 预加载实例，没有可用的则返回null
     */
    public ReactInstanceManagerWrapper getReactInstanceManagerWrapper(String baseJs, String uuid) {

        // Throws when called off the UI thread; the pool and the builder are changed here.
        UiThreadUtil.assertOnUiThread();

        RNLogHolder.d("ReactInstanceManagerPool", "getReactInstanceManagerWrapper enter:");

        if (!initialized) {
            RNLogHolder.e("ReactInstanceManagerPool", "ReactInstanceManagerWrapper can not be invoke, initialize first");
            return null;
        }

        ReactInstanceManagerWrapper availableWrapper;

        if (null != readyWrappers && !readyWrappers.isEmpty()) {
            availableWrapper = null;
            // Unavailable wrappers are removed as they are met, available ones whose base JS
            // differs are kept, and the first available match is removed and returned. Example:
            // [dead, available other JS, available match] returns the match and leaves [available
            // other JS]. Wrappers after the match are not checked.
            Iterator<ReactInstanceManagerWrapper> iterator = readyWrappers.iterator();
            while (iterator.hasNext()) {
                ReactInstanceManagerWrapper wrapper = iterator.next();

                //可用的ReactInstanceManager
                if (wrapper.available()) {
                    if (!wrapper.matchBaseJs(baseJs))
                        continue;

                    availableWrapper = wrapper;
                    iterator.remove();
                    break;
                }

                //可用的ReactInstanceManager不可用，则即刻的移除
                RNLogHolder.e("ReactInstanceManagerPool", "find destroyed react instance manager wrapper");
                iterator.remove();
            }
        } else {
            availableWrapper = null;
        }

        //如果 有可用的manager，在后台提前创建新的instance直接返回，这样在使用完成后在拿也不用耗费大量的等待时间
        if (null != availableWrapper && !TextUtils.isEmpty(JSSDKManager.getInstance(application).findDefaultSDK()) && readyWrappers.size() < instanceNumber && !instanceBuilder.isBuilding()) {
            instanceBuilder.build(JSSDKManager.getInstance(application).findDefaultSDK(), null, new BuildRequestListener());
        }

        RNLogHolder.d("ReactInstanceManagerPool", String.format(Locale.ENGLISH, "getReactInstanceManagerWrapper return %s", null == availableWrapper ? "null" : "instance"));

        return availableWrapper;
    }

    /**
     * 异步调用申请，不会在此抛出异常
     * {@link ReactInstanceManagerPool#getReactInstanceManagerWrapper(String, String)}
     *
     * @param bundleName 需要匹配的base js
     * @param uuid       创建实例时使用
     * @param listener   回调，OnReactInstanceReadyListener不能为null
     */
    public void getReactInstanceManagerWrapperAsync(final String bundleName, String uuid, final OnReactInstanceReadyListener listener) {

        // Before initialize this returns without calling the listener at all.
        if (!initialized) {
            RNLogHolder.e("ReactInstanceManagerPool", "getReactInstanceManagerWrapperAsync can not be invoke, initialize first");
            return;
        }

        if (null == listener) {
            RNLogHolder.e("ReactInstanceManagerPool", "OnReactInstanceReadyListener can not be null");
            return;
        }

        RNLogHolder.d("ReactInstanceManagerPool", "getReactInstanceManagerWrapperAsync enter:");

        // Tries the pool first; that call asserts the UI thread, so this method must be called
        // there too.
        final ReactInstanceManagerWrapper wrapper = getReactInstanceManagerWrapper(bundleName, uuid);
        if (null != wrapper) {
            try {
                listener.onReady(wrapper);
            } catch (Exception e) {
                RNLogHolder.e("ReactInstanceManagerPool", "exception happen in OnReactInstanceReadyListener.onReady");
                e.printStackTrace();
            }
            return;
        }

        // Setting userListener makes the result go to the caller rather than into the pool, and
        // bundleName and uuid are passed on to buildCompletionListener.
        final BuildRequestListener buildRequest = new BuildRequestListener();

        buildRequest.bundleName = bundleName;
        buildRequest.bundleVersion = uuid;
        buildRequest.userListener = listener;

        //没有在创建中,则创建，不然则等待创建成功的消息
        if (!instanceBuilder.isBuilding())

            instanceBuilder.build(bundleName, uuid, buildRequest);
        else {
            waitingRequests.add(buildRequest);
            RNLogHolder.d("ReactInstanceManagerPool", "waiting building");
        }
    }

    /**
     * Callback for one build; with no userListener it is a preload whose result joins
     * readyWrappers, otherwise it serves one caller. Its fields stay null for preloads.
     */
    private class BuildRequestListener implements OnReactInstanceReadyListener {

        String bundleName;
        String bundleVersion;
        OnReactInstanceReadyListener userListener;

        @Override
        public void onReady(ReactInstanceManagerWrapper instance) {
            UiThreadUtil.assertOnUiThread();

            RNLogHolder.d("ReactInstanceManagerPool", "create react instance success");

            if (null == userListener) {
                readyWrappers.add(instance);
            } else {
                try {
                    userListener.onReady(instance);
                } catch (Exception e) {
                    RNLogHolder.e("ReactInstanceManagerPool", "exception happen in OnReactInstanceReadyListener.onReady");
                    e.printStackTrace();
                }
            }

            //等待队列里面有待创建的
            if (!waitingRequests.isEmpty()) {
                BuildRequestListener buildRequest = waitingRequests.remove(0);

                instanceBuilder.build(buildRequest.bundleName, buildRequest.bundleVersion, buildRequest);
                return;
            } else if (readyWrappers.size() < instanceNumber && !TextUtils.isEmpty(JSSDKManager.getInstance(application).findDefaultSDK()) && !isRecentlyTrimmed()) {//就绪队列不满足指标数量
                instanceBuilder.build(JSSDKManager.getInstance(application).findDefaultSDK(), null, new BuildRequestListener());
                RNLogHolder.d("BoneKit", "load base package");
            }

            if (null != buildCompletionListener) {
                try {
                    buildCompletionListener.onSuccess(instance.getInstanceManager(), bundleName, bundleVersion);
                } catch (Exception e) {
                    RNLogHolder.e("ReactInstanceManagerPool", "exception happen in preloadPerformanceListener.onFailed");
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int errorCode, String errorMsg, Exception e) {
            UiThreadUtil.assertOnUiThread();

            RNLogHolder.e("ReactInstanceManagerPool", "create react instance failed caused by " + errorCode + ", detail:" + errorMsg);
            //记录异常信息
            if (CODE_UNKNOWN == errorCode) {
                StateTracker preloadStateTracker = StateTracker.getPreloadStateTracker();
                Map<String, String> detail = new HashMap<>(2);
                detail.put("message", null == e ? "" : e.getMessage());
                detail.put("stack", StackTraceUtil.getStackTraceString(e));
                preloadStateTracker.trackError(detail);
            }

            if (null != userListener) {
                try {
                    userListener.onFailed(errorCode, errorMsg, e);
                } catch (Exception e2) {
                    RNLogHolder.e("ReactInstanceManagerPool", "exception happen in outOnReactInstanceReadyListener.onFailed");
                    e2.printStackTrace();
                }
            }

            // A failure starts the next queued request but never a refill, so a failed preload is
            // not retried here.
            if (!waitingRequests.isEmpty()) {
                BuildRequestListener buildRequest = waitingRequests.remove(0);
                instanceBuilder.build(buildRequest.bundleName, buildRequest.bundleVersion, buildRequest);
            }
            if (null != buildCompletionListener) {
                try {
                    buildCompletionListener.onFailed(bundleName, bundleVersion, errorCode, errorMsg, e);
                } catch (Exception e2) {
                    RNLogHolder.e("ReactInstanceManagerPool", "exception happen in preloadPerformanceListener.onFailed");
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * 记录内存回收的时间，之后一段时间内不再自动补充预加载实例
     *
     * @param level see {@link android.content.ComponentCallbacks2}
     */
    public void trimMemory(int level) {

        // Instances are not released here; only the time is recorded, which blocks refills in
        // BuildRequestListener.onReady for 30 seconds.
        if (!initialized) {
            RNLogHolder.e("ReactInstanceManagerPool", "recycle can not be invoke, initialize first");
            return;
        }

        UiThreadUtil.assertOnUiThread();
        recordTrimTime();
    }

    /**
     * 判断当前的动态库是否还有{@link com.facebook.react.ReactInstanceManager}进行加载
     *
     * @param baseJs 动态库地址
     * @return 是否支持
     */
    public boolean hasAvailableWrapperFor(String baseJs) {
        // A read-only check: wrappers are neither removed nor taken, and neither initialization
        // nor the thread is checked.
        for (ReactInstanceManagerWrapper wrapper : readyWrappers) {
            if (wrapper.available() && wrapper.matchBaseJs(baseJs)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses uptime millis. Example: a trim at 100000 reports true at 120000 (difference 20000 <
     * 30000) and false at 131000.
     */
    private boolean isRecentlyTrimmed() {
        return SystemClock.uptimeMillis() - lastTrimTime < 30 * 1000;
    }

    private void recordTrimTime() {
        this.lastTrimTime = SystemClock.uptimeMillis();
    }

}
