/*
 * Logs the user out and then ends the app process. It clears cached login and bundle data, resets
 * region and country, and can optionally flag debug mode. It then marks the environment as
 * switched and saves it, and asks the server to log out. Each way that request can end leads to
 * killProcess.
 */
package com.aliyun.iot.ilop;

import com.aliyun.iot.SDKHelper;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.base.BaseApplication;
import com.aliyun.iot.datamanager.DataStoreUtil;
import com.aliyun.iot.debug.Env;
import com.aliyun.iot.utils.CacheUtils;

public class BaseWithLogoutActivity extends BaseActivity {

    public void logoutAndQuit() {
        // A null profile skips the debug flag.
        this.logoutAndQuit(null);
    }

    /**
     * 直接退出APP
     */
    public void logoutAndQuit(String profile) {
        // 清理当前各种配置
        // bone 清理
        CacheUtils.clearBoneCache();

        // SDKHelper 清理
        SDKHelper.loginoutClearCache();

        GlobalConfig.getInstance().setRegionInfo(null);
        GlobalConfig.getInstance().setCountry(null, null);

        // The match is exact and null-safe because equals is called on the literal.
        if ("enableDebug".equals(profile)) {
            DataStoreUtil.putBoolean(BaseWithLogoutActivity.this, "APP_DEBUG_TYPE", true);
        }

        // 标记环境已切换并保存
        Env.getInstance().setSwitched(true);
        // The environment is saved before logout, so the switch survives the process being killed.
        Env.getInstance().storeEnv();

        //彻底退出APP，等待再次登录
        //kill app process
        try {
            // 清除服务端登录态
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    killProcess();
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                    killProcess();
                }

            });
        } catch (Exception e) {
            killProcess();
        } finally {
        }
    }

    private void killProcess() {
        BaseApplication.killProcess();
    }
}
