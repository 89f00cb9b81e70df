package com.aliyun.iot.utils.upgrade;

import android.app.Activity;

import com.aliyun.iot.utils.IBaseAdapterPlugin;

import java.lang.ref.WeakReference;

/**
 * The app-upgrade checker the app installs (tag "upgrade_checker"): it asks which version is
 * offered, forced or optional, and prompts the user on the activity given.
 */
public interface IUpgradeCheckerPlugin extends IBaseAdapterPlugin {

    /** Asks whether an upgrade is forced or offered, and prompts on the activity. */
    void requestForceUpgradeInfo(WeakReference<Activity> activity);

    /** Prompts for the forced or optional upgrade found. */
    void checkForceUpgradeInfo();

    /** Asks for the newest version and prompts when it is newer than the app. */
    void requestUpgradeInfo();

    /** The prompt before upgrading, on the activity. */
    void preUpgrade(Activity activity);

    void setOnCheckUpdateAppListener(UpgradeHelper.CheckUpdateAppListener checkUpdateAppListener);

    /** Closes the prompt. */
    void destroy();

    void onDestroy();
}
