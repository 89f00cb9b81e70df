/*
 * Base application that keeps process-wide static state (context, app info and proxy) and forwards
 * lifecycle callbacks to a proxy that subclasses supply. attachBaseContext stores the base context
 * first. onCreate then replaces that context with the application itself, installs the app info
 * from createAppInfo and builds the proxy, whose onCreate runs last. The static getters read this
 * shared state and fall back to false, an empty string or FLAG_PROCESS_UNKNOWN while the info or
 * proxy is null, for example before onCreate runs or when createApplicationProxy returns null.
 */
package com.alibaba.ailabs.tg.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.alibaba.ailabs.tg.UtilsConfig;

public abstract class AbsApplication extends MultiDexApplication {
    @SuppressLint("StaticFieldLeak")
    public static Context mContext;

    public static final int FLAG_PROCESS_UNKNOWN = 0;

    /**
     * Used whenever a subclass does not override createAppInfo: online environment, null version
     * and commit values, and every flag false.
     */
    public static IAppInfo sDefaultAppInfo = new IAppInfo() {
        @Override
        public EnvMode getEnv() {
            return EnvMode.ONLINE;
        }

        @Override
        public String getCommitId() {
            return null;
        }

        @Override
        public String getTtid() {
            return "TMSpirit";
        }

        @Override
        public String getVersionCode() {
            return null;
        }

        @Override
        public String getVersionName() {
            return null;
        }

        @Override
        public boolean isBeta() {
            return false;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public boolean isMonkey() {
            return false;
        }
    };

    public static IAppInfo mAppInfo;

    public static AbsApplicationProxy mApplicationProxy;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here so that code running before onCreate, and the shared UtilsConfig, already have
        // a context; onCreate later swaps in the application object itself.
        mContext = base;
        UtilsConfig.getInstance().setAppContext(mContext);
    }

    public static boolean isBeta() {
        return mAppInfo != null && mAppInfo.isBeta();
    }

    public static boolean isDebug() {
        return mAppInfo != null && mAppInfo.isDebug();
    }

    public static boolean isMonkey() {
        return mAppInfo != null && mAppInfo.isMonkey();
    }

    public static boolean isMainProcess() {
        return mApplicationProxy != null && mApplicationProxy.isMainProcess();
    }

    @NonNull
    public static IAppInfo getAppInfo() {
        return mAppInfo;
    }

    public static String getVersionName() {
        // A null and an empty version name both collapse to an empty string, so callers never
        // receive null; the same holds for the version code and commit id below.
        return mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getVersionName()) ? mAppInfo.getVersionName() : "";
    }

    public static String getVersionCode() {
        return mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getVersionCode()) ? mAppInfo.getVersionCode() : "";
    }

    public static String getCommitId() {
        return mAppInfo != null && !TextUtils.isEmpty(mAppInfo.getCommitId()) ? mAppInfo.getCommitId() : "";
    }

    public static Context getAppContext() {
        return mContext;
    }

    public static int getProcessFlag() {
        return mApplicationProxy != null ? mApplicationProxy.getProcessFlag() : FLAG_PROCESS_UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // The app info is installed before the proxy exists, so the proxy and its plugins already
        // see real values through the static getters.
        initAppInfo(createAppInfo());

        mApplicationProxy = createApplicationProxy();

        // The proxy is optional; without one, lifecycle callbacks only reach the superclass and
        // the process flag stays unknown.
        if (null != mApplicationProxy) {
            mApplicationProxy.onCreate();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mApplicationProxy != null) {
            mApplicationProxy.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mApplicationProxy != null) {
            mApplicationProxy.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (mApplicationProxy != null) {
            mApplicationProxy.onTrimMemory(level);
        }
    }

    public IAppInfo createAppInfo() {
        return sDefaultAppInfo;
    }

    public void initAppInfo(@NonNull IAppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public AbsApplicationProxy createApplicationProxy() {
        return null;
    }
}
