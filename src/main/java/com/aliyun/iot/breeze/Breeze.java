/*
 * Entry point of the BLE SDK: a lazily created singleton that forwards open, close, scan and state
 * calls to a BreezeImpl delegate. The delegate, the work and UI handlers, the data and cache dirs
 * and the analytics agent are created on first need by lazyInitDelegate. configure must come
 * first; every other forwarding call except getDeviceState throws until it has run. Auth keys are
 * kept through a pluggable IAUthKeyStorage, which defaults to the security component's data store
 * and falls back to an in-memory map. Static helpers post runnables to the shared handlers once
 * they exist.
 */
package com.aliyun.iot.breeze;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.aliyun.iot.ble.util.Log;
import com.aliyun.iot.ble.util.Util;
import com.aliyun.iot.breeze.api.Config;
import com.aliyun.iot.breeze.api.ConnectConfig;
import com.aliyun.iot.breeze.api.IAuthCallback;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.Version;
import com.aliyun.iot.breeze.fragment.BreezeMessage;
import com.aliyun.iot.breeze.impl.AbsBreeze;
import com.aliyun.iot.breeze.impl.BreezeImpl;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Breeze implements IBreeze {

    public static final String TAG = Breeze.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    public static volatile Breeze INSTANCE;
    /**
     * Null until lazyInitDelegate runs, which happens first inside configure.
     */
    public AbsBreeze mDelegate;
    /**
     * configure
     */
    public boolean mConfigured;
    /**
     * Replaced on every configure call, even though only the first call reaches the delegate.
     */
    public Config mConfig;

    /**
     * context & thread
     */
    public Context mContext;
    /**
     * Both handlers stay null until lazyInitDelegate runs, so the static post helpers must not be
     * called earlier.
     */
    public static Handler UI_HANDLER;
    public static Handler WORK_HANDLER; // Handler for BISINESS operation

    public static final int NETWORK_ENV_AUTO = 1;
    public static final int NETWORK_ENV_TANNEI_MTOP = 2;
    public static final int NETWORK_ENV_TANWAI_API = 3;
    public static final int NETWORK_ENV_TANWAI_MQTT = 4;
    public static int NETWORK_ENV = NETWORK_ENV_AUTO;
    /**
     * cloud auth
     */
    public IAuthCallback mCallback;
    /**
     * Set in initBreeze and replaceable at any time through setAuthKeyStoragePolicy.
     */
    public IAUthKeyStorage mStoragePolicy;
    public Debugger mDebugger;

    /** data dir */
    public File mDataDir;
    /** cache dir */
    public File mCacheDir;

    public static interface OnMessageCallback {
        public void onMessage(BreezeMessage message);
    }

    public static interface Debugger {
        public void onDebugMessage(String message);
    }

    /**
     * close with device address
     * @param mac
     */
    @Override
    public void close(String mac, IBreeze.ConnectionCallback callback) {
        Log.d(TAG, "close. mac:" + mac + " callback:" + callback);
        // Passing true makes this throw a RuntimeException if configure has not run yet.
        lazyInitDelegate(true);
        mDelegate.close(mac, callback);
    }

    @Override
    public void close(BreezeDeviceDescriptor deviceDescriptor, IBreeze.ConnectionCallback callback) {
        Log.d(TAG, "close. deviceDescriptor:" + deviceDescriptor + " callback:" + callback);
        lazyInitDelegate(true);
        mDelegate.close(deviceDescriptor, callback);
    }

    public static String deviceInfo() {
        return "model:" + Build.MODEL + " manufacturer:" + Build.MANUFACTURER + " apilevel:" + Build.VERSION.SDK_INT;
    }

    /**
     * Only the first call's context is used; later contexts are ignored once INSTANCE is set.
     */
    public static Breeze getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (Breeze.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Breeze(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Checks only that the singleton exists, not that configure has been called.
     */
    public static void assureHasInitilized() {
        if (INSTANCE == null) {
            throw new RuntimeException("Breeze sdk has not initialized yet.");
        }
    }

    public Breeze(Context context) {
        initBreeze(context);
    }

    /**
     * Skips initBreeze, so mContext and the storage policy stay null until set by hand.
     */
    public Breeze() {}

    private void checkDependencyVersion() {
    }

    /**
     * Sets the root log tag and picks the storage policy; threads, delegate and directories wait
     * for lazyInitDelegate.
     */
    private void initBreeze(Context context) {
        mContext = context;

        Log.ROOT_TAG = TAG;
        // [DEBUG] dump deviceInfo
        Log.v(TAG, "deviceInfo: " + Breeze.deviceInfo());
        // Only logs; initialization continues below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.e(TAG, "api level < 18 (Jelly Bean mr2), BLE function not supported.");
        }

        new Version().logcat();
        checkDependencyVersion();

        // use securityguard as default authkey storage policy, memory when it is unavailable
        SecureGuardStorage secureStorage = new SecureGuardStorage(mContext);
        // mDdsComp is null when the security component could not be obtained, and MemoryStorage is
        // used instead.
        setAuthKeyStoragePolicy(secureStorage.mDdsComp != null ? secureStorage : new MemoryStorage());
    }

    public static boolean isMainThread() {
        boolean result = Looper.getMainLooper() == Looper.myLooper();
        Log.d(TAG, "isMainThread :" + result);
        return result;
    }

    /**
     * Idempotent setup: the first successful call builds everything, later calls return early, but
     * the configured check runs before that return on every call.
     */
    private void lazyInitDelegate(boolean assertConfigure) {
        if (assertConfigure && !mConfigured) {
            throw new RuntimeException("You has NOT configure Breeze yet.");
        }
        if (mDelegate != null) {
            return;
        }

        if (mConfig != null) {
            // Debug logging follows the config given at first initialization; without a config it
            // is off.
            Config.DEBUG = mConfig.debuggable();
        } else {
            Config.DEBUG = false;
        }

        /**
         * init work
         */
        HandlerThread workThread = new HandlerThread("breeze-work-thread");
        workThread.start();
        WORK_HANDLER = new Handler(workThread.getLooper());
        UI_HANDLER = new Handler(Looper.getMainLooper());

        if (mDelegate == null) {
            mDelegate = new BreezeImpl(mContext);
        }

        // getDir gives app-private storage under the "breeze" name; the cache dir is a "breeze"
        // child of the app cache.
        mDataDir = mContext.getDir("breeze", Context.MODE_PRIVATE);
        mDataDir.mkdirs();
        mCacheDir = new File(mContext.getCacheDir(), "breeze");
        mCacheDir.mkdirs();
        if (Config.DEBUG) {
            Log.d(TAG, "data  dir:" + mDataDir);
            Log.d(TAG, "cache dir:" + mCacheDir);
        }

        // The analytics singleton needs an Application; with any other Context it is left to be
        // created elsewhere.
        if (mContext instanceof Application) {
            AnalyticsAgent.getsInstance((Application)mContext);
        }
    }

    @Override
    public void open(boolean autoConnect, BreezeDeviceDescriptor bluetoothDevice, IBreeze.ConnectionCallback callback) {
        // A null ConnectConfig is forwarded, leaving connection settings to the delegate.
        open(autoConnect, bluetoothDevice, callback, null);
    }

    @Override
    public void open(boolean autoConnect, BreezeDeviceDescriptor bluetoothDevice, IBreeze.ConnectionCallback callback, ConnectConfig config) {
        new Version().logcat();

        // [DEBUG] dump deviceInfo
        Log.v(TAG, "deviceInfo: " + Breeze.deviceInfo());

        Log.d(TAG, "open. autoConnect:" + autoConnect
                + " deviceDescriptor:" + bluetoothDevice + " callback:" + callback);

        lazyInitDelegate(true);
        mDelegate.open(autoConnect, bluetoothDevice, callback, config);
    }

    @Override
    public void open(boolean autoConnect, String mac, IBreeze.ConnectionCallback callback) {
        open(autoConnect, mac, callback, null);
    }

    @Override
    public void open(boolean autoConnect, String mac, IBreeze.ConnectionCallback callback, ConnectConfig config) {
        new Version().logcat();

        if (Config.DEBUG) {
            // [DEBUG] dump deviceInfo
            Log.v(TAG, "deviceInfo: " + Breeze.deviceInfo());
            new com.aliyun.iot.ble.Version().logcat();
        }

        Log.d(TAG, "open. autoConnect:" + autoConnect
                + " mac:" + mac + " callback:" + callback);
        lazyInitDelegate(true);
        mDelegate.open(autoConnect, mac, callback, config);
    }

    /**
     * startLeScan
     * @param callBack
     * @return
     */
    @Override
    public boolean startLeScan(IBreeze.LeScanCallBack callBack) {
        new Version().logcat();

        // [DEBUG] dump deviceInfo
        Log.v(TAG, "deviceInfo: " + Breeze.deviceInfo());

        Log.d(TAG, "startLeScan.  callback:" + callBack);
        lazyInitDelegate(true);
        return mDelegate.startLeScan(callBack);
    }

    /**
     * stopLeScan
     * @param callBack
     */
    @Override
    public void stopLeScan(LeScanCallBack callBack) {
        Log.d(TAG, "stopLeScan.");
        lazyInitDelegate(true);
        mDelegate.stopLeScan(callBack);
    }

    /**
     * Passes false because it is the call that sets mConfigured, so it must not require it.
     */
    @Override
    public void configure(Config config) {
        mConfig = config;

        lazyInitDelegate(false);
        // A repeated call only logs; the delegate keeps the config it received first.
        if (mConfigured) {
            Log.w(TAG, "configure more than one time!!! just first time wins.");
        } else {
            mConfigured = true;
            mDelegate.configure(config);
        }
    }

    /**
     * Throws before storing the callback if configure has not run yet.
     */
    @Override
    public void setAuthCallback(IAuthCallback callback) {
        Log.d(TAG, "setAuthCallback. callback:" + callback);
        lazyInitDelegate(true);
        mCallback = callback;
    }

    /**
     * setAuthKeyStoragePolicy
     * @param storage
     */
    public void setAuthKeyStoragePolicy(IAUthKeyStorage storage) {
        mStoragePolicy = storage;
    }

    public IAuthCallback getAuthCallback() {
        return mCallback;
    }

    public IAUthKeyStorage getAuthKeyStoreagePolicy() {
        return mStoragePolicy;
    }

    public void setAuthDebugger(Debugger debugger) {
        mDebugger = debugger;
    }

    public File getDataDir() {
        return mDataDir;
    }

    public File getCacheDir() {
        return mCacheDir;
    }

    public Context getContext() {
        return mContext;
    }

    public Config getConfig() {
        return mConfig;
    }

    /**
     * 验证信息实现多种存储方式支持
     */
    public static interface IAUthKeyStorage {

        /**
         * 1000 × 60 × 60 × 24 × 15 = 1,296,000,000 ms, which still fits in an int whose maximum is
         * 2,147,483,647.
         */
        static final int MAX_VALID_DURATION = 1000 * 60 * 60 * 24 * 15; // 15 days

        public void save(String mac, AuthKey key);
        public AuthKey get(String mac);
        public void remove(String mac);
    }

    /**
     * Plain holder serialized to JSON by SecureGuardStorage, so its public fields make up the
     * stored format.
     */
    public static class AuthKey {
        /**
         * device mac [48 bit/6 bytes]
         */
        public String mac;

        /**
         * device random id
         */
        public byte[] id;

        public String deviceName;

        public String productKey;

        /**
         * device AuthKey
         */
        public byte[] key;

        public long timestamp;

        /**
         * Renders id and key as hex and timestamp as a Date for logging.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("mac:").append(mac)
                    .append(" id:").append(Util.toHexString(id))
                    .append(" deviceName:").append(deviceName)
                    .append(" productKey:").append(productKey)
                    .append(" key:").append(Util.toHexString(key))
                    .append(" timestamp:").append(new Date(timestamp));
            return sb.toString();
        }
    }

    /**
     * Keys live only in this process's HashMap keyed by mac, so they are lost when the process
     * ends.
     */
    public static class MemoryStorage implements Breeze.IAUthKeyStorage {

        public Map<String, Breeze.AuthKey> mMap = new HashMap<String, Breeze.AuthKey>();

        @Override
        public void save(String mac, AuthKey key) {
            mMap.put(mac, key);
        }

        @Override
        public Breeze.AuthKey get(String mac) {
            return mMap.get(mac);
        }

        @Override
        public void remove(String mac) {
            mMap.remove(mac);
        }
    }

    /**
     * Persists each AuthKey as a JSON string under its mac in the security component's dynamic
     * data store.
     */
    public static class SecureGuardStorage implements Breeze.IAUthKeyStorage {

        public static final String TAG = SecureGuardStorage.class.getSimpleName();
        public IDynamicDataStoreComponent mDdsComp;

        @Override
        public void save(String mac, AuthKey key) {
            try {
                Log.d(TAG, "save mac:" + mac);
                mDdsComp.putString(mac, JSON.toJSONString(key));
            } catch (SecException e) {
                e.printStackTrace();
            }
        }

        @Override
        public AuthKey get(String mac) {
            // Returns null when nothing is stored, when the stored string is empty, or when the
            // store throws.
            AuthKey ak = null;
            try {
                String json = mDdsComp.getString(mac);
                if (!TextUtils.isEmpty(json)) {
                    ak = JSON.parseObject(json, AuthKey.class);
                }
            } catch (SecException e) {
                Log.e(TAG, "get authkey error mac:" + mac + " errorinfo:" + e.toString());
            }
            Log.d(TAG, "doGet mac:" + mac + " found:" + (ak != null));
            return ak;
        }

        @Override
        public void remove(String mac) {
            try {
                Log.d(TAG, "remove mac:" + mac);
                mDdsComp.removeString(mac);
            } catch (SecException e) {
                e.printStackTrace();
            }
        }

        /**
         * On SecException mDdsComp stays null, and initBreeze then chooses MemoryStorage.
         */
        public SecureGuardStorage(Context context) {
            try {
                SecurityGuardManager guardManager = SecurityGuardManager.getInstance(context);
                mDdsComp = guardManager.getDynamicDataStoreComp();
            } catch (SecException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not run lazyInitDelegate, so mDelegate must already exist through configure or an
     * earlier call.
     */
    @Override
    public int getDeviceState(String mac) {
        return mDelegate.getDeviceState(mac);
    }

    /**
     * Handler.postDelayed returns false when the looper is quitting, and the runnable is then
     * dropped with only a warning.
     */
    public static void postDelayed2UiHandler(Runnable runnable, long delay) {
        if (!UI_HANDLER.postDelayed(runnable, delay)) {
            Log.w(TAG, "post to work handler failed. delay:" + delay
                    + " runnable:" + runnable);
        }
    }
    public static void runOnUiHandler(Runnable runnable) {
        if (!UI_HANDLER.post(runnable)) {
            Log.w(TAG, "post to ui handler failed. runnable:" + runnable);
        }
    }

    public static void removeUiHandler(Runnable runnable) {
        UI_HANDLER.removeCallbacks(runnable);
    }

    /**
     * Runs on the single breeze work thread, so queued runnables execute one after another in post
     * order.
     */
    public static void postDelayed2WorkHandler(Runnable runnable, long delay) {
        if (!WORK_HANDLER.postDelayed(runnable, delay)) {
            Log.w(TAG, "post to work handler failed. delay:" + delay
                    + " runnable:" + runnable);
        }
    }

    public static void runOnWorkHandler(Runnable runnable) {
        if (!WORK_HANDLER.post(runnable)) {
            Log.w(TAG, "post to work handler failed. runnable:" + runnable);
        }
    }
}
