/*
 * Application subclass that installs adapter plugins into AppTypeAdapterPlugin at two points of
 * startup. attachBaseContext installs the crash, upgrade-checker and hotfix plugins before the
 * parent class attaches. doFlavorsInitHere, a hook overridden from ILOPApplication, installs the
 * app-upgrade plugin. onCreate puts SecurityGuardManager into silent mode before the parent's
 * onCreate runs.
 */
package com.aliyun.iot.ilop;

import android.content.Context;
import android.util.Log;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.aliyun.alink.plugin.compile.AppUpgradeImpl;
import com.aliyun.alink.plugin.compile.CrashHelperImpl;
import com.aliyun.alink.plugin.compile.HotFixImpl;
import com.aliyun.alink.plugin.compile.UpgradeCheckerImpl;
import com.aliyun.iot.utils.AppTypeAdapterPlugin;
import com.aliyun.iot.utils.EditionUtil;

public class MyApplication extends ILOPApplication {
    public static final String TAG = "MyApplication";

    /**
     * needApp picks the plugin set. True installs only "app_upgrade"; false installs "crash",
     * "upgrade_checker" and "hotfix". In both cases the edition is first forced to "publish", so
     * the second log line always shows "publish".
     */
    private void initAppAdapterPlugin(boolean needApp) {
        Log.d(TAG, "initAppAdapterPlugin() called 0.0.1-SNAPSHOT-mainland-cc7ce20"
                + ", upgrade=" + needApp
                + ", buildType=" + EditionUtil.getEditionDetermine());
        EditionUtil.setEditionDetermine("publish");

        Log.d("ILOPApplication", "initAppAdapterPlugin() do start "
                + ", upgrade=" + needApp
                + ", buildType=" + EditionUtil.getEditionDetermine());
        if (needApp) {
            AppTypeAdapterPlugin.getInstance().installAdapterPlugin("app_upgrade", AppUpgradeImpl.getInstance());
        } else {
            AppTypeAdapterPlugin.getInstance().installAdapterPlugin("crash", new CrashHelperImpl());
            AppTypeAdapterPlugin.getInstance().installAdapterPlugin("upgrade_checker", new UpgradeCheckerImpl());
            AppTypeAdapterPlugin.getInstance().installAdapterPlugin("hotfix", new HotFixImpl());
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        Log.d(TAG, "attachBaseContext() called with: context = [" + context + "]");
        // Called before super.attachBaseContext, so these three plugins are registered before the
        // parent's attach logic runs.
        initAppAdapterPlugin(false);
        super.attachBaseContext(context);
    }

    @Override
    public void doFlavorsInitHere() {
        initAppAdapterPlugin(true);
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate, so silent mode is already in effect for everything the
        // parent's startup does.
        SecurityGuardManager.setSilentMode(true);
        super.onCreate();
    }
}
